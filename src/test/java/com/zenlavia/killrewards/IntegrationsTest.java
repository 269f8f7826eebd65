package com.zenlavia.killrewards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class IntegrationsTest extends ServerTest {

    @Test
    void multiplierPlaceholderFollowsTheMultiplier() throws Exception {
        StandInServer server = start();
        Player alice = server.join("Alice", "127.0.0.2", "world");
        // The second placeholder has a parameter the expansion does not know, so it must come back
        // unchanged each time.
        String text = "%killrewards_multiplier% %killrewards_other%";

        assertEquals("§c§lDisabled %killrewards_other%", PlaceholderAPI.setPlaceholders(alice, text));
        server.console("killrewards multiplier on");
        assertEquals("§a§lEnabled %killrewards_other%", PlaceholderAPI.setPlaceholders(alice, text));
        server.console("killrewards multiplier off");
        assertEquals("§c§lDisabled %killrewards_other%", PlaceholderAPI.setPlaceholders(alice, text));
    }

    @Test
    void bStatsStartsOnlyWhenEnabled() throws Exception {
        // bStats writes this shared config when Metrics is created, so whether the file exists
        // shows whether the plugin started bStats.
        File bStatsConfig = new File(folder, "plugins/bStats/config.yml");

        // The first server is stopped before the second is started on the same folder.
        start("BSTATS: false").stop();
        assertFalse(bStatsConfig.exists());

        start("BSTATS: true");
        assertTrue(bStatsConfig.isFile());
    }
}
