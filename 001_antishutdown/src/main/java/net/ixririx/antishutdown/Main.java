/*
 * Plugin that loads the rule file on enable and screens every player command before it runs. In
 * blacklist mode a command matching a global or current-world entry is cancelled with a message;
 * in whitelist mode it is cancelled unless it matches one. Matching is case-insensitive prefix
 * matching after the slash and any namespace.
 */
package net.ixririx.antishutdown;

import java.util.Map;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	/**
	 * Set only on the success paths of onEnable and cleared in onDisable; the listener checks it
	 * before using config.
	 */
	private boolean active;

	private Config config;

	public static final String prefix = ChatColor.WHITE + "[" + ChatColor.RED + ChatColor.BOLD + "AntiShutdown" + ChatColor.WHITE + "]" + ChatColor.RESET + " ";

	@Override
	public void onEnable() {
		System.out.println("Starting...");
		Config cfg = FileManager.readConfig();
		if (cfg == null) {
			System.out.println("Can't find config. Create new...");
			if (!FileManager.createConfig()) {
				System.err.println("Unable to create config!");
				Bukkit.getPluginManager().disablePlugin(this);
				active = false;
				return;
			}
			config = FileManager.readConfig();
			System.out.println("Config created and loaded!");
			active = true;
		} else {
			config = cfg;
			System.out.println("Config loaded!");
			active = true;
		}

		// Reached only on success paths, so a failed create registers no listener.
		getServer().getPluginManager().registerEvents(this, this);
		System.out.println("Plugin started!");
	}

	@Override
	public void onDisable() {
		System.out.println("Disabling...");
		active = false;
		config = null;
		System.out.println("Disabled!");
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		return false;
	}

	@EventHandler
	public void onCommand(PlayerCommandPreprocessEvent event) {
		if (!active) {
			return;
		}
		Player p = event.getPlayer();
		// Drops the leading slash and lowercases; /Stop now becomes stop now.
		String cmd = event.getMessage().substring("/".length()).toLowerCase();
		int space = cmd.indexOf(' ');
		int colon = cmd.indexOf(':');
		// Only a colon before the first space counts: minecraft:stop now becomes stop now, but say
		// a:b stays.
		if (colon >= 0 && (space < 0 || colon < space)) {
			// Strip a namespace such as "minecraft:" from the command label
			cmd = cmd.substring(colon + 1);
		}
		String[] blocked = config.getAllBlockedCommands();
		boolean blockedByGlobal = false;
		boolean blockedByWorld = false;
		// In whitelist mode this only records a global match, which later lets the command
		// through; in blacklist mode the loop is empty.
		for (String str : (config.isWhitelist() ? blocked : new String[0])) {
			if (cmd.toLowerCase().startsWith(str.toLowerCase())) {
				blockedByGlobal = true;
				break;
			}
		}
		// Blacklist mode: the first prefix match cancels, so entry stop also catches stop now.
		for (String str : (config.isWhitelist() ? new String[0] : blocked)) {
			if (cmd.toLowerCase().startsWith(str.toLowerCase())) {
				p.sendMessage(ChatColor.RED + "Du darfst diesen Befehl nicht ausf\ufffdhren!");
				event.setCancelled(true);
				return;
			}
		}
		Map<String, String[]> map = config.getBlockedCommandsMap();
		String[] array = map.get(p.getWorld().getName());
		// No entries for this world ends blacklist mode; whitelist mode still needs the final
		// check.
		if (array == null) {
			if (!config.isWhitelist()) {
				return;
			}
			array = new String[0];
		}
		for (String str : (config.isWhitelist() ? array : new String[0])) {
			if (cmd.toLowerCase().startsWith(str.toLowerCase())) {
				blockedByWorld = true;
				break;
			}
		}
		for (String str : (config.isWhitelist() ? new String[0] : array)) {
			if (cmd.toLowerCase().startsWith(str.toLowerCase())) {
				p.sendMessage(ChatColor.RED + "Du darfst diesen Befehl hier nicht ausf\ufffdhren!");
				event.setCancelled(true);
				return;
			}
		}
		// Whitelist mode: matching neither list cancels the command.
		if (config.isWhitelist() && !blockedByGlobal && !blockedByWorld) {
			p.sendMessage(ChatColor.RED + "Du darfst diesen Befehl hier nicht ausf\ufffdhren!");
			event.setCancelled(true);
			return;
		}
	}
}
