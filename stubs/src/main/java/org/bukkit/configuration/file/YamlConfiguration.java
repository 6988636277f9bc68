/*
 * Reads and writes a YAML file as nested maps by dotted paths, differing from Bukkit where noted.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit API: a YAML file as nested maps, read and written by dotted paths. A
 * value missing from the file is taken from the defaults.
 */
public class YamlConfiguration {
  private Map<String, Object> root = new LinkedHashMap<>();
  private Map<String, Object> defaults = new LinkedHashMap<>();
  private boolean copyDefaults;

  public void load(File file) throws IOException {
    // A missing file leaves the loaded values as they were, where Bukkit throws
    // FileNotFoundException.
    if (file.exists()) {
      try (Reader in = new FileReader(file)) {
        Map<String, Object> map = new Yaml().load(in);
        root = map == null ? new LinkedHashMap<>() : map;
      }
    }
  }

  public void setDefaults(InputStream in) {
    defaults = new Yaml().load(in);
  }

  public YamlConfiguration options() {
    return this;
  }

  /** With this on, save writes the default keys that the file lacks. */
  public YamlConfiguration copyDefaults(boolean value) {
    copyDefaults = value;
    return this;
  }

  public Object get(String path) {
    Object value = find(root, path);
    return value != null ? value : find(defaults, path);
  }

  private static Object find(Object node, String path) {
    for (String key : path.split("\\.")) {
      node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
    }
    return node;
  }

  public boolean contains(String path) {
    return get(path) != null;
  }

  public String getString(String path) {
    Object value = get(path);
    return value == null ? null : value.toString();
  }

  public long getLong(String path) {
    return get(path) instanceof Number number ? number.longValue() : 0;
  }

  public boolean getBoolean(String path) {
    return Boolean.TRUE.equals(get(path));
  }

  @SuppressWarnings("unchecked")
  public void set(String path, Object value) {
    Map<String, Object> node = root;
    String[] keys = path.split("\\.");
    for (int i = 0; i < keys.length - 1; i++) {
      node = (Map<String, Object>) node.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
    }
    // A null value is stored as a null entry, where Bukkit removes the key.
    node.put(keys[keys.length - 1], value);
  }

  public void save(File file) throws IOException {
    if (copyDefaults) {
      merge(root, defaults);
    }
    file.getParentFile().mkdirs();
    DumperOptions options = new DumperOptions();
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    try (Writer out = new FileWriter(file)) {
      new Yaml(options).dump(root, out);
    }
  }

  @SuppressWarnings("unchecked")
  private static void merge(Map<String, Object> into, Map<String, Object> from) {
    from.forEach((key, value) -> {
      Object have = into.putIfAbsent(key, value);
      if (have instanceof Map && value instanceof Map) {
        merge((Map<String, Object>) have, (Map<String, Object>) value);
      }
    });
  }
}
