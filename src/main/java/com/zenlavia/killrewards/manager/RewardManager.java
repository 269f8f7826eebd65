/*
 * Decides whether a player kill earns a reward and, if so, runs console commands and sends the
 * killer a message. Config is read into command lists and permission maps at construction and on
 * reload, and kill counts per killer and victim pair live in killTracker, seeded from the
 * database. handleKill runs its checks in a fixed order: self-kill, excluded world, same IP, MySQL
 * refresh, expiry, then the kill cap. Only then does it record and save the kill. It then picks
 * commands by rush mode and the first matching permission, and dispatches them on the global
 * scheduler.
 */
package com.zenlavia.killrewards.manager;

import com.zenlavia.killrewards.KillRewardsPlugin;
import com.zenlavia.killrewards.util.FoliaSchedulerUtil;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class RewardManager {

    private final KillRewardsPlugin plugin;
    private final RushModeManager rushModeManager;
    private final DatabaseManager databaseManager;

    // killer -> victim -> data
    private final Map<UUID, Map<UUID, KillData>> killTracker = new HashMap<>();

    /**
     * Never empty after load, because loadCommands falls back to a single default command.
     */
    private List<String> rewardCommands;
    private List<String> multiplierRewardCommands;

    /**
     * Insertion order follows the config file, which decides which permission wins when a player
     * holds several.
     */
    private final Map<String, List<String>> permissionRewardCommands = new LinkedHashMap<>();
    private final Map<String, List<String>> permissionMultiplierRewardCommands = new LinkedHashMap<>();

    /**
     * Stored lowercased so the world check in handleKill is case-insensitive.
     */
    private Set<String> excludedWorlds;

    private int maxKillsEachPlayer;
    private boolean altIpCheck;
    /**
     * Negative disables expiry entirely, and -1 is the default.
     */
    private int resetKillsAfterMinutes;

    public RewardManager(KillRewardsPlugin plugin,
                         RushModeManager rushModeManager,
                         DatabaseManager databaseManager) {
        this.plugin = plugin;
        this.rushModeManager = rushModeManager;
        this.databaseManager = databaseManager;

        load();
        loadData();
    }

    public void reload() {
        load();
        // Cleared before loadData because loadData merges with putAll; without the clear, pairs no
        // longer returned by loadKills would survive a reload.
        killTracker.clear();
        loadData();
    }

    private void load() {
        FileConfiguration config = plugin.getConfig();

        rewardCommands = loadCommands(config, "REWARD-COMMANDS", "shardmanager add %player% 5");
        multiplierRewardCommands = loadCommands(config, "MULTIPLIER-REWARD-COMMANDS", "shardmanager add %player% 25");

        permissionRewardCommands.clear();
        permissionRewardCommands.putAll(loadPermissionCommands(config, "PERMISSION-BASED-REWARDS"));

        permissionMultiplierRewardCommands.clear();
        permissionMultiplierRewardCommands.putAll(loadPermissionCommands(config, "PERMISSION-BASED-MULTIPLIER-REWARDS"));

        excludedWorlds = new HashSet<>();
        for (String world : config.getStringList("EXCLUDED-WORLDS")) {
            excludedWorlds.add(world.toLowerCase(Locale.ROOT));
        }

        maxKillsEachPlayer = config.getInt("MAX-KILLS-EACH-PLAYER", 5);
        altIpCheck = config.getBoolean("ALT-IP-CHECK", true);

        resetKillsAfterMinutes = config.getInt("RESET-KILLS-AFTER-MINUTES", -1);
    }

    /**
     * Blank or null entries are dropped; if nothing remains, the list holds only the fallback, so
     * an absent or all-blank config key still yields one command.
     */
    private List<String> loadCommands(FileConfiguration config, String path, String fallback) {
        List<String> commands = new ArrayList<>();

        for (String cmd : config.getStringList(path)) {
            if (cmd != null && !cmd.trim().isEmpty()) commands.add(cmd);
        }

        if (commands.isEmpty()) commands.add(fallback);
        return commands;
    }

    /**
     * Each child section needs a non-blank PERMISSION and a non-empty COMMANDS list, otherwise it
     * is skipped. Two sections naming the same permission keep the first one's position but the
     * later one's commands.
     */
    private Map<String, List<String>> loadPermissionCommands(FileConfiguration config, String path) {
        Map<String, List<String>> commands = new LinkedHashMap<>();

        ConfigurationSection section = config.getConfigurationSection(path);
        if (section == null) return commands;

        for (String key : section.getKeys(false)) {
            String permission = section.getString(key + ".PERMISSION");
            if (permission == null || permission.isBlank()) continue;

            List<String> list = section.getStringList(key + ".COMMANDS");
            if (!list.isEmpty()) commands.put(permission, list);
        }

        return commands;
    }

    private void loadData() {
        killTracker.putAll(databaseManager.loadKills());
    }

    /**
     * Returns true only when a reward was granted; every blocked path returns false before the
     * kill is counted.
     */
    public boolean handleKill(Player killer, Player victim) {
        if (killer == null || victim == null) return false;

        if (killer.getUniqueId().equals(victim.getUniqueId())) return false;

        UUID killerUuid = killer.getUniqueId();
        UUID victimUuid = victim.getUniqueId();

        String world = killer.getWorld().getName().toLowerCase(Locale.ROOT);

        if (excludedWorlds.contains(world)) {
            killer.sendMessage("§c[DEBUG] Reward blocked: excluded world.");
            return false;
        }

        if (altIpCheck && sameIp(killer, victim)) {
            killer.sendMessage("§c[DEBUG] Reward blocked: same IP.");
            return false;
        }

        // In MySQL mode the stored row replaces the in-memory pair before counting; when no row is
        // returned, the in-memory entry is left as it was.
        if (databaseManager.isMysql()) {
            KillData storedData = databaseManager.getKillData(killerUuid, victimUuid);
            if (storedData != null) {
                killTracker.computeIfAbsent(killerUuid, k -> new HashMap<>())
                        .put(victimUuid, storedData);
            }
        }

        // Expiry runs before the count is read, so an expired pair counts as 0 and this kill
        // starts a fresh count.
        cleanupExpiredPair(killerUuid, victimUuid);

        int currentKills = getKillsBetween(killerUuid, victimUuid);
        killer.sendMessage("§e[DEBUG] Current kills: " + currentKills + "/" + maxKillsEachPlayer);

        // With the default cap of 5, a stored count of 4 is allowed and becomes 5, while a count
        // of 5 is blocked.
        if (currentKills >= maxKillsEachPlayer) {
            killer.sendMessage("§c[DEBUG] Reward blocked: max kills reached.");
            return false;
        }

        // The save uses the count and time after the increment, so the stored row matches the
        // in-memory entry.
        KillData killData = addKill(killerUuid, victimUuid);

        databaseManager.saveKillAsync(
                killerUuid,
                victimUuid,
                killData.getCount(),
                killData.getLastKillTime()
        );

        boolean multiplierEnabled = rushModeManager.isRushModeEnabled();

        RewardResult rewardResult = multiplierEnabled
                ? getRewardResult(killer, permissionMultiplierRewardCommands, multiplierRewardCommands, true)
                : getRewardResult(killer, permissionRewardCommands, rewardCommands, false);

        for (String cmd : rewardResult.commands()) {
            // The substituted string is copied into a final local so the scheduled lambda can
            // capture it; each command is dispatched as the console.
            final String finalCommand = cmd
                    .replace("%player%", killer.getName())
                    .replace("%victim%", victim.getName());

            FoliaSchedulerUtil.runGlobal(plugin, () ->
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), finalCommand));
        }

        // The message is sent immediately and does not wait for the scheduled commands to run.
        sendRewardMessage(killer, victim, rewardResult);

        return true;
    }

    /**
     * The first permission in map order that the player has wins. For example, "rewards.vip" gives
     * key "VIP", or "MULTIPLIER-VIP" in rush mode; with no match, the default list and key are
     * used.
     */
    private RewardResult getRewardResult(Player player,
                                         Map<String, List<String>> permissionCommands,
                                         List<String> defaultCommands,
                                         boolean multiplier) {

        for (Map.Entry<String, List<String>> entry : permissionCommands.entrySet()) {
            String permission = entry.getKey();

            if (player.hasPermission(permission)) {
                String messageKey = permissionToMessageKey(permission);

                if (multiplier) messageKey = "MULTIPLIER-" + messageKey;

                return new RewardResult(entry.getValue(), messageKey);
            }
        }

        return new RewardResult(defaultCommands, multiplier ? "MULTIPLIER-REWARD" : "REWARD");
    }

    private String permissionToMessageKey(String permission) {

        // Takes the last dot-separated segment. A permission ending in a dot, such as "a.b.",
        // fails the length check and is uppercased whole to "A.B.".
        int index = permission.lastIndexOf('.');

        if (index != -1 && index < permission.length() - 1) {
            return permission.substring(index + 1).toUpperCase(Locale.ROOT);
        }

        return permission.toUpperCase(Locale.ROOT);
    }

    /**
     * ENABLED defaults to true, a missing or empty MESSAGE sends nothing, and & colour codes are
     * translated.
     */
    private void sendRewardMessage(Player killer, Player victim, RewardResult rewardResult) {

        String enabledPath = "MESSAGES." + rewardResult.messageKey() + ".ENABLED";
        String messagePath = "MESSAGES." + rewardResult.messageKey() + ".MESSAGE";

        if (!plugin.getConfig().getBoolean(enabledPath, true)) return;

        String message = plugin.getConfig().getString(messagePath);
        if (message == null || message.isEmpty()) return;

        message = message.replace("%player%", killer.getName())
                .replace("%victim%", victim.getName());

        killer.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
    }

    private void cleanupExpiredPair(UUID killer, UUID victim) {

        // Zero still runs, and since age is never negative, any existing pair expires at once.
        if (resetKillsAfterMinutes < 0) return;

        Map<UUID, KillData> victimMap = killTracker.get(killer);
        if (victimMap == null) return;

        KillData data = victimMap.get(victim);
        if (data == null) return;

        // The 60L promotes the arithmetic to long to avoid int overflow; 10 minutes gives 600000
        // ms.
        long expireAfterMillis = resetKillsAfterMinutes * 60L * 1000L;
        long age = System.currentTimeMillis() - data.getLastKillTime();

        if (age >= expireAfterMillis) {
            victimMap.remove(victim);

            if (victimMap.isEmpty()) {
                killTracker.remove(killer);
            }

            // The database row is deleted along with the in-memory entry so the pair is not
            // reloaded on restart.
            databaseManager.deletePairAsync(killer, victim);
        }
    }

    /**
     * Compares textual host addresses; if either address is unavailable, this returns false and
     * the kill is not blocked.
     */
    private boolean sameIp(Player a, Player b) {

        InetSocketAddress aAddr = a.getAddress();
        InetSocketAddress bAddr = b.getAddress();

        if (aAddr == null || bAddr == null) return false;
        if (aAddr.getAddress() == null || bAddr.getAddress() == null) return false;

        return aAddr.getAddress().getHostAddress()
                .equalsIgnoreCase(bAddr.getAddress().getHostAddress());
    }

    private int getKillsBetween(UUID killer, UUID victim) {
        Map<UUID, KillData> victimMap = killTracker.get(killer);
        if (victimMap == null) return 0;

        KillData data = victimMap.get(victim);
        return data == null ? 0 : data.getCount();
    }

    /**
     * A new pair starts at count 1; an existing pair increments and refreshes its time, so the
     * expiry window runs from the latest kill.
     */
    private KillData addKill(UUID killer, UUID victim) {

        Map<UUID, KillData> victimMap = killTracker.computeIfAbsent(killer, k -> new HashMap<>());

        KillData data = victimMap.get(victim);

        if (data == null) {
            data = new KillData(1, System.currentTimeMillis());
            victimMap.put(victim, data);
            return data;
        }

        data.increment();
        data.setLastKillTime(System.currentTimeMillis());

        return data;
    }

    private record RewardResult(List<String> commands, String messageKey) {}

    /**
     * Mutable, and the same instance sits in killTracker, so increment and setLastKillTime update
     * the tracked state directly.
     */
    public static class KillData {

        private int count;
        private long lastKillTime;

        public KillData(int count, long lastKillTime) {
            this.count = count;
            this.lastKillTime = lastKillTime;
        }

        public int getCount() {
            return count;
        }

        public long getLastKillTime() {
            return lastKillTime;
        }

        public void setLastKillTime(long lastKillTime) {
            this.lastKillTime = lastKillTime;
        }

        public void increment() {
            count++;
        }
    }
}
