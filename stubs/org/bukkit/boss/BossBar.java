// Stand-in for the Bukkit API.
package org.bukkit.boss;

import java.util.List;
import org.bukkit.entity.Player;

public interface BossBar {

    void addPlayer(Player player);

    void removeAll();

    String getTitle();

    BarColor getColor();

    List<Player> getPlayers();
}
