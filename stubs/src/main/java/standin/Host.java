// Stand-in for a Bukkit server's start, since no Minecraft server runs here:
//   java -jar bukkit-stand-in.jar <plug-in jar> [world ...]
// loads the worlds (world when none), enables the jar's plug-in, then reads lines
// "<world> <chat line>", each one player in that world typing it, and at the end disables it.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Host {
    public static void main(String[] args) throws Exception {
        List<String> worlds = args.length > 1 ? Arrays.asList(args).subList(1, args.length) : List.of("world");
        JavaPlugin plugin = enable(new Server(worlds), new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            int space = line.indexOf(' ');
            World world = Bukkit.getWorld(line.substring(0, Math.max(space, 0)));
            if (world == null) {
                System.err.println("not a loaded world: " + line);
                continue;
            }
            System.out.println((type(world, line.substring(space + 1)) ? "cancelled: " : "passed: ") + line);
        }
        Bukkit.getPluginManager().disablePlugin(plugin);
    }

    /** Loads the main class that the jar's plugin.yml names and enables it on the server. */
    public static JavaPlugin enable(Server server, File jar) throws Exception {
        Bukkit.setServer(server);
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Host.class.getClassLoader());
        // plugin.yml is read as Java properties here, not as YAML like Bukkit does, so only a flat
        // "main: class" line is understood.
        Properties yml = new Properties();
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yml.load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(yml.getProperty("main")).getDeclaredConstructor().newInstance();
        server.getPluginManager().enablePlugin(plugin);
        return plugin;
    }

    /** A player in the world types the line; prints what the player is sent, returns whether it was cancelled. */
    public static boolean type(World world, String line) {
        Player player = new Player() {
            public World getWorld() {
                return world;
            }

            public void sendMessage(String message) {
                System.out.println(message);
            }
        };
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, line);
        Bukkit.getPluginManager().callEvent(event);
        return event.isCancelled();
    }
}
