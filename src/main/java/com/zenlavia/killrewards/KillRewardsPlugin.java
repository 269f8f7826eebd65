/*
 * Bukkit entry point. On enable it loads and completes the config, then builds the storage,
 * multiplier, boss bar, reward and head-drop managers. It then connects the kill listener, the
 * killrewards command, the PlaceholderAPI expansion and bStats to those managers. Those parts
 * reach the managers through this plugin's getters, which give null until onEnable sets the
 * fields. On disable it hides the multiplier bar and closes storage.
 */
package com.zenlavia.killrewards;

import com.zenlavia.killrewards.command.KillRewardsCommand;
import com.zenlavia.killrewards.listener.KillListener;
import com.zenlavia.killrewards.manager.ConfigManager;
import com.zenlavia.killrewards.manager.DatabaseManager;
import com.zenlavia.killrewards.manager.HeadDropManager;
import com.zenlavia.killrewards.manager.RewardManager;
import com.zenlavia.killrewards.manager.RushModeManager;
import com.zenlavia.killrewards.placeholder.KillRewardsExpansion;
import com.zenlavia.killrewards.util.BossBarUtil;

import org.bstats.bukkit.Metrics;
import org.bukkit.plugin.java.JavaPlugin;

public class KillRewardsPlugin extends JavaPlugin {

    /**
     * The plugin's id on bStats, set here once bStats assigns one; 0 until then.
     */
    private static final int BSTATS_PLUGIN_ID = 0;

    private ConfigManager configManager;
    private DatabaseManager databaseManager;
    private RushModeManager rushModeManager;
    private BossBarUtil bossBarUtil;
    private RewardManager rewardManager;
    private HeadDropManager headDropManager;

    @Override
    public void onEnable() {
        // The config is completed first, since every manager reads it when it is made.
        configManager = new ConfigManager(this);
        configManager.load();

        databaseManager = new DatabaseManager(this);
        rushModeManager = new RushModeManager(this);
        bossBarUtil = new BossBarUtil(this);
        // RewardManager is handed the multiplier and database managers, so both must be built
        // above it.
        rewardManager = new RewardManager(this, rushModeManager, databaseManager);
        headDropManager = new HeadDropManager(this);

        getServer().getPluginManager().registerEvents(new KillListener(this), this);
        // getCommand gives null for a command plugin.yml does not declare, so killrewards must
        // stay declared there.
        getCommand("killrewards").setExecutor(new KillRewardsCommand(this));

        // KillRewardsExpansion extends a PlaceholderAPI class, so it is made only when that plugin
        // is enabled.
        if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            new KillRewardsExpansion(this).register();
        }

        if (configManager.isBStatsEnabled()) {
            new Metrics(this, BSTATS_PLUGIN_ID);
        }
    }

    @Override
    public void onDisable() {
        // The null checks cover an onEnable that failed before these fields were set.
        if (bossBarUtil != null) bossBarUtil.hide();
        if (databaseManager != null) databaseManager.close();
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public RushModeManager getRushModeManager() {
        return rushModeManager;
    }

    public BossBarUtil getBossBarUtil() {
        return bossBarUtil;
    }

    public RewardManager getRewardManager() {
        return rewardManager;
    }

    public HeadDropManager getHeadDropManager() {
        return headDropManager;
    }
}
