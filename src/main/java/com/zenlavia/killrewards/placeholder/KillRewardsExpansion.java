/*
 * PlaceholderAPI expansion under the killrewards identifier that answers only the multiplier
 * placeholder, reading the configured text each time it is asked.
 */
package com.zenlavia.killrewards.placeholder;

import com.zenlavia.killrewards.KillRewardsPlugin;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;

/**
 * %killrewards_multiplier%: PLACEHOLDER.ENABLED while the kill multiplier runs, PLACEHOLDER.DISABLED
 * otherwise.
 */
public class KillRewardsExpansion extends PlaceholderExpansion {

    private final KillRewardsPlugin plugin;

    public KillRewardsExpansion(KillRewardsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "killrewards";
    }

    @Override
    public String getAuthor() {
        return "Zenlavia";
    }

    @Override
    public String getVersion() {
        // The version comes from the plugin's description, that is plugin.yml.
        return plugin.getDescription().getVersion();
    }

    /**
     * Kept registered when PlaceholderAPI reloads its expansions.
     */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // Returning null tells PlaceholderAPI the placeholder is unknown, so text such as
        // %killrewards_other% is left as written.
        if (!params.equals("multiplier")) return null;

        String path = plugin.getRushModeManager().isRushModeEnabled() ? "PLACEHOLDER.ENABLED" : "PLACEHOLDER.DISABLED";

        // The config is read on every request, so a reload shows at once; a missing path gives an
        // empty string, and '&aOn' comes out as '§aOn'.
        return ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString(path, ""));
    }
}
