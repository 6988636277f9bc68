package com.earth2me.essentials;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** Stand-in for the Essentials plug-in: its users and the players online. */
public interface IEssentials extends Plugin {
  User getUser(String name);

  User getUser(UUID id);

  User getUser(Player player);

  Collection<Player> getOnlinePlayers();
}
