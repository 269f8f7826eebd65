package com.zenlavia.killrewards;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the stand-in server on a folder of the test's own, with the plugin loaded from plugin.yml.
 */
abstract class ServerTest {

    @TempDir
    File folder;

    StandInServer server;

    /** Writes the given config.yml lines (none: no file), then starts a server and enables the plugin. */
    StandInServer start(String... configLines) throws Exception {
        File dataFolder = new File(folder, "plugins/KillRewards");
        dataFolder.mkdirs();
        // With no lines no file is written, and the plugin fills in its defaults itself.
        if (configLines.length > 0) {
            Files.writeString(new File(dataFolder, "config.yml").toPath(), String.join("\n", configLines));
        }
        server = new StandInServer(folder);
        server.load();
        return server;
    }

    static List<String> messages(Player player) {
        return ((StandInServer.StandInPlayer) player).messages;
    }

    @AfterEach
    void stop() throws Exception {
        // Stops only the server started last; a test that starts twice must stop the first itself.
        if (server != null) server.stop();
    }
}
