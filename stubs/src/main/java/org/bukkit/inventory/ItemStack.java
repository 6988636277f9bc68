package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** Stand-in for the Bukkit API: a stack of items of one type, with its meta. */
public class ItemStack implements Cloneable {
  private final Material type;
  private int amount;
  private ItemMeta meta = new ItemMeta();

  public ItemStack(Material type) {
    this(type, 1);
  }

  public ItemStack(Material type, int amount) {
    this.type = type;
    this.amount = amount;
  }

  public Material getType() {
    return type;
  }

  public int getAmount() {
    return amount;
  }

  public void setAmount(int amount) {
    this.amount = amount;
  }

  /** A copy: changes show on the stack only once handed to setItemMeta. */
  public ItemMeta getItemMeta() {
    return meta.clone();
  }

  public void setItemMeta(ItemMeta meta) {
    this.meta = meta.clone();
  }

  @Override
  public ItemStack clone() {
    ItemStack copy = new ItemStack(type, amount);
    copy.meta = meta.clone();
    return copy;
  }

  @Override
  public String toString() {
    return type + " x" + amount + meta;
  }
}
