package com.zenlavia.killrewards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class KillRewardsTest extends ServerTest {

    @Test
    void enablingWritesEveryDefaultKeepsEditsAndDropsOldPlaceholderKeys() throws Exception {
        // Old-style PLACEHOLDER keys (true, false, ON, OFF) are given; after enabling, only
        // ENABLED and DISABLED may remain, while the edited cap of 2 is kept.
        start("MAX-KILLS-EACH-PLAYER: 2", "PLACEHOLDER:", "  true: '&aOn'", "  false: x", "  ON: x", "  OFF: x");

        File file = new File(folder, "plugins/KillRewards/config.yml");
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(file);
        assertEquals(2, saved.getInt("MAX-KILLS-EACH-PLAYER", 0));
        assertEquals(List.of("PLACEHOLDER.ENABLED", "PLACEHOLDER.DISABLED"),
                saved.getKeys(true).stream().filter(key -> key.startsWith("PLACEHOLDER.")).toList());
        // getKeys(true) lists section keys as well as values, hence 37 values plus 12 sections.
        assertEquals(37 + 12, saved.getKeys(true).size(), "37 defaults in 12 sections");
        assertEquals("&c%player%'s Head", saved.getString("PLAYER-HEAD-DROPS.NAME"));
        assertEquals(List.of("duels"), saved.getStringList("EXCLUDED-WORLDS"));
    }

    @Test
    void killsAreRewardedUpToTheCapAndRefusedByTheRules() throws Exception {
        StandInServer server = start("REWARD-COMMANDS: ['reward %player% %victim%']",
                "PERMISSION-BASED-REWARDS: {VIP: {PERMISSION: killrewards.vip, COMMANDS: ['vip %player%']}}");
        Player alice = server.join("Alice", "127.0.0.2", "world");
        Player bob = server.join("Bob", "127.0.0.3", "world");
        Player vip = server.join("Vic", "127.0.0.4", "world", "killrewards.vip");

        server.kill(alice, bob);
        assertEquals(List.of("reward Alice Bob"), server.commands);
        assertTrue(messages(alice).contains("§a+5 Shards §7for killing §fBob"));

        // Vic's kill of Bob is his own pair, so it does not count toward Alice's cap.
        server.kill(vip, bob);
        assertEquals("vip Vic", server.commands.get(1));
        assertTrue(messages(vip).contains("§a+5 Shards §7for killing §fBob §8(§aVIP Reward§8)"));

        for (int kill = 2; kill <= 6; kill++) server.kill(alice, bob);
        // Two commands so far, plus kills 2 to 5 of Alice on Bob make 6; the sixth kill of that
        // pair adds none. This also shows that Vic's permission reward ran instead of the default
        // command, not beside it.
        assertEquals(6, server.commands.size(), "the sixth kill of one pair is refused");
        assertTrue(messages(alice).contains("§c[DEBUG] Reward blocked: max kills reached."));

        // Dan is in world Duels while the default list holds duels, so the world match ignores
        // case.
        server.kill(server.join("Dan", "127.0.0.5", "Duels"), bob);
        Player twin = server.join("Eve", "127.0.0.2", "world");
        server.kill(twin, alice);
        // A death with no killer gives no reward at all.
        server.kill(null, alice);
        assertEquals(6, server.commands.size());
        assertTrue(messages(twin).contains("§c[DEBUG] Reward blocked: same IP."));
    }

    @Test
    void resetAfterZeroMinutesStartsTheCountAgain() throws Exception {
        StandInServer server = start("RESET-KILLS-AFTER-MINUTES: 0");
        Player alice = server.join("Alice", "127.0.0.2", "world");
        Player bob = server.join("Bob", "127.0.0.3", "world");

        // With a zero-minute window the count restarts each time, so all seven kills pass the
        // usual cap of five.
        for (int kill = 1; kill <= 7; kill++) server.kill(alice, bob);

        assertEquals(7, server.commands.size());
    }

    @Test
    void sqliteCountsSurviveARestart() throws Exception {
        StandInServer server = start();
        for (int kill = 1; kill <= 5; kill++) {
            // Each loop joins the same two names again, and the count still reaches five across
            // those joins.
            server.kill(server.join("Alice", "127.0.0.2", "world"), server.join("Bob", "127.0.0.3", "world"));
        }
        server.stop();

        server = start();
        // Restarting on the same folder reads the stored count of five, so this sixth kill is
        // refused.
        server.kill(server.join("Alice", "127.0.0.2", "world"), server.join("Bob", "127.0.0.3", "world"));

        assertTrue(server.commands.isEmpty());
    }

    @Test
    void rewardedKillDropsTheVictimsHeadAndARefusedOneDropsNone() throws Exception {
        // A chance of 100 makes every rewarded kill drop a head.
        StandInServer server = start("PLAYER-HEAD-DROPS: {ENABLED: true, DROP-CHANCE: 100}");
        Player alice = server.join("Alice", "127.0.0.2", "world");
        Player bob = server.join("Bob", "127.0.0.3", "world");

        server.kill(alice, bob);
        // Eve shares Alice's IP, so this kill is refused and drops no head.
        server.kill(server.join("Eve", "127.0.0.2", "world"), alice);

        assertEquals(1, server.drops.size());
        ItemStack head = server.drops.get(0).getItemStack();
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        assertEquals(Material.PLAYER_HEAD, head.getType());
        // In the head's name %player% is the victim, while the lore names the killer; & codes are
        // turned into § codes.
        assertEquals("§cBob's Head", meta.getDisplayName());
        assertEquals(List.of("§7Killed by §fAlice"), meta.getLore());
        assertEquals(bob, meta.getOwningPlayer());
        assertFalse(server.commands.isEmpty());
    }
}
