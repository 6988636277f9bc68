package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Stand-in for the Bukkit API: a plug-in's main class, with its server, description, data folder
 * (plugins/NAME) and config.yml, whose defaults are the config.yml of its jar.
 */
public abstract class JavaPlugin implements Plugin {
  /**
   * Bukkit hands a plug-in its server and description through its plugin class loader and rejects
   * other construction, while this stub passes them in static fields that only create sets before
   * the field initializers read them.
   */
  private static Server creatingServer;
  private static PluginDescriptionFile creatingDescription;

  private final Server server = creatingServer;
  private final PluginDescriptionFile description = creatingDescription;
  private final File dataFolder = new File(server.getPluginsFolder(), description.getName());
  private final File configFile = new File(dataFolder, "config.yml");
  private YamlConfiguration config;

  /** Creates the main class with its server and description already set when its fields are. */
  public static synchronized JavaPlugin create(Server server, PluginDescriptionFile description, Class<?> main)
      throws ReflectiveOperationException {
    creatingServer = server;
    creatingDescription = description;
    return (JavaPlugin) main.getDeclaredConstructor().newInstance();
  }

  public Server getServer() {
    return server;
  }

  public PluginDescriptionFile getDescription() {
    return description;
  }

  public File getDataFolder() {
    return dataFolder;
  }

  public YamlConfiguration getConfig() {
    if (config == null) {
      reloadConfig();
    }
    return config;
  }

  public void reloadConfig() {
    config = new YamlConfiguration();
    try (InputStream defaults = getClass().getClassLoader().getResourceAsStream("config.yml")) {
      config.load(configFile);
      if (defaults != null) {
        config.setDefaults(defaults);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void saveConfig() {
    try {
      getConfig().save(configFile);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void onEnable() {}

  public void onDisable() {}

  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    return false;
  }

  public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
    return null;
  }
}
