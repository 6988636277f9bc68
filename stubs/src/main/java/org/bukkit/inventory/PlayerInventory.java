package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Bukkit API: a player's stacks, in the order they came. */
public class PlayerInventory {
  private final List<ItemStack> contents = new ArrayList<>();

  public void addItem(ItemStack... items) {
    for (ItemStack item : items) {
      contents.add(item.clone());
    }
  }

  public List<ItemStack> getContents() {
    return contents;
  }
}
