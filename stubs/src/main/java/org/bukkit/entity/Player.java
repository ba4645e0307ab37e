// Stand-in for the Bukkit API: a player, who is in a world and receives messages.
package org.bukkit.entity;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    World getWorld();
}
