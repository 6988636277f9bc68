package org.bukkit.event;

/** Stand-in for the Bukkit API: NORMAL handlers are called before MONITOR ones. */
public enum EventPriority {
  NORMAL, MONITOR
}
