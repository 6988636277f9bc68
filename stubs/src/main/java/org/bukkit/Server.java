/*
 * Unlike Bukkit, whose Server is an interface, this class is the host itself and adds console
 * lines of its own.
 */
package org.bukkit;

import com.earth2me.essentials.Essentials;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the host: a console server that enables the Essentials stand-in, then one plug-in
 * from its jar's plugin.yml, and reads console lines. Besides the plug-in's commands it knows
 * join NAME, quit NAME, perm NAME NODE, as NAME LINE, inv NAME, drink NAME, tab LINE and stop.
 */
public class Server {
  private final File folder;
  private final String version;
  private final PrintStream out;
  private final PluginManager pluginManager = new PluginManager();
  private final BukkitScheduler scheduler = new BukkitScheduler();
  private final Map<String, Player> players = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  private final Map<String, Command> commands = new HashMap<>();
  private JavaPlugin plugin;
  private final CommandSender console = new CommandSender() {
    @Override
    public void sendMessage(String message) {
      out.println(message.replaceAll("\u00a7.", ""));
    }

    @Override
    public String getName() {
      return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
      return true;
    }
  };

  /** A server whose files are kept in folder, naming the Minecraft version it plays. */
  public Server(File folder, String version, PrintStream out) {
    this.folder = folder;
    this.version = version;
    this.out = out;
  }

  public static void main(String[] args) throws Exception {
    Server server = new Server(new File("."), "1.13.2", System.out);
    server.start(new File(args[0]));
    BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    Thread reader = new Thread(() -> {
      try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
        for (String line = in.readLine(); line != null; line = in.readLine()) {
          lines.add(line);
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      lines.add("stop");
    });
    reader.setDaemon(true);
    reader.start();
    long started = System.currentTimeMillis();
    for (long ticks = 0; ; ) {
      String line = lines.poll(50, TimeUnit.MILLISECONDS);
      if (line != null && line.trim().equals("stop")) {
        break;
      }
      try {
        for (; ticks < (System.currentTimeMillis() - started) / 50; ticks++) {
          server.scheduler.tick();
        }
        if (line != null && !line.isBlank()) {
          server.dispatchCommand(server.console, line);
        }
      } catch (RuntimeException e) {
        e.printStackTrace();
      }
    }
    server.plugin.onDisable();
  }

  /** Enables Essentials, then the plug-in in file, a jar or a folder of classes. */
  public void start(File file) throws Exception {
    pluginManager.enablePlugin(JavaPlugin.create(this, new PluginDescriptionFile(Map.of("name", "Essentials")), Essentials.class));
    URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
    PluginDescriptionFile description;
    try (InputStream in = loader.findResource("plugin.yml").openStream()) {
      description = new PluginDescriptionFile(new Yaml().load(in));
    }
    plugin = JavaPlugin.create(this, description, loader.loadClass(description.getMain()));
    description.getCommands().forEach((name, options) -> commands.put(name, new Command(name, String.valueOf(options.get("usage")))));
    pluginManager.enablePlugin(plugin);
  }

  /** Runs a console line, as typed or as the plug-in hands it on. */
  public void dispatchCommand(CommandSender sender, String commandLine) {
    String[] words = commandLine.trim().split("\\s+");
    Player player = words.length > 1 ? players.get(words[1]) : null;
    if (player == null && Set.of("quit", "perm", "as", "inv", "drink").contains(words[0])) {
      sender.sendMessage("Not online: " + commandLine);
      return;
    }
    switch (words[0]) {
      case "join" -> {
        players.put(words[1], new Player(words[1], out));
        pluginManager.callEvent(new PlayerJoinEvent(players.get(words[1])));
      }
      case "quit" -> players.remove(words[1]);
      case "perm" -> player.addPermission(words[2]);
      case "as" -> runCommand(player, commandLine.trim().split("\\s+", 3)[2]);
      case "inv" -> player.getInventory().getContents().forEach(item -> sender.sendMessage(item.toString()));
      case "drink" -> drink(player);
      case "tab" -> {
        String[] parts = commandLine.split(" ", -1);
        Command command = commands.get(parts[1]);
        // When a plug-in returns null, Bukkit offers online player names; here the null is printed
        // as it is.
        sender.sendMessage(String.valueOf(command == null ? null
            : plugin.onTabComplete(sender, command, parts[1], Arrays.copyOfRange(parts, 2, parts.length))));
      }
      default -> runCommand(sender, commandLine.trim());
    }
  }

  private void runCommand(CommandSender sender, String commandLine) {
    String[] words = commandLine.split("\\s+");
    // Only names from plugin.yml are registered, so aliases are not found, and unlike Bukkit no
    // permission from plugin.yml is checked before onCommand.
    Command command = commands.get(words[0].toLowerCase());
    if (command == null) {
      sender.sendMessage("Unknown command: " + commandLine);
    } else if (!plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
      sender.sendMessage(command.getUsage().replace("<command>", words[0]));
    }
  }

  /** The player drinks the first potion in their inventory, unless a listener cancels it. */
  private void drink(Player player) {
    List<ItemStack> contents = player.getInventory().getContents();
    ItemStack potion = contents.stream().filter(item -> item.getType() == Material.POTION).findFirst().orElse(null);
    if (potion == null) {
      out.println(player.getName() + " has no potion");
      return;
    }
    PlayerItemConsumeEvent event = new PlayerItemConsumeEvent(player, potion);
    pluginManager.callEvent(event);
    if (event.isCancelled()) {
      return;
    }
    if (event.getReplacement() != null) {
      contents.set(contents.indexOf(potion), event.getReplacement().clone());
      return;
    }
    potion.setAmount(potion.getAmount() - 1);
    if (potion.getAmount() == 0) {
      contents.remove(potion);
    }
    player.getInventory().addItem(new ItemStack(Material.GLASS_BOTTLE));
  }

  public File getPluginsFolder() {
    return new File(folder, "plugins");
  }

  public String getVersion() {
    return version;
  }

  public PluginManager getPluginManager() {
    return pluginManager;
  }

  public BukkitScheduler getScheduler() {
    return scheduler;
  }

  public CommandSender getConsoleSender() {
    return console;
  }

  public Collection<Player> getOnlinePlayers() {
    return players.values();
  }

  public Player getPlayer(String name) {
    // Exact name, ignoring case; Bukkit's getPlayer(String) also matches a name prefix.
    return players.get(name);
  }
}
