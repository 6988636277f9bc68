/*
 * Unlike Bukkit, hasPermission checks only nodes given by addPermission, ignoring operator status
 * and permission defaults.
 */
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/** Stand-in for the Bukkit API: an online player, whose messages print as "[NAME] text". */
public class Player implements CommandSender {
  private final String name;
  private final PrintStream out;
  private final Set<String> permissions = new HashSet<>();
  private final PlayerInventory inventory = new PlayerInventory();

  public Player(String name, PrintStream out) {
    this.name = name;
    this.out = out;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void sendMessage(String message) {
    out.println("[" + name + "] " + message.replaceAll("\u00a7.", ""));
  }

  @Override
  public boolean hasPermission(String node) {
    return permissions.contains(node);
  }

  public void addPermission(String node) {
    permissions.add(node);
  }

  public PlayerInventory getInventory() {
    return inventory;
  }
}
