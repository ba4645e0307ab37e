// Stand-in for the Bukkit API: a command, only named in JavaPlugin.onCommand.
package org.bukkit.command;

public abstract class Command {
}
