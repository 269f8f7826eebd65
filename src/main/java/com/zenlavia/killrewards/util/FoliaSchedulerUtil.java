package com.zenlavia.killrewards.util;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Runs tasks on Folia's global region and async schedulers when the server is Folia, and on the
 * BukkitScheduler otherwise. Paper's scheduler types are touched only on Folia, so the plugin also
 * runs on Spigot, which lacks them.
 */
public final class FoliaSchedulerUtil {

    /**
     * Checked once when the class loads; RegionizedServer exists only on Folia.
     */
    private static final boolean FOLIA = isFolia();

    private FoliaSchedulerUtil() {
    }

    private static boolean isFolia() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static void runGlobal(Plugin plugin, Runnable task) {
        if (FOLIA) {
            // The ScheduledTask handed to the consumer is dropped, so the task runs the same on
            // either scheduler.
            Bukkit.getGlobalRegionScheduler().run(plugin, scheduled -> task.run());
        } else {
            Bukkit.getScheduler().runTask(plugin, task);
        }
    }

    /**
     * Returns the scheduled task, a ScheduledTask on Folia and a BukkitTask elsewhere, for
     * cancelTask.
     */
    public static Object runGlobalLater(Plugin plugin, Runnable task, long ticks) {
        if (FOLIA) {
            // The delay is in ticks on both schedulers.
            return Bukkit.getGlobalRegionScheduler().runDelayed(plugin, scheduled -> task.run(), ticks);
        }
        return Bukkit.getScheduler().runTaskLater(plugin, task, ticks);
    }

    public static void runAsync(Plugin plugin, Runnable task) {
        if (FOLIA) {
            // Off the server thread on both, so the task must not use Bukkit calls that need the
            // main thread.
            Bukkit.getAsyncScheduler().runNow(plugin, scheduled -> task.run());
        } else {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
        }
    }

    /**
     * Anything else, null included, is ignored.
     */
    public static void cancelTask(Object task) {
        // BukkitTask is checked first, so Paper's ScheduledTask is only loaded where Folia made it.
        if (task instanceof BukkitTask bukkitTask) {
            bukkitTask.cancel();
        } else if (task instanceof ScheduledTask scheduledTask) {
            scheduledTask.cancel();
        }
    }
}
