/*
 * Holds the global rush-mode flag that RewardManager reads to switch to the multiplier reward
 * commands. Enabling broadcasts the MULTIPLIER-ON message, can show a boss bar, and schedules an
 * automatic disable when a positive duration is given. Disabling cancels any pending task, hides
 * the bar, and broadcasts MULTIPLIER-OFF only on the public path.
 */
package com.zenlavia.killrewards.manager;

import com.zenlavia.killrewards.KillRewardsPlugin;
import com.zenlavia.killrewards.util.DurationUtil;
import com.zenlavia.killrewards.util.FoliaSchedulerUtil;

import java.time.Duration;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class RushModeManager {

    private final KillRewardsPlugin plugin;

    private boolean rushModeEnabled;
    /**
     * Handle returned by FoliaSchedulerUtil for the timed disable; null when rush mode is
     * unlimited or off.
     */
    private Object rushTask;

    public RushModeManager(KillRewardsPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean isRushModeEnabled() {
        return rushModeEnabled;
    }

    /**
     * Enables rush mode for the supplied number of seconds.
     * Use 0 or a negative number for unlimited duration.
     */
    public void enableRushMode(long durationSeconds) {
        // Ends any current run silently first, so re-enabling replaces the old timer instead of
        // leaving two pending.
        disableRushMode(false);

        rushModeEnabled = true;

        String msg = plugin.getConfig().getString("MULTIPLIER-ON");
        if (msg != null && !msg.isEmpty()) {
            String formattedTime = durationSeconds <= 0
                    ? "unlimited"
                    : DurationUtil.format(Duration.ofSeconds(durationSeconds));

            msg = msg.replace("%time%", formattedTime);

            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', msg));
        }

        if (plugin.getConfig().getBoolean("BOSS-BAR", true)) {
            String bossBarMessage = plugin.getConfig()
                    .getString("BOSS-BAR-MESSAGE", "&6Kill Multiplier Enabled");

            plugin.getBossBarUtil().show(bossBarMessage);
        }

        // Seconds are converted to ticks at 20 per second, so 90 seconds schedules 1800 ticks.
        if (durationSeconds > 0) {
            rushTask = FoliaSchedulerUtil.runGlobalLater(
                    plugin,
                    () -> disableRushMode(true),
                    durationSeconds * 20L
            );
        }
    }

    public void disableRushMode() {
        disableRushMode(true);
    }

    private void disableRushMode(boolean broadcast) {
        // Returns at once when already off, so repeated calls neither hide the bar nor broadcast
        // twice.
        if (!rushModeEnabled) return;

        rushModeEnabled = false;

        if (rushTask != null) {
            FoliaSchedulerUtil.cancelTask(rushTask);
            rushTask = null;
        }

        plugin.getBossBarUtil().hide();

        if (broadcast) {
            String msg = plugin.getConfig().getString("MULTIPLIER-OFF");

            if (msg != null && !msg.isEmpty()) {
                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', msg));
            }
        }
    }
}
