package com.earth2me.essentials;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;

/** Stand-in for the Essentials plug-in: a YAML file of its own. */
public class EssentialsConf extends YamlConfiguration {
  private final File file;

  public EssentialsConf(File file) {
    this.file = file;
  }

  public void load() throws IOException {
    load(file);
  }

  public void setProperty(String path, Object value) {
    set(path, value);
  }

  /** Writes the file, creating the folders it lacks. */
  public void saveWithError() throws IOException {
    save(file);
  }
}
