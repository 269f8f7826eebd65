/*
 * Drives the killrewards command from the console and checks what it changes. A timed multiplier
 * raises rewards and ends by itself, a repeated on restarts it, and off ends it at once. Bad
 * arguments only print the usage. A reload picks up reward commands edited on disk.
 */
package com.zenlavia.killrewards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class KillRewardsCommandTest extends ServerTest {

    private static final String ENDED = "§cKill Multiplier has ended!";

    @Test
    void timedMultiplierGivesBiggerRewardsAndEndsByItself() throws Exception {
        // Vic is the only player with killrewards.vip, so only his kill should use the VIP
        // multiplier reward.
        StandInServer server = start("PERMISSION-BASED-MULTIPLIER-REWARDS: {VIP: {PERMISSION: killrewards.vip, COMMANDS: ['multvip %player%']}}");
        Player alice = server.join("Alice", "127.0.0.2", "world");
        Player bob = server.join("Bob", "127.0.0.3", "world");
        Player vip = server.join("Vic", "127.0.0.4", "world", "killrewards.vip");

        // A one-second run, so its end can be awaited within the test; the message shows the
        // length formatted as 1s.
        server.console("killrewards multiplier on 1");
        assertTrue(messages(alice).contains("§aKill Multiplier has started! §7Duration: §f1s"));
        assertTrue(server.console.messages.contains("§aKill Multiplier has started! §7Duration: §f1s"));
        BossBar bar = server.bossBars.get(0);
        assertEquals("§6Kill Multiplier Enabled", bar.getTitle());
        // Every player online when the multiplier starts is added to the bar.
        assertEquals(List.of(alice, bob, vip), bar.getPlayers());

        server.kill(alice, bob);
        server.kill(vip, bob);
        // Exactly two commands for two kills: Alice gets the multiplied default reward, and Vic
        // gets only his permission reward, not the default one as well.
        assertEquals(List.of("shardmanager add Alice 25", "multvip Vic"), server.commands);
        assertTrue(messages(alice).contains("§6+25 Shards §7for killing §fBob"));
        assertTrue(messages(vip).contains("§6+5 Shards §7for killing §fBob §8(§eVIP Multiplier Reward§8)"));

        // Waits half a second past the one-second run before checking the end message and that the
        // bar was emptied.
        Thread.sleep(1500);
        server.sync();
        assertTrue(server.console.messages.contains(ENDED));
        assertTrue(bar.getPlayers().isEmpty());
    }

    @Test
    void multiplierRestartsOnEachOnAndEndsAtOnceWhenTurnedOff() throws Exception {
        StandInServer server = start();
        Player alice = server.join("Alice", "127.0.0.2", "world");

        // 3725 seconds is 3600 + 120 + 5, so it is shown as 1h 2m 5s.
        server.console("killrewards multiplier on 3725");
        server.console("killrewards multiplier on");
        server.console("killrewards multiplier off");

        // The second on starts again as unlimited with no end message between the two starts; only
        // off prints the end message.
        assertEquals(List.of("§aKill Multiplier has started! §7Duration: §f1h 2m 5s",
                "§aKill Multiplier has started! §7Duration: §funlimited", ENDED), server.console.messages);
        server.kill(alice, server.join("Bob", "127.0.0.3", "world"));
        // After off, a kill gives the plain reward of 5 rather than the multiplied 25.
        assertEquals(List.of("shardmanager add Alice 5"), server.commands);
    }

    @Test
    void wrongArgumentsGiveTheUsageAndChangeNothing() throws Exception {
        StandInServer server = start();

        server.console("killrewards");
        // abc fails to parse as a number, so the command falls through to the usage line just as
        // an empty command does.
        server.console("killrewards multiplier on abc");

        String usage = "§cUsage: /killrewards <multiplier <on [seconds]|off>|reload>";
        assertEquals(List.of(usage, usage), server.console.messages);
        server.kill(server.join("Alice", "127.0.0.2", "world"), server.join("Bob", "127.0.0.3", "world"));
        // Neither bad command started the multiplier, so the kill gives the plain reward.
        assertEquals(List.of("shardmanager add Alice 5"), server.commands);
    }

    @Test
    void reloadTakesRewardCommandsEditedOnDisk() throws Exception {
        StandInServer server = start();
        File file = new File(folder, "plugins/KillRewards/config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        // The file is edited behind the running plugin, so only the reload can make the new
        // command take effect.
        config.set("REWARD-COMMANDS", List.of("give %player% diamond"));
        config.save(file);

        server.console("killrewards reload");
        server.kill(server.join("Alice", "127.0.0.2", "world"), server.join("Bob", "127.0.0.3", "world"));

        assertEquals(List.of("§aKillRewards reloaded."), server.console.messages);
        // The edited list fully replaces the default reward, so the kill runs only the new
        // command.
        assertEquals(List.of("give Alice diamond"), server.commands);
    }
}
