// Stand-in for the Bukkit server: the worlds it has loaded and its plugin manager.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.PluginManager;

public class Server {
    private final Map<String, World> worlds = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();

    public Server(List<String> worldNames) {
        for (String name : worldNames) worlds.put(name, new World(name));
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
