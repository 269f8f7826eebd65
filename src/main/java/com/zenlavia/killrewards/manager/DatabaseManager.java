/*
 * Stores a kill count and last-kill time for each killer and victim pair, in either MySQL or a
 * local SQLite file chosen by USE-MYSQL. The constructor opens one connection and creates the
 * table. Every other method first checks that connection, so if connecting failed, reads return an
 * empty map or null and writes do nothing. loadKills reads all rows into a map keyed by killer
 * then victim, and getKillData reads a single pair. Saves and deletes go through
 * FoliaSchedulerUtil.runAsync, and the methods touching the connection are synchronized on this
 * instance so they use it one at a time.
 */
package com.zenlavia.killrewards.manager;

import com.zenlavia.killrewards.KillRewardsPlugin;
import com.zenlavia.killrewards.util.FoliaSchedulerUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DatabaseManager {

    private final KillRewardsPlugin plugin;
    /**
     * The one connection for all queries; stays null if connect failed.
     */
    private Connection connection;

    private boolean mysql;
    /**
     * Table name used by reads and deletes: the configured prefix plus kill_limits under MySQL,
     * plain kill_limits under SQLite.
     */
    private String table;

    public DatabaseManager(KillRewardsPlugin plugin) {
        this.plugin = plugin;
        // connect must run first, because createTables relies on the connection, mysql and table
        // that it sets.
        connect();
        createTables();
    }

    private void connect() {

        mysql = plugin.getConfig().getBoolean("USE-MYSQL", false);

        try {

            if (mysql) {

                String host = plugin.getConfig().getString("MYSQL.HOST", "localhost");
                int port = plugin.getConfig().getInt("MYSQL.PORT", 3306);
                String database = plugin.getConfig().getString("MYSQL.DATABASE", "killrewards");
                String username = plugin.getConfig().getString("MYSQL.USERNAME", "root");
                String password = plugin.getConfig().getString("MYSQL.PASSWORD", "password");

                // With the default prefix this gives killrewards_kill_limits.
                table = plugin.getConfig().getString("MYSQL.TABLE-PREFIX", "killrewards_") + "kill_limits";

                String url = "jdbc:mysql://" + host + ":" + port + "/" + database +
                        "?useSSL=false&autoReconnect=true&characterEncoding=utf8";

                connection = DriverManager.getConnection(url, username, password);

                plugin.getLogger().info("Connected to MySQL database.");

            } else {

                File dbFile = new File(plugin.getDataFolder(), "killrewards.db");

                // The data folder is created first so the SQLite file can be opened inside it on a
                // first run.
                plugin.getDataFolder().mkdirs();

                table = "kill_limits";

                connection = DriverManager.getConnection(
                        "jdbc:sqlite:" + dbFile.getAbsolutePath()
                );

                plugin.getLogger().info("Connected to SQLite database.");
            }

        } catch (SQLException e) {
            // On failure connection stays null, which every other method checks; the error is
            // logged, not rethrown.
            plugin.getLogger().severe("Could not connect to database.");
            e.printStackTrace();
        }
    }

    private synchronized void createTables() {

        if (connection == null) return;

        String sql;

        // MySQL gets the prefixed name and VARCHAR(36), the length of a UUID string; SQLite uses
        // the fixed kill_limits name. Both key on the killer and victim pair, which the upserts in
        // saveKill rely on.
        if (mysql) {

            sql = """
                    CREATE TABLE IF NOT EXISTS %s (
                        killer_uuid VARCHAR(36) NOT NULL,
                        victim_uuid VARCHAR(36) NOT NULL,
                        kills INT NOT NULL,
                        last_kill BIGINT NOT NULL,
                        PRIMARY KEY (killer_uuid, victim_uuid)
                    );
                    """.formatted(table);

        } else {

            sql = """
                    CREATE TABLE IF NOT EXISTS kill_limits (
                        killer_uuid TEXT NOT NULL,
                        victim_uuid TEXT NOT NULL,
                        kills INTEGER NOT NULL,
                        last_kill BIGINT NOT NULL,
                        PRIMARY KEY (killer_uuid, victim_uuid)
                    );
                    """;
        }

        try (Statement statement = connection.createStatement()) {
            statement.executeUpdate(sql);
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not create database tables.");
            e.printStackTrace();
        }
    }

    /**
     * Rows are grouped under their killer via computeIfAbsent, which creates the inner map on that
     * killer's first row. Any exception, including a stored value that UUID.fromString rejects,
     * ends the loop, and the rows read so far are returned.
     */
    public synchronized Map<UUID, Map<UUID, RewardManager.KillData>> loadKills() {

        Map<UUID, Map<UUID, RewardManager.KillData>> data = new HashMap<>();

        if (connection == null) return data;

        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT killer_uuid, victim_uuid, kills, last_kill FROM " + table
        )) {

            ResultSet resultSet = statement.executeQuery();

            while (resultSet.next()) {

                UUID killer = UUID.fromString(resultSet.getString("killer_uuid"));
                UUID victim = UUID.fromString(resultSet.getString("victim_uuid"));

                int kills = resultSet.getInt("kills");
                long lastKill = resultSet.getLong("last_kill");

                data.computeIfAbsent(killer, k -> new HashMap<>())
                        .put(victim, new RewardManager.KillData(kills, lastKill));
            }

        } catch (Exception e) {
            plugin.getLogger().severe("Could not load kill data.");
            e.printStackTrace();
        }

        return data;
    }

    // Thread-safe getKillData method
    public synchronized RewardManager.KillData getKillData(UUID killer, UUID victim) {
        // null means no connection, no row for the pair, or a failed query.
        if (connection == null) return null;

        String sql = "SELECT kills, last_kill FROM " + table + " WHERE killer_uuid = ? AND victim_uuid = ?";

        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, killer.toString());
            statement.setString(2, victim.toString());
            ResultSet resultSet = statement.executeQuery();

            if (resultSet.next()) {
                return new RewardManager.KillData(
                        resultSet.getInt("kills"),
                        resultSet.getLong("last_kill")
                );
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not get kill data.");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Arguments are captured now, and the upsert runs whenever runAsync executes it; the caller
     * gets no result, and failures are only logged inside saveKill.
     */
    public void saveKillAsync(UUID killer, UUID victim, int kills, long lastKill) {

        FoliaSchedulerUtil.runAsync(
                plugin,
                () -> saveKill(killer, victim, kills, lastKill)
        );
    }

    private synchronized void saveKill(UUID killer, UUID victim, int kills, long lastKill) {

        if (connection == null) return;

        String sql;

        // Both statements insert a new pair or replace the count and time of an existing one
        // rather than adding to them: a row of 3 kills saved again with 4 becomes 4.
        if (mysql) {

            sql = """
                    INSERT INTO %s (killer_uuid, victim_uuid, kills, last_kill)
                    VALUES (?, ?, ?, ?)
                    ON DUPLICATE KEY UPDATE kills = VALUES(kills), last_kill = VALUES(last_kill)
                    """.formatted(table);

        } else {

            sql = """
                    INSERT INTO kill_limits (killer_uuid, victim_uuid, kills, last_kill)
                    VALUES (?, ?, ?, ?)
                    ON CONFLICT(killer_uuid, victim_uuid)
                    DO UPDATE SET kills = excluded.kills, last_kill = excluded.last_kill
                    """;
        }

        try (PreparedStatement statement = connection.prepareStatement(sql)) {

            statement.setString(1, killer.toString());
            statement.setString(2, victim.toString());
            statement.setInt(3, kills);
            statement.setLong(4, lastKill);

            statement.executeUpdate();

        } catch (SQLException e) {
            plugin.getLogger().severe("Could not save kill data.");
            e.printStackTrace();
        }
    }

    /**
     * Like saveKillAsync, the delete is queued through runAsync with the pair captured now.
     */
    public void deletePairAsync(UUID killer, UUID victim) {

        FoliaSchedulerUtil.runAsync(
                plugin,
                () -> deletePair(killer, victim)
        );
    }

    private synchronized void deletePair(UUID killer, UUID victim) {

        if (connection == null) return;

        // Removes only the single row for this pair; deleting a pair that has no row changes
        // nothing.
        try (PreparedStatement statement = connection.prepareStatement(
                "DELETE FROM " + table + " WHERE killer_uuid = ? AND victim_uuid = ?"
        )) {

            statement.setString(1, killer.toString());
            statement.setString(2, victim.toString());
            statement.executeUpdate();

        } catch (SQLException e) {
            plugin.getLogger().severe("Could not delete expired kill pair.");
            e.printStackTrace();
        }
    }

    public synchronized boolean isMysql() {
        return mysql;
    }

    public synchronized void close() {
        try {
            // isClosed is checked so that calling close on an already closed connection skips the
            // second close.
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
