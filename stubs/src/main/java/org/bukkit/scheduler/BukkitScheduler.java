package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Stand-in for the Bukkit API: tasks that run on the server's thread after a delay in ticks. */
public class BukkitScheduler {
  private record Task(Plugin plugin, Runnable task, long due) {}

  private final List<Task> tasks = new ArrayList<>();
  private long currentTick;

  public void scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
    tasks.add(new Task(plugin, task, currentTick + delay));
  }

  public void cancelTasks(Plugin plugin) {
    tasks.removeIf(task -> task.plugin() == plugin);
  }

  /** One tick, a twentieth of a second: runs the tasks that are due. */
  public void tick() {
    currentTick++;
    List<Task> due = tasks.stream().filter(task -> task.due() <= currentTick).toList();
    tasks.removeAll(due);
    due.forEach(task -> task.task().run());
  }
}
