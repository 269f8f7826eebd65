package com.zenlavia.killrewards.listener;

import com.zenlavia.killrewards.KillRewardsPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Hands each player kill to the reward manager, and drops the head only for a rewarded kill.
 */
public class KillListener implements Listener {

    private final KillRewardsPlugin plugin;

    public KillListener(KillRewardsPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();

        // Deaths without a player killer give no reward and no head.
        if (killer == null) return;

        // handleKill says whether the kill was rewarded; a refused kill drops no head.
        if (plugin.getRewardManager().handleKill(killer, victim)) {
            plugin.getHeadDropManager().dropHead(killer, victim);
        }
    }
}
