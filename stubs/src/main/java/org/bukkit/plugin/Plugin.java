package org.bukkit.plugin;

/** Stand-in for the Bukkit API: a plug-in, as the server hands it around. */
public interface Plugin {
}
