/*
 * Checks drinking perk potions through the server's drink line: which drinks start a perk, the
 * messages and console commands that follow, expiry after the perk's length in ticks, and the
 * history files that outlive a reload or restart.
 */
package me.mart.wcdrinkperks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DrinkTest extends ServerTest {

  @BeforeEach
  void startWithAlice() throws Exception {
    writeConfig(CONFIG);
    start("1.13.2");
    run("join Alice", "perm Alice drinkperks.drink", "perm Alice drinkperks.notify", "join Bob", "perm Bob drinkperks.drink");
  }

  /**
   * Finds a history file by its name prefix player_perk_; it fails when there is none, so call it
   * only after that perk was drunk.
   */
  private File historyFile(String player, String perk) {
    return pluginFile("perkhistory").listFiles((folder, name) -> name.startsWith(player + "_" + perk + "_"))[0];
  }

  /**
   * Counts occurrences by the length removed: in a(expired)b(expired), 20 characters, removing the
   * 9-character part twice leaves 2, and 18 / 9 = 2; part must not be empty.
   */
  private static int count(String text, String part) {
    return (text.length() - text.replace(part, "").length()) / part.length();
  }

  @Test
  void drinkingStartsThePerk() throws Exception {
    run("giveperk Alice speed");
    String out = run("drink Alice");
    assertTrue(out.startsWith("[Alice] Player Alice activated their perk:Perkname:speed;"), out);
    // Enable commands run as console lines with {name} filled in; the server knows none of them,
    // hence Unknown command.
    assertTrue(out.endsWith("Unknown command: speedon Alice\nUnknown command: boost Alice\n"), out);
    assertFalse(out.contains("[Bob]"), out);
    assertTrue(Files.readString(historyFile("Alice", "speed").toPath()).contains("expired: false"));
    assertEquals("GLASS_BOTTLE x1\n", run("inv Alice"));
  }

  @Test
  void drinkingRules() {
    run("giveperk Alice speed 2", "drink Alice");
    // A running perk does not start again and its potion stays; the stack had shrunk by one.
    assertTrue(run("drink Alice").contains("[Alice] You are already running this perk for another "));
    assertEquals("POTION x1 Speed [Run fast]\nGLASS_BOTTLE x1\n", run("inv Alice"));
    // A personal potion works for its owner alone, and nothing works without drinkperks.drink.
    run("givepperk Alice jump", "join Carol", "giveperk Carol jump");
    // Index 2 is Alice's personal jump potion, after the remaining speed potion and the bottle; it
    // leaves her list here.
    List<ItemStack> alices = server.getPlayer("Alice").getInventory().getContents();
    server.getPlayer("Bob").getInventory().addItem(alices.remove(2));
    // Carol lacks drinkperks.drink and Bob drinks Alice's personal potion, so neither output has
    // jumpon.
    assertFalse(run("drink Bob", "drink Carol").contains("jumpon"));
    assertTrue(run("givepperk Bob jump", "drink Bob").contains("Unknown command: jumpon Bob"));
  }

  @Test
  void perkExpiresAfterItsLength() throws Exception {
    // A new server in the same folder has no players, so Alice joins and gets her permissions
    // again.
    start("1.12.2");
    run("join Alice", "perm Alice drinkperks.drink", "perm Alice drinkperks.notify", "giveperk Alice speed", "drink Alice");
    // Speed lasts 60 seconds, 1200 ticks at 20 a second, so nothing happens in the first 1190 and
    // it expires within the next 10.
    assertEquals("", tick(1190));
    String out = tick(10);
    assertTrue(out.startsWith("[Alice] Expiring the perks:Alice:speed@"), out);
    assertTrue(out.endsWith("Unknown command: speedoff Alice\n"), out);
    assertEquals("No active perks found\n", run("perks Alice"));
    assertTrue(Files.readString(historyFile("Alice", "speed").toPath()).contains("expired: true"));
  }

  @Test
  void perksShowsWhoseActivePerksTheSenderMaySee() {
    run("giveperk Alice speed", "drink Alice");
    assertTrue(run("perks Alice").matches("Alice:speed@.* FOR 1 minute\\(NOT expired\\)\n"));
    assertEquals("[Bob] No active perks found\n", run("as Bob perks Alice"));
    run("perm Bob drinkperks.see.other");
    assertTrue(run("as Bob perks Alice").startsWith("[Bob] Alice:speed@"));
    assertEquals("Username not found!\n", run("perks Nobody"));
  }

  @Test
  void perkHistoryPagesNewestFirst() throws Exception {
    run("giveperk Alice jump", "drink Alice");
    // Jump lasts 1 second, 20 ticks, so its entry has expired before speed starts.
    tick(20);
    run("giveperk Alice speed", "drink Alice");
    // Nine older entries, the oldest of a perk that config.yml no longer has.
    String jump = Files.readString(historyFile("Alice", "jump").toPath());
    for (int i = 1; i <= 9; i++) {
      // Start times of 1000 to 9000 milliseconds make these the oldest entries.
      String old = jump.replaceAll("starttime: \\d+", "starttime: " + i * 1000);
      Files.writeString(pluginFile("perkhistory/old" + i + ".yml").toPath(), i == 1 ? old.replace("jump", "gone") : old);
    }
    run("wcdrinkperksreload");
    String[] page = run("perkhistory").split("\n");
    // Header plus ten lines: 11 entries exist, speed, jump and nine old ones, so page 2 keeps only
    // the oldest, gone at 1000.
    assertEquals(11, page.length);
    assertTrue(page[1].startsWith("Alice:speed@") && page[1].endsWith("(NOT expired)"), page[1]);
    assertTrue(page[2].startsWith("Alice:jump@") && page[10].endsWith("(expired)"), page[10]);
    assertTrue(run("perkhistory 2").matches("History \\(newest first\\), page 2\nAlice:gone@.*\\(UNKNOWN perk\\)\n"));
    assertEquals(2, run("perkhistory active 1").split("\n").length);
  }

  /** Moves the start of a history entry back by the milliseconds. */
  private void startEarlier(String player, String perk, long millis) throws Exception {
    Path file = historyFile(player, perk).toPath();
    String text = Files.readString(file);
    // The (?s) flag lets .* cross line ends, so the whole text becomes the captured number.
    long start = Long.parseLong(text.replaceAll("(?s).*starttime: (\\d+).*", "$1"));
    Files.writeString(file, text.replace("starttime: " + start, "starttime: " + (start - millis)));
  }

  @Test
  void restartReadsTheHistoryAgain() throws Exception {
    run("giveperk Alice speed", "giveperk Alice jump", "giveperk Bob speed", "drink Alice");
    tick(1200);
    run("drink Alice", "drink Bob");
    // Alice's jump is overdue; Bob's speed has 1.5 seconds left, 30 ticks.
    startEarlier("Alice", "jump", 120000);
    startEarlier("Bob", "speed", 58500);
    // The new server has a fresh scheduler and no players, so any expiry below comes from the
    // history files.
    start("1.13.2");
    assertEquals("Unknown command: jumpoff Alice\n", tick(1));
    assertEquals("", tick(24));
    // Bob's 1.5 seconds are 30 ticks, inside ticks 26 to 35 after the restart.
    assertEquals("Unknown command: speedoff Bob\n", tick(10));
    // Alice's speed, expired before the restart, does not expire again.
    assertEquals("", tick(1200));
    // Alice's speed and jump and Bob's speed.
    assertEquals(3, count(run("perkhistory"), "(expired)"));
  }

  @Test
  void reloadWhileRunningExpiresOnce() throws Exception {
    run("giveperk Alice speed", "drink Alice");
    // With a new lore the reloaded entry no longer equals the running one, which must not stay active.
    writeConfig(CONFIG.replace("Run fast", "Run faster"));
    run("wcdrinkperksreload");
    assertEquals(1, count(tick(1200), "Unknown command: speedoff Alice"));
    assertEquals("No active perks found\n", run("perks Alice"));
  }
}
