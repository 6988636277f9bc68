package org.bukkit.plugin;

import java.util.Map;

/** Stand-in for the Bukkit API: what a plug-in's plugin.yml says of it. */
public class PluginDescriptionFile {
  private final Map<String, Object> yaml;

  public PluginDescriptionFile(Map<String, Object> yaml) {
    this.yaml = yaml;
  }

  public String getName() {
    // A missing key yields the string "null" here, whereas Bukkit refuses such a plugin.yml.
    return String.valueOf(yaml.get("name"));
  }

  public String getMain() {
    return String.valueOf(yaml.get("main"));
  }

  public String getVersion() {
    return String.valueOf(yaml.get("version"));
  }

  @SuppressWarnings("unchecked")
  public Map<String, Map<String, Object>> getCommands() {
    return (Map<String, Map<String, Object>>) yaml.getOrDefault("commands", Map.of());
  }
}
