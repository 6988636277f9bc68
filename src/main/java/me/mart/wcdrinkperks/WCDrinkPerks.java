/*
 * Turns configured perks into named potion items, runs their enable commands on activation,
 * schedules their expiry commands and keeps a record of every run. Perk definitions come from the
 * plugin config into perks, and each run is a PerkHistory saved as one YAML file in the
 * perkhistory folder. savePerkHistory keeps two lists in step: every known run, and only the runs
 * not yet expired. Order matters: the config must be loaded before history, because stored runs
 * are matched to perks by name, and a reload cancels pending tasks before history schedules the
 * unexpired runs again.
 */
package me.mart.wcdrinkperks;

import com.earth2me.essentials.EssentialsConf;
import com.earth2me.essentials.IEssentials;
import com.earth2me.essentials.User;
import com.earth2me.essentials.utils.DateUtil;
import com.earth2me.essentials.utils.StringUtil;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class WCDrinkPerks extends JavaPlugin {

  /**
   * Perks in config order; name and item lookups scan it front to back, so with duplicate names
   * the first one wins.
   */
  private List<Perk> perks = new ArrayList<>();
  /**
   * Every run loaded or saved since the last reload, expired or not.
   */
  private List<PerkHistory> perkhistory = new ArrayList<>();
  /**
   * Only the runs still in force; lookups for running perks and the active history view read this
   * list.
   */
  private List<PerkHistory> activehistory = new ArrayList<>();

  /**
   * Read from "nrofperks"; the perks are then read from keys perk1 up to this number.
   */
  private long numberofperks = 0;

  private File perkhistoryfolder = new File(getDataFolder(), "perkhistory");

  private static final Logger LOGGER = Logger.getLogger("DPerks");
  private IEssentials ess;

  @Override
  public void onEnable() {
    // Every user lookup below goes through ess, so it is set before anything else runs.
    ess = (IEssentials) getServer().getPluginManager().getPlugin("Essentials");

    getServer().getPluginManager().registerEvents(new DrinkListener(this), this);

    // Config goes first because reloadPerkHistory resolves stored perk names through the perks
    // list.
    loadConfiguration(true);
    reloadPerkHistory();

  }

  private void loadConfiguration() {
    loadConfiguration(false);

  }

  private void loadConfiguration(boolean first) {
    // With copyDefaults on, the saveConfig call at the end writes any default keys into the config
    // file.
    this.getConfig().options().copyDefaults(true);

    numberofperks = this.getConfig().getLong("nrofperks");
    perks.clear();

    // Indices are 1-based, so a missing or zero "nrofperks" leaves the perk list empty.
    for (int i = 1; i <= numberofperks; i++) {

      // For i = 2 the prefix is "perks.perk2.", so the name is read from "perks.perk2.perkname".
      String curpath = "perks.perk" + String.valueOf(i) + ".";
      String perkname = this.getConfig().getString(curpath + "perkname");
      String potionname = this.getConfig().getString(curpath + "potionname");
      String potionlore = this.getConfig().getString(curpath + "potionlore");
      List<String> enablecommands = this.getCommands(curpath + "enablecommands.command");
      long length = this.getConfig().getLong(curpath + "length");
      List<String> expirecommands = this.getCommands(curpath + "expirecommands.command");
      // The potion name has its & colour codes translated so it equals the display name set by
      // getItem; the lore is kept as written and compared as is.
      perks.add(new Perk(perkname, ChatColor.translateAlternateColorCodes('&', potionname), potionlore, enablecommands, length, expirecommands));

    }

    this.saveConfig();

  }

  /**
   * Reads path1, path2 and so on, stopping at the first missing key: command1, command2 and
   * command4 give two commands.
   */
  private List<String> getCommands(String path) {
    List<String> c = new ArrayList<>();
    for (int i = 1; this.getConfig().contains(path + String.valueOf(i)); i++) {
      c.add(this.getConfig().getString(path + String.valueOf(i)));
    }
    return c;
  }

  @Override
  public void onDisable() {}

  //give perks to players
  private boolean givePerk(CommandSender sender, String[] args) {
    return givePerk(sender, args, false);
  }

  /**
   * Arguments are player, perk and an optional count; returning false lets Bukkit show the usage
   * text.
   */
  private boolean givePerk(CommandSender sender, String[] args, boolean personal) {
    if (args.length < 2) {
      return false;
    }
    int nr = 1;
    // A count that isn't a number becomes 1, and anything above 64 is cut to 64, so "100" gives 64
    // while "-5" is refused below and 0 passes through.
    if (args.length > 2) {
      try {
        nr = Integer.parseInt(args[2]);
      } catch (NumberFormatException e) {
        nr = 1;
      }
    }
    if (nr > 64) {
      nr = 64;
    }
    if (nr < 0) {
      sender.sendMessage(ChatColor.RED + "Cannot give a negative number of items.");
      return true;
    }
    String playername = args[0];
    String perkname = args[1];
    Perk perk = this.getPerk(perkname);
    if (perk != null) {
      User user = ess.getUser(playername);

      if (user != null) {
        Player player = ess.getUser(playername).getBase();
        if (player != null) {
          // A personal potion carries the player's name as a second lore line; getPerk checks only
          // the first line, so it still counts as the perk.
          ItemStack perkitem = getItem(perk, nr, personal, player.getName());
          // give perk
          player.getInventory().addItem(perkitem);
          sender.sendMessage(
              ChatColor.AQUA + playername + ChatColor.GREEN + " was successfully given the perk potion " + ChatColor.DARK_AQUA + perk.getPerkName() +
                  ((nr != 1) ? " " + ChatColor.WHITE + nr + ChatColor.GREEN + " times." : ""));
        } else {
          sender.sendMessage(ChatColor.RED + "The player " + ChatColor.AQUA + playername + " " + ChatColor.RED + "could not be found.");
        }
      } else {
        sender.sendMessage(ChatColor.RED + "The user " + ChatColor.AQUA + playername + " " + ChatColor.RED + "could not be found.");
      }
    } else {
      sender.sendMessage(ChatColor.RED + "The perk " + ChatColor.AQUA + perkname + " " + ChatColor.RED + "could not be found.");
    }
    return true;
  }

  /**
   * Accepts an optional "active" and then an optional page: "active 3" shows page 3 of running
   * perks, and a page that isn't a number falls back to 1.
   */
  private void sendPerkHistory(CommandSender sender, String[] args) {
    int page = 1;
    boolean activeOnly = false;
    if (args.length > 0) {
      activeOnly = args[0].equalsIgnoreCase("active");
      if (activeOnly) {
        args = Arrays.copyOfRange(args, 1, args.length);
      }
      if (args.length > 0) {
        try {
          page = Integer.valueOf(args[0]);
        } catch (NumberFormatException e) {
          page = 1;
        }
      }
    }
    sendPerkHistory(sender, page, activeOnly);
  }

  private void sendPerkList(CommandSender sender) {
    int i = 1;
    for (Perk perk : perks) {
      sender.sendMessage(ChatColor.DARK_BLUE + String.valueOf(i) + ". " + ChatColor.RESET + perk.shortString());
      i++;
    }
  }

  private boolean sendPerkInfo(CommandSender sender, String[] args) {
    if (args.length < 1) {
      return false;
    }
    String perkname = args[0];
    Perk perk = getPerk(perkname);
    if (perk == null) {
      sender.sendMessage(ChatColor.BLUE + "The perk " + ChatColor.AQUA + perkname + ChatColor.BLUE + " could not be found.");
    } else {
      sender.sendMessage(perk.toString());
    }

    return true;
  }

  @Override
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    if (command.getName().equalsIgnoreCase("giveperk")) {
      return this.givePerk(sender, args);
    } else if (command.getName().equalsIgnoreCase("givepperk")) {
      return this.givePerk(sender, args, true);
    } else if (command.getName().equalsIgnoreCase("perkhistory")) {
      sendPerkHistory(sender, args);
      return true;
    } else if (command.getName().equalsIgnoreCase("wcdrinkperksreload")) {
      this.reloadConfig();
      loadConfiguration();
      // Reloading history schedules the running perks again, so their pending expiries go first.
      this.getServer().getScheduler().cancelTasks(this);
      reloadPerkHistory();

      return true;
    } else if (command.getName().equalsIgnoreCase("perklist")) {
      sendPerkList(sender);
      return true;
    } else if (command.getName().equalsIgnoreCase("perkinfo")) {
      return sendPerkInfo(sender, args);
    } else if (command.getName().equalsIgnoreCase("perks")) {
      return sendActivePerks(sender, args);
    } else if (command.getName().equalsIgnoreCase("wcdrinkperks")) {
      sender.sendMessage(ChatColor.AQUA + "WCDrinkPerks version: " + this.getDescription().getVersion());
      return true;
    }
    return false;
  }

  @Override
  public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
    // Completes perk names for the first argument of perkinfo and the second of giveperk and
    // givepperk, by case-insensitive prefix.
    if ((command.getName().equalsIgnoreCase("perkinfo") && args.length == 1) || ((command.getName().equalsIgnoreCase("giveperk") || command.getName()
        .equalsIgnoreCase("givepperk")) && args.length == 2)) {
      List<String> perklist = new ArrayList<>();
      for (Perk perk : perks) {
        if (perk.getPerkName().toLowerCase().startsWith(args[args.length - 1].toLowerCase())) {
          perklist.add(perk.getPerkName());
        }
      }
      return perklist;
    }

    return super.onTabComplete(sender, command, alias, args);
  }

  private boolean sendActivePerks(CommandSender sender, String[] args) {
    String playername = sender.getName();
    // Another player's perks are shown only with the see.other permission and a name argument;
    // otherwise the sender's own name is used.
    if (sender.hasPermission("drinkperks.see.other") && (args.length > 0)) {
      playername = args[0];
    }

    User user = ess.getUser(playername);
    if (user == null) {
      sender.sendMessage(ChatColor.RED + "Username not found!");
      return true;
    }
    List<PerkHistory> aph = getActivePerks(user);

    if (aph.size() != 0) {
      for (PerkHistory ph : aph) {
        sender.sendMessage(ph.toString());
      }
      return true;
    }

    sender.sendMessage(ChatColor.AQUA + "No active perks found");
    return true;
  }

  private List<PerkHistory> getActivePerks(User user) {
    List<PerkHistory> aph = new ArrayList<>();
    // A run belongs to the user when its User equals the one looked up.
    for (PerkHistory ph : activehistory) {
      if (ph.getUser().equals(user)) {
        aph.add(ph);
      }
    }
    return aph;
  }

  //sends history in pages
  private void sendPerkHistory(CommandSender sender, int page, boolean activeOnly) {
    int perpage = 10;
    sender.sendMessage(ChatColor.AQUA + "History (newest first), page " + page);

    // Entries are keyed by start time, so two runs started in the same millisecond collapse into
    // one, the later in the list winning.
    Map<Long, String> hm = new HashMap<>();

    for (PerkHistory ph : activeOnly ? activehistory : perkhistory) {

      hm.put(ph.getStartTime(), ph.toString());
    }

    // Sorting ascending and then reversing puts the newest start time first.
    List<Long> result = hm.keySet().stream().sorted().collect(Collectors.toList());

    result = Lists.reverse(result);
    int i = 0;
    for (Long l : result) {
      // Page p shows positions 10(p-1) to 10p-1: page 2 shows the 11th to 20th entries, and page 0
      // or below shows nothing.
      if (i >= perpage * (page - 1) && i < perpage * page) {
        sender.sendMessage(hm.get(l));
      }
      i++;
    }
  }

  //check if item is a perk potion
  public boolean isPerkPotion(ItemStack item) {
    if (this.getPerk(item) != null) {
      return true;
    }
    return false;
  }

  //find perk by item name and first lore line
  public Perk getPerk(ItemStack item) {
    // An item matches only with both a display name and lore, equal to a perk's potion name and
    // first lore line.
    if (item.getItemMeta().hasDisplayName() && item.getItemMeta().hasLore()) {

      for (Perk perk : perks) {
        if (perk.getPotionName().equals(item.getItemMeta().getDisplayName()) &&
            perk.getPotionLore().equals(item.getItemMeta().getLore().get(0))) {
          return perk;
        }
      }

    }
    return null;
  }

  //get the perk as an item
  public ItemStack getItem(Perk perk, int nr, boolean personal, String playername) {
    ItemStack perkitem = new ItemStack(Material.POTION, nr);
    ItemMeta meta = perkitem.getItemMeta();
    meta.setDisplayName(perk.getPotionName());
    ArrayList<String> lore = new ArrayList<>();
    lore.add(perk.getPotionLore());
    if (personal) {
      lore.add(playername);
    }
    meta.setLore(lore);
    perkitem.setItemMeta(meta);
    return perkitem;
  }

  public Perk getPerk(String perkname) {
    for (Perk perk : perks) {
      if (perk.getPerkName().equalsIgnoreCase(perkname)) {
        return perk;
      }
    }
    return null;
  }

  public void savePerkHistory(PerkHistory ph) {
    // Updates the in-memory lists first, then writes the run's file.
    LOGGER.info("Saving perk:" + ph.toString());

    //build a string based on details
    String name =  ph.getPlayerName() + "_" + ph.getPerk().getPerkName() + "_" + String.valueOf(ph.getStartTime());

    // These membership checks rely on PerkHistory equality; a run ending up in activehistory while
    // expired is dropped, and an unexpired one is added.
    if (!perkhistory.contains(ph)) {
      perkhistory.add(ph);
    }
    if (activehistory.contains(ph) && !ph.isActive()) {
      activehistory.remove(ph);
    }
    if (!activehistory.contains(ph) && ph.isActive()) {
      activehistory.add(ph);
    }

    String filename = StringUtil.sanitizeFileName(name);
    File confFile = new File(perkhistoryfolder, filename + ".yml");

    EssentialsConf conf = new EssentialsConf(confFile);

    // The end time is not stored; loading recomputes it from the perk's current length, so
    // changing a length in the config moves when loaded runs expire.
    conf.setProperty("playerid", ph.getUUIDString());
    conf.setProperty("perkname", ph.getPerk().getPerkName());
    conf.setProperty("starttime", ph.getStartTime());
    conf.setProperty("expired", ph.getExpired());

    try {
      conf.saveWithError();
    } catch (IOException ex) {
      ex.printStackTrace();
      LOGGER.severe("Unable to save perk history!" + ph.toString());
    }

  }

  public final void reloadPerkHistory() {

    // Both lists are cleared first so a reload does not duplicate runs.
    perkhistory.clear();
    activehistory.clear();
    //load the files from the perkhistory folder
    File[] listOfFiles = perkhistoryfolder.listFiles();
    // A missing folder makes listFiles return null, and then nothing is loaded.
    if (listOfFiles == null || listOfFiles.length < 1) {
      return;
    }

    for (int i = 0; i < listOfFiles.length; i++) {
      String filename = listOfFiles[i].getName();
      if (listOfFiles[i].isFile() &&
          filename.endsWith(".yml")) {

        try {
          EssentialsConf conf = new EssentialsConf(listOfFiles[i]);
          conf.load();

          // only the UUID is saved; the user is looked up from it
          UUID id = UUID.fromString(conf.getString("playerid"));
          User user = ess.getUser(id);

          String perkname = conf.getString("perkname");
          Long starttime = conf.getLong("starttime");
          boolean expired = conf.getBoolean("expired");

          Perk perk = this.getPerk(perkname);
          // A perk no longer in the config gets a placeholder with null command lists and is
          // marked expired, so it is saved but never scheduled.
          if (perk == null) {
            LOGGER.info("Cannot load perk named:" + perkname);
            //some data is missing, so we assume it should be expired.
            perk = new Perk(perkname, "N/A", "N/A", null, 0, null);
            expired = true;
          }

          // Length is in seconds: start 1000 ms with length 60 gives end 61000 ms.
          long endtime = starttime + perk.getLenth() * 1000;

          PerkHistory ph = new PerkHistory(user, perk, starttime, endtime, expired);

          //already expired perks are only saved, all others get scheduled
          if (expired) {
            // Both branches save the run, since schedule saves too; only the unexpired branch
            // enters activehistory and gets an expiry task.
            savePerkHistory(ph);
          } else {
            schedule(ph, endtime);
          }

        } catch (Exception ex) {
          // Any failure while reading a file only skips that file; the other files still load.
          LOGGER.warning("Error loading perk history file: " + filename);
        }

      }
    }

  }

  public void schedule(final PerkHistory ph, long eventtime) {

    long timediff = eventtime - System.currentTimeMillis();
    // Overdue runs get no negative delay; they expire on the next tick after loading.
    if (timediff < 0) {
      timediff = 0;
    }

    // Saving before the task is queued puts the run into activehistory at once, so a running-perk
    // check made right after activation already finds it.
    this.savePerkHistory(ph);

    // The delay converts milliseconds to ticks at 20 per second: 1,500 ms becomes 30 ticks.
    this.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {

      @Override
      public void run() {

        //Run the expire commands
        String msg = ChatColor.GREEN + "Expiring the perks:" + ph.toString();
        LOGGER.info(msg);
        seeAboutNotifying(msg);

        // Each expire command has {name} replaced with the player's name and runs as the console.
        for (String cmd : ph.getPerk().getExpireCommands()) {
          cmd = cmd.replace("{name}", ph.getPlayerName());
          getServer().dispatchCommand(getServer().getConsoleSender(), cmd);
        }

        // Marking expired and saving again moves the run out of activehistory and rewrites its
        // file with expired set.
        ph.markExpired();
        savePerkHistory(ph);
      }
    }, timediff * 20 / 1000);

  }

  private void seeAboutNotifying(String msg) {

    // Only online players with the notify permission receive the message.
    Collection<Player> online = ess.getOnlinePlayers();

    for (Player player : online) {
      if (player.hasPermission("drinkperks.notify")) {
        player.sendMessage(msg);
      }
    }
  }

  /**
   * Does not check for a run already in progress; playerRunningPerk and perkAlreadyRunning are
   * there for callers to check first.
   */
  public void activate(Player player, Perk perk) {

    String playername = player.getName();

    String msg = ChatColor.BLUE + "Player " + ChatColor.AQUA + playername;
    msg += ChatColor.BLUE + " activated their perk:" + perk.shortString();
    LOGGER.info(msg);
    seeAboutNotifying(msg);

    // Enable commands get the same {name} replacement and console dispatch as expire commands.
    for (String cmd : perk.getEnableCommands()) {
      cmd = cmd.replace("{name}", playername);
      this.getServer().dispatchCommand(this.getServer().getConsoleSender(), cmd);
    }

    this.schedule(player, perk);

  }

  public void schedule(final Player player, final Perk perk) {

    //calculate time of when to expire and next task.
    long eventtime = System.currentTimeMillis() + (perk.getLenth() * 1000);

    long starttime = System.currentTimeMillis();

    User user = ess.getUser(player);
    PerkHistory ph = new PerkHistory(user, perk, starttime, eventtime, false);

    //run the schedule
    this.schedule(ph, eventtime);

  }

  public boolean playerRunningPerk(Player player, Perk perk) {
    if (getPlayerRunningPerk(player, perk) != null) {
      return true;
    }
    return false;
  }

  /**
   * Returns the first active run whose user equals the player's Essentials user and whose perk
   * equals the one asked about.
   */
  public PerkHistory getPlayerRunningPerk(Player player, Perk perk) {
    for (PerkHistory ph : activehistory) {
      if (ph.getUser().equals(ess.getUser(player))) {
        if (ph.getPerk().equals(perk)) {
          return ph;
        }
      }
    }
    return null;
  }

  /**
   * Tells the player how long their current run of this perk has left, formatted from its end
   * time; with no such run it only logs.
   */
  public void perkAlreadyRunning(Player player, Perk perk) {
    String msg = "";

    PerkHistory rph = getPlayerRunningPerk(player, perk);
    if (rph == null) {
      LOGGER.info("Somehow I was in the wrong place at the wrong time (perkAlreadyRunning yet one is not running)");
      return;
    }

    msg += ChatColor.BLUE + "You are already running this perk for another ";
    msg += ChatColor.WHITE + DateUtil.formatDateDiff(rph.getEndTime());
    msg += ChatColor.BLUE + ". Try again after that expires.";

    player.sendMessage(msg);
  }

}
