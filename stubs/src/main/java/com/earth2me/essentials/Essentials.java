/*
 * Unlike Essentials, which keeps a data file per user, users here are only names, one per line in
 * users.txt, each rebuilt as a User on enable.
 */
package com.earth2me.essentials;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Essentials plug-in: a user for each player who has ever joined, whose names are
 * kept in plugins/Essentials/users.txt.
 */
public class Essentials extends JavaPlugin implements IEssentials, Listener {
  private final Map<String, User> users = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  private final File usersFile = new File(getDataFolder(), "users.txt");

  @Override
  public void onEnable() {
    getServer().getPluginManager().registerEvents(this, this);
    try {
      if (usersFile.exists()) {
        Files.readAllLines(usersFile.toPath()).forEach(name -> users.put(name, new User(getServer(), name)));
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @EventHandler
  public void onPlayerJoin(PlayerJoinEvent event) throws IOException {
    String name = event.getPlayer().getName();
    if (!users.containsKey(name)) {
      users.put(name, new User(getServer(), name));
      getDataFolder().mkdirs();
      Files.writeString(usersFile.toPath(), name + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
  }

  @Override
  public User getUser(String name) {
    return users.get(name);
  }

  @Override
  public User getUser(UUID id) {
    return users.values().stream().filter(user -> user.getConfigUUID().equals(id)).findFirst().orElse(null);
  }

  @Override
  public User getUser(Player player) {
    return getUser(player.getName());
  }

  @Override
  public Collection<Player> getOnlinePlayers() {
    return getServer().getOnlinePlayers();
  }
}
