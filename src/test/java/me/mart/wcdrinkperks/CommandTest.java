/*
 * Checks the perk commands end to end: each test writes CONFIG, starts the server with Alice
 * online, feeds console lines through run and compares the exact printed text.
 */
package me.mart.wcdrinkperks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {

  @BeforeEach
  void startWithAlice() throws Exception {
    // Written before start, or the plug-in writes its own defaults on enable, as StartTest shows.
    writeConfig(CONFIG);
    start("1.13.2");
    run("join Alice");
  }

  @Test
  void givePerkAddsPotions() {
    assertEquals("Alice was successfully given the perk potion speed 3 times.\n", run("giveperk Alice speed 3"));
    assertEquals("POTION x3 Speed [Run fast]\n", run("inv Alice"));
  }

  @Test
  void givePersonalPerkNamesTheOwner() {
    assertEquals("Alice was successfully given the perk potion jump\n", run("givepperk Alice jump"));
    assertEquals("POTION x1 Jump [Jump high, Alice]\n", run("inv Alice"));
  }

  @Test
  void givePerkAndPerkInfoErrors() {
    // Bob becomes a known user but goes offline, unlike Carol, who never joined; the two errors
    // below tell these cases apart.
    run("join Bob", "quit Bob");
    assertEquals("Cannot give a negative number of items.\n", run("giveperk Alice speed -1"));
    assertEquals("The perk fly could not be found.\n", run("giveperk Alice fly"));
    assertEquals("The user Carol could not be found.\n", run("giveperk Carol speed"));
    assertEquals("The player Bob could not be found.\n", run("givepperk Bob speed"));
    assertEquals("/giveperk <player> <perk> [count]\n", run("giveperk Alice"));
    // The inventory check below shows 100 capped at a stack of 64 and the count many giving one
    // potion.
    run("giveperk Alice speed 100", "giveperk Alice jump many");
    assertEquals("POTION x64 Speed [Run fast]\nPOTION x1 Jump [Jump high]\n", run("inv Alice"));
    assertEquals("The perk fly could not be found.\n", run("perkinfo fly"));
    assertEquals("/perkinfo <perk>\n", run("perkinfo"));
  }

  @Test
  void perkListNumbersThePerksOfTheUsersConfig() {
    assertEquals("1. Perkname:speed;PotionName:Speed;PotionLore:Run fast;Length:60s;\n"
        + "2. Perkname:jump;PotionName:Jump;PotionLore:Jump high;Length:1s;\n", run("perklist"));
  }

  @Test
  void perkInfoShowsTheCommands() {
    assertEquals("Perkname:speed;PotionName:Speed;PotionLore:Run fast;Length:60s;\nEnable Commands:\n"
        + "speedon {name}\nboost {name}\nExpire Commands:\nspeedoff {name}\n", run("perkinfo SPEED"));
  }

  @Test
  void tabCompletesPerkNames() {
    assertEquals("[speed]\n", run("tab perkinfo Sp"));
    // The server's split with limit -1 keeps the empty word after the trailing space, so every
    // perk is offered.
    assertEquals("[speed, jump]\n", run("tab givepperk Alice "));
    // Here sp sits in the player slot, so the plug-in returns null, printed as the word null.
    assertEquals("null\n", run("tab giveperk sp"));
  }

  @Test
  void reloadReadsTheEditedConfig() throws Exception {
    // Setting nrofperks to 1 keeps only perk1, though perk2 stays in the file.
    writeConfig(CONFIG.replace("nrofperks: 2", "nrofperks: 1").replace("length: 60", "length: 90"));
    run("wcdrinkperksreload");
    assertEquals("1. Perkname:speed;PotionName:Speed;PotionLore:Run fast;Length:90s;\n", run("perklist"));
    assertEquals("The perk jump could not be found.\n", run("perkinfo jump"));
  }
}
