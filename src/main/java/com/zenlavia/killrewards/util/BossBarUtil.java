package com.zenlavia.killrewards.util;

import com.zenlavia.killrewards.KillRewardsPlugin;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;

/**
 * Shows one boss bar to every online player while the kill multiplier runs.
 */
public class BossBarUtil {

    private final KillRewardsPlugin plugin;
    private BossBar bossBar;

    public BossBarUtil(KillRewardsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Replaces any bar already shown; an unknown BOSS-BAR-COLOR gives YELLOW.
     */
    public void show(String message) {
        // Without this, a second show would leave the earlier bar on screen with nothing left to
        // remove it.
        hide();

        BarColor color;
        try {
            // Case is ignored, so "red" gives RED; Locale.ROOT keeps the upper-casing the same
            // whatever the server's locale.
            color = BarColor.valueOf(plugin.getConfig().getString("BOSS-BAR-COLOR", "YELLOW").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            color = BarColor.YELLOW;
        }

        bossBar = Bukkit.createBossBar(ChatColor.translateAlternateColorCodes('&', message), color, BarStyle.SOLID);
        // Only players online now are added; anyone who joins later does not see this bar.
        Bukkit.getOnlinePlayers().forEach(bossBar::addPlayer);
    }

    public void hide() {
        if (bossBar == null) return;
        bossBar.removeAll();
        bossBar = null;
    }
}
