/*
 * Runs the kill counts against a real MySQL or MariaDB server. It checks that the count is written
 * to the prefixed table and that the cap still holds after a restart. It checks that a count
 * edited in the table is what the next kill reads. It also checks that a kill is still rewarded,
 * from memory, when nothing listens on the port.
 */
package com.zenlavia.killrewards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/**
 * Needs the MySQL/MariaDB server on 127.0.0.1:3306 with user root, an empty password and database test.
 */
class MySqlTest extends ServerTest {

    private static final String URL = "jdbc:mysql://127.0.0.1:3306/test";
    /**
     * TABLE-PREFIX kr_test_ from mysql(...) followed by kill_limits.
     */
    private static final String TABLE = "kr_test_kill_limits";

    /**
     * The port is a parameter so that one test can point the plugin at a port where nothing
     * listens.
     */
    private static String[] mysql(int port) {
        return new String[] {"USE-MYSQL: true", "MYSQL: {HOST: 127.0.0.1, PORT: " + port
                + ", DATABASE: test, USERNAME: root, PASSWORD: '', TABLE-PREFIX: kr_test_}"};
    }

    @BeforeEach
    void dropTable() throws SQLException {
        try (Connection connection = DriverManager.getConnection(URL, "root", "")) {
            connection.createStatement().executeUpdate("DROP TABLE IF EXISTS " + TABLE);
        }
    }

    private StandInServer startAndKill(int port, int kills) throws Exception {
        StandInServer server = start(mysql(port));
        for (int kill = 1; kill <= kills; kill++) {
            server.kill(server.join("Alice", "127.0.0.2", "world"), server.join("Bob", "127.0.0.3", "world"));
        }
        return server;
    }

    @Test
    void killsAreStoredInTheTableAndTheCapHoldsAfterARestart() throws Exception {
        startAndKill(3306, 5).stop();

        try (Connection connection = DriverManager.getConnection(URL, "root", "");
             ResultSet stored = connection.createStatement().executeQuery("SELECT kills FROM " + TABLE)) {
            // Alice and Bob are the only pair, so there is one row, holding 5.
            assertTrue(stored.next());
            assertEquals(5, stored.getInt("kills"));
        }
        // The new server reads the stored 5, so its first kill is refused and runs no command.
        assertTrue(startAndKill(3306, 1).commands.isEmpty());
    }

    @Test
    void aCountChangedByHandIsTheOneTheNextKillStartsFrom() throws Exception {
        StandInServer server = startAndKill(3306, 1);

        try (Connection connection = DriverManager.getConnection(URL, "root", "");
             PreparedStatement update = connection.prepareStatement("UPDATE " + TABLE + " SET kills = ?")) {
            update.setInt(1, 5);
            // Exactly one row exists, the Alice and Bob pair after one kill.
            assertEquals(1, update.executeUpdate());
        }
        server.kill(server.player("Alice"), server.player("Bob"));

        // Only the first kill was rewarded: the second read the hand-set 5 from the table instead
        // of using the 1 it had counted.
        assertEquals(1, server.commands.size());
    }

    @Test
    void withNoServerListeningTheKillIsRewardedFromMemory() throws Exception {
        List<String> logged = new CopyOnWriteArrayList<>();
        // Collects every message logged under the KillRewards logger name, so the failed
        // connection can be seen.
        Logger.getLogger("KillRewards").addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });

        // Port 1 has no server listening, so connecting fails.
        StandInServer server = startAndKill(1, 1);

        assertTrue(logged.contains("Could not connect to database."), logged::toString);
        // The kill is still rewarded with the default command although no database is reachable.
        assertEquals(List.of("shardmanager add Alice 5"), server.commands);
    }
}
