/*
 * Fills in missing default values in the plugin's configuration and writes them back only when
 * something was added or removed. load passes every default through add, which sets a path only if
 * it holds no value, and ORs each result into one changed flag. It also deletes four PLACEHOLDER
 * keys when present. When the flag is set, the file is saved and then reloaded so that getConfig
 * reflects what is on disk. isBStatsEnabled reads its flag from the current config on each call.
 */
package com.zenlavia.killrewards.manager;

import com.zenlavia.killrewards.KillRewardsPlugin;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    private final KillRewardsPlugin plugin;

    public ConfigManager(KillRewardsPlugin plugin) {
        this.plugin = plugin;
    }

    public void load() {

        FileConfiguration config = plugin.getConfig();

        boolean changed = false;

        // The non-short-circuit |= calls add for every key even after changed is already true, so
        // each missing default is written; with || the later keys would be skipped.
        changed |= add(config, "USE-MYSQL", false);
        changed |= add(config, "MYSQL.HOST", "localhost");
        changed |= add(config, "MYSQL.PORT", 3306);
        changed |= add(config, "MYSQL.DATABASE", "killrewards");
        changed |= add(config, "MYSQL.USERNAME", "root");
        changed |= add(config, "MYSQL.PASSWORD", "password");
        changed |= add(config, "MYSQL.TABLE-PREFIX", "killrewards_");

        changed |= add(config, "REWARD-COMMANDS", List.of("shardmanager add %player% 5"));

        changed |= add(config, "PERMISSION-BASED-REWARDS.VIP.PERMISSION", "killrewards.vip");
        changed |= add(config, "PERMISSION-BASED-REWARDS.VIP.COMMANDS", List.of("shardmanager add %player% 5"));

        changed |= add(config, "MULTIPLIER-REWARD-COMMANDS", List.of("shardmanager add %player% 25"));
        changed |= add(config, "PERMISSION-BASED-MULTIPLIER-REWARDS.VIP.PERMISSION", "killrewards.vip");
        changed |= add(config, "PERMISSION-BASED-MULTIPLIER-REWARDS.VIP.COMMANDS", List.of("shardmanager add %player% 5"));

        changed |= add(config, "MULTIPLIER-ON", "&aKill Multiplier has started! &7Duration: &f%time%");
        changed |= add(config, "MULTIPLIER-OFF", "&cKill Multiplier has ended!");

        changed |= add(config, "EXCLUDED-WORLDS", List.of("duels"));

        changed |= add(config, "MAX-KILLS-EACH-PLAYER", 5);

        changed |= add(config, "ALT-IP-CHECK", true);

        changed |= add(config, "RESET-KILLS-AFTER-MINUTES", 1440);

        changed |= add(config, "PLAYER-HEAD-DROPS.ENABLED", false);
        changed |= add(config, "PLAYER-HEAD-DROPS.DROP-CHANCE", 100);
        changed |= add(config, "PLAYER-HEAD-DROPS.NAME", "&c%player%'s Head");
        changed |= add(config, "PLAYER-HEAD-DROPS.LORE", List.of("&7Killed by &f%killer%"));

        changed |= add(config, "BOSS-BAR", true);
        changed |= add(config, "BOSS-BAR-MESSAGE", "&6Kill Multiplier Enabled");
        changed |= add(config, "BOSS-BAR-COLOR", "YELLOW");

        changed |= add(config, "PLACEHOLDER.ENABLED", "&a&lEnabled");
        changed |= add(config, "PLACEHOLDER.DISABLED", "&c&lDisabled");

        // The PLACEHOLDER.true, false, ON and OFF keys are removed by setting them to null, and
        // each removal counts as a change so the saved file loses them too.
        if (config.isSet("PLACEHOLDER.true")) {
            config.set("PLACEHOLDER.true", null);
            changed = true;
        }

        if (config.isSet("PLACEHOLDER.false")) {
            config.set("PLACEHOLDER.false", null);
            changed = true;
        }

        if (config.isSet("PLACEHOLDER.ON")) {
            config.set("PLACEHOLDER.ON", null);
            changed = true;
        }

        if (config.isSet("PLACEHOLDER.OFF")) {
            config.set("PLACEHOLDER.OFF", null);
            changed = true;
        }

        changed |= add(config, "MESSAGES.REWARD.ENABLED", true);
        changed |= add(config, "MESSAGES.REWARD.MESSAGE", "&a+5 Shards &7for killing &f%victim%");

        changed |= add(config, "MESSAGES.MULTIPLIER-REWARD.ENABLED", true);
        changed |= add(config, "MESSAGES.MULTIPLIER-REWARD.MESSAGE", "&6+25 Shards &7for killing &f%victim%");

        changed |= add(config, "MESSAGES.VIP.ENABLED", true);
        changed |= add(config, "MESSAGES.VIP.MESSAGE", "&a+5 Shards &7for killing &f%victim% &8(&aVIP Reward&8)");

        changed |= add(config, "MESSAGES.MULTIPLIER-VIP.ENABLED", true);
        changed |= add(config, "MESSAGES.MULTIPLIER-VIP.MESSAGE",
                "&6+5 Shards &7for killing &f%victim% &8(&eVIP Multiplier Reward&8)");

        changed |= add(config, "BSTATS", true);

        // Saving only when changed leaves an untouched file as it is; reloading after the save
        // makes later getConfig calls read the written file.
        if (changed) {
            plugin.saveConfig();
            plugin.reloadConfig();
        }
    }

    public boolean isBStatsEnabled() {
        // A missing BSTATS key counts as enabled, matching the default that load writes.
        return plugin.getConfig().getBoolean("BSTATS", true);
    }

    /**
     * Writes value only when path holds nothing, so an existing setting is never overwritten, even
     * by one of a different type; returns whether it wrote. For example, MAX-KILLS-EACH-PLAYER
     * already set to 10 stays 10 and add returns false.
     */
    private boolean add(FileConfiguration config, String path, Object value) {
        if (!config.isSet(path)) {
            config.set(path, value);
            return true;
        }
        return false;
    }
}
