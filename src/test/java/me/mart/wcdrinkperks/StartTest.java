/*
 * With no config.yml, starting writes the default config, whose perks include fly, and the version
 * command answers; a line that is no command prints Unknown command.
 */
package me.mart.wcdrinkperks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {

  @Test
  void startWritesTheDefaultsAndAnswersItsVersion() throws Exception {
    start("1.13.2");
    String config = Files.readString(pluginFile("config.yml").toPath());
    assertTrue(config.contains("nrofperks: 2") && config.contains("perkname: fly"), config);
    assertEquals("WCDrinkPerks version: 1.0\n", run("wcdrinkperks"));
    assertEquals("Unknown command: hello there\n", run("hello there"));
  }
}
