package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** Stand-in for the Bukkit API: a player finishes drinking or eating the item. */
public class PlayerItemConsumeEvent {
  private final Player player;
  private final ItemStack item;
  private ItemStack replacement;
  private boolean cancelled;

  public PlayerItemConsumeEvent(Player player, ItemStack item) {
    this.player = player;
    this.item = item;
  }

  public Player getPlayer() {
    return player;
  }

  /** A copy: changing it changes nothing until it is handed to setItem. */
  public ItemStack getItem() {
    return item.clone();
  }

  /** The stack the consumed one becomes, or null when no listener set one. */
  public ItemStack getReplacement() {
    return replacement;
  }

  public void setItem(ItemStack item) {
    replacement = item;
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public void setCancelled(boolean cancel) {
    cancelled = cancel;
  }
}
