package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Bukkit API: an item's display name and lore. */
public class ItemMeta implements Cloneable {
  private String displayName;
  private List<String> lore;

  public boolean hasDisplayName() {
    return displayName != null;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String name) {
    displayName = name;
  }

  public boolean hasLore() {
    return lore != null && !lore.isEmpty();
  }

  public List<String> getLore() {
    return lore == null ? null : new ArrayList<>(lore);
  }

  public void setLore(List<String> lore) {
    this.lore = lore == null ? null : new ArrayList<>(lore);
  }

  @Override
  public ItemMeta clone() {
    // Bukkit's ItemMeta is an interface the server implements, while this stub is a plain class
    // made with new.
    ItemMeta copy = new ItemMeta();
    copy.displayName = displayName;
    copy.setLore(lore);
    return copy;
  }

  @Override
  public String toString() {
    return (hasDisplayName() ? " " + displayName : "") + (hasLore() ? " " + lore : "");
  }
}
