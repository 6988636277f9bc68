package me.mart.wcdrinkperks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.jupiter.api.io.TempDir;

/** Runs the stand-in server in a temporary folder, with the plug-in as built in target/classes. */
abstract class ServerTest {
  static final String CONFIG = """
      nrofperks: 2
      perks:
        perk1:
          perkname: speed
          potionname: '&bSpeed'
          potionlore: Run fast
          length: 60
          enablecommands:
            command1: speedon {name}
            command2: boost {name}
          expirecommands:
            command1: speedoff {name}
        perk2:
          perkname: jump
          potionname: '&aJump'
          potionlore: Jump high
          length: 1
          enablecommands:
            command1: jumpon {name}
          expirecommands:
            command1: jumpoff {name}
      """;

  @TempDir
  File folder;
  Server server;
  private final ByteArrayOutputStream output = new ByteArrayOutputStream();

  /** Starts a server in the folder, as after a stop when one ran there before. */
  void start(String version) throws Exception {
    server = new Server(folder, version, new PrintStream(output, true));
    server.start(new File("target/classes"));
  }

  File pluginFile(String name) {
    return new File(folder, "plugins/WCDrinkPerks/" + name);
  }

  void writeConfig(String yaml) throws IOException {
    pluginFile("").mkdirs();
    Files.writeString(pluginFile("config.yml").toPath(), yaml);
  }

  /** Runs console lines and returns what the server printed meanwhile. */
  String run(String... lines) {
    output.reset();
    for (String line : lines) {
      server.dispatchCommand(server.getConsoleSender(), line);
    }
    return output.toString();
  }

  String tick(int ticks) {
    output.reset();
    for (int i = 0; i < ticks; i++) {
      server.getScheduler().tick();
    }
    return output.toString();
  }
}
