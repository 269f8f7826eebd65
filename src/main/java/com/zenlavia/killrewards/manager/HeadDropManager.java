/*
 * Drops a victim's player head at their location when PLAYER-HEAD-DROPS.ENABLED is true and a
 * percentage roll passes. The head's name and lore come from config, with %player% replaced by the
 * victim's name and %killer% by the killer's, and & color codes translated by color.
 */
package com.zenlavia.killrewards.manager;

import com.zenlavia.killrewards.KillRewardsPlugin;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class HeadDropManager {

    private final KillRewardsPlugin plugin;

    public HeadDropManager(KillRewardsPlugin plugin) {
        this.plugin = plugin;
    }

    @SuppressWarnings("deprecation")
    public void dropHead(Player killer, Player victim) {

        FileConfiguration config = plugin.getConfig();

        if (!config.getBoolean("PLAYER-HEAD-DROPS.ENABLED", false)) {
            return;
        }

        double chance = config.getDouble("PLAYER-HEAD-DROPS.DROP-CHANCE", 100);

        // DROP-CHANCE is a percentage. At 100 or more no roll is made; otherwise nextDouble(100)
        // gives a value from 0 up to but not including 100, and the head drops only when that
        // value is below chance. With 25, rolls under 25 drop; with 0 or less, the head never
        // drops.
        if (chance < 100) {

            double random = ThreadLocalRandom.current().nextDouble(100);

            if (random >= chance) {
                return;
            }
        }

        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();

        // If no meta is returned, the head still drops, just without an owner, name or lore.
        if (meta != null) {

            meta.setOwningPlayer(victim);

            String name = config.getString("PLAYER-HEAD-DROPS.NAME", "&c%player%'s Head");

            name = name.replace("%player%", victim.getName());
            name = name.replace("%killer%", killer.getName());

            meta.setDisplayName(color(name));

            List<String> lore = config.getStringList("PLAYER-HEAD-DROPS.LORE");

            if (!lore.isEmpty()) {

                meta.setLore(
                        lore.stream()
                                .map(line -> color(line
                                        .replace("%player%", victim.getName())
                                        .replace("%killer%", killer.getName())))
                                .toList()
                );
            }

            head.setItemMeta(meta);
        }

        victim.getWorld().dropItemNaturally(victim.getLocation(), head);
    }

    private String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
