/*
 * Bukkit plugin that cancels player commands whose text starts with a configured prefix. onEnable
 * loads the config through FileManager, writing and rereading the defaults when none loads, then
 * registers itself as the listener. The active flag gates the handler and is cleared on disable.
 * Each preprocessed command is checked first against the global list, then against the list for
 * the player's current world, and the first match cancels it and tells the player.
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

public class Main extends JavaPlugin implements Listener  {

    /**
     * True only between a successful enable and a disable; the event handler does nothing while it
     * is false.
     */
    private boolean active;
    private Config config;
    public static final String prefix = ChatColor.WHITE+"["+ChatColor.RED+ChatColor.BOLD+"AntiShutdown"+ChatColor.WHITE+"]"+ChatColor.RESET+" ";

    public void onEnable() {
        System.out.println("Starting...");
        Config config = FileManager.readConfig();
        if(config == null) {
            System.out.println("Can't find config. Create new...");
            // If the default file cannot be written, the plugin disables itself before the
            // listener is ever registered.
            if(FileManager.createConfig() == false) {
                System.err.println("Unable to create config!");
                Bukkit.getPluginManager().disablePlugin(this);
                this.active = false;
                return;
            }
            this.config = FileManager.readConfig();
            System.out.println("Config created and loaded!");
            this.active = true;
        } else {
            this.config = config;
            System.out.println("Config loaded!");
            this.active = true;
        }
        getServer().getPluginManager().registerEvents(this, this);
        System.out.println("Plugin started!");
    }

    public void onDisable() {
        System.out.println("Disabling...");
        this.active = false;
        this.config = null;
        System.out.println("Disabled!");
    }

	/**
	 * The plugin handles no commands of its own; returning false lets Bukkit show the command's
	 * usage message.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,  String[] args) {
		return false;
	}
	
	@EventHandler
	public void onCommand(PlayerCommandPreprocessEvent event) {
		if(this.active) {
            Player player = event.getPlayer();
            // Drops the first character, taken as the leading slash, and lowercases the rest, so
            // '/Stop Now' becomes 'stop now'.
            String cmd = event.getMessage().substring("/".length()).toLowerCase();
            String plainCmd = stripNamespace(cmd);
            {
                String[] blocked = this.config.getAllBlockedCommands();
                for(String blockCmd : blocked) {
                    // Matches by prefix on both the full text and the namespace-stripped text, so
                    // the prefix 'stop' catches 'stop', 'stop now' and 'minecraft:stop'.
                    if(cmd.toLowerCase().startsWith(blockCmd.toLowerCase()) || plainCmd.startsWith(blockCmd.toLowerCase())) {
                        player.sendMessage(ChatColor.RED+"Du darfst diesen Befehl nicht ausführen!");
                        event.setCancelled(true);
                        return;
                    }
                }
            }
            {
                Map<String,String[]> map = this.config.getBlockedCommandsMap();
                // No entry for the player's world means only the global list applies.
                String[] blocked = map.get(player.getWorld().getName());
                if(blocked == null) return;
                for(String blockCmd : blocked) {
                    if(cmd.toLowerCase().startsWith(blockCmd.toLowerCase()) || plainCmd.startsWith(blockCmd.toLowerCase())) {
                        player.sendMessage(ChatColor.RED+"Du darfst diesen Befehl hier nicht ausführen!");
                        event.setCancelled(true);
                        return;
                    }
                }
            }
		}
	}

	/**
	 * Removes a namespace from the command label only. The label ends at the first space, and
	 * everything after its last colon is kept together with the arguments, so 'bukkit:stop now'
	 * gives 'stop now', while 'say a:b' is returned unchanged.
	 */
	private static String stripNamespace(String cmd) {
		int space = cmd.indexOf(' ');
		String label = space < 0 ? cmd : cmd.substring(0, space);
		int colon = label.lastIndexOf(':');
		return colon < 0 ? cmd : cmd.substring(colon + 1);
	}

}
