package com.earth2me.essentials;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.entity.Player;

/** Stand-in for the Essentials plug-in: a player who has joined, online or not. */
public class User {
  private final Server server;
  private final String name;

  public User(Server server, String name) {
    this.server = server;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /** The offline-mode UUID, made from the name. */
  public UUID getConfigUUID() {
    return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
  }

  /** The player while online, else null. */
  public Player getBase() {
    return server.getPlayer(name);
  }
}
