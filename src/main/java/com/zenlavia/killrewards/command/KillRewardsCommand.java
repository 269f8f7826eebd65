package com.zenlavia.killrewards.command;

import com.zenlavia.killrewards.KillRewardsPlugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /killrewards multiplier on [seconds], /killrewards multiplier off and /killrewards reload.
 */
public class KillRewardsCommand implements CommandExecutor {

    private final KillRewardsPlugin plugin;

    public KillRewardsCommand(KillRewardsPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            // Reads the file again, fills in removed keys, then rebuilds the reward lists from it.
            plugin.reloadConfig();
            plugin.getConfigManager().load();
            plugin.getRewardManager().reload();
            sender.sendMessage("§aKillRewards reloaded.");
            return true;
        }

        // Only two or three arguments reach here: off needs exactly two, and on takes an optional
        // third for the seconds.
        if (args.length >= 2 && args.length <= 3 && args[0].equalsIgnoreCase("multiplier")) {

            if (args[1].equalsIgnoreCase("off") && args.length == 2) {
                plugin.getRushModeManager().disableRushMode();
                return true;
            }

            if (args[1].equalsIgnoreCase("on")) {
                // No seconds means 0, which runs until turned off.
                try {
                    // A negative number parses and is passed on as it is; only text that is not a
                    // long gives the usage line.
                    long seconds = args.length == 3 ? Long.parseLong(args[2]) : 0;
                    plugin.getRushModeManager().enableRushMode(seconds);
                    return true;
                } catch (NumberFormatException e) {
                    // Falls through to the usage line.
                }
            }
        }

        // Always true, so Bukkit never adds the usage from plugin.yml; the label shows whichever
        // alias was typed.
        sender.sendMessage("§cUsage: /" + label + " <multiplier <on [seconds]|off>|reload>");
        return true;
    }
}
