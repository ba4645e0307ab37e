/*
 * Reads and writes the plugin's plain-text block list at plugins/AntiShutdown/config.dat, relative
 * to the server's working directory. readConfig parses it into a Config: every line without a
 * colon goes into the global list, and each 'world:...' line adds that world's space-separated
 * prefixes to the map. createConfig writes the default list and replaces any existing content.
 * Both methods report failure through their return value, null or false, rather than by throwing,
 * so callers must check it.
 */
package net.ixririx.antishutdown;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.bukkit.Bukkit;
import org.bukkit.World;

public class FileManager {
    /**
     * Returns null when the file is absent or when anything thrown while reading is caught below;
     * a world line counts only if Bukkit.getWorld finds that world at the moment this runs.
     */
    public static Config readConfig() {
        try {
            File file = new File("plugins" + File.separator + "AntiShutdown" + File.separator + "config.dat");
            if (!file.exists()) return null;
            List<String> list = new ArrayList<>();
            Map<String, String[]> map = new HashMap<>();
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line = "";
            while ((line = br.readLine()) != null) {
                // Lines starting with '#' are comments; a blank line is skipped, as an empty prefix
                // would match every command.
                if (line.startsWith("#") || line.isEmpty()) continue;
                if (line.contains(":")) {
                    // Splits at the first colon, so 'world:stop op' gives world 'world' and target
                    // 'stop op'.
                    int i = line.indexOf(":");
                    String world = line.substring(0, i);
                    String target = line.substring(i + 1);
                    World w;
                    try {
                        // A lookup that throws and a lookup that returns null are both reported,
                        // and the line is skipped.
                        w = Bukkit.getWorld(world);
                    } catch (Throwable th) {
                        System.err.println(Main.prefix + " The world '" + world + "' is unknown!");
                        continue;
                    }
                    if (w == null) {
                        System.err.println(Main.prefix + " The world '" + world + "' is unknown!");
                        continue;
                    } else {
                        // Runs of spaces yield no empty tokens, so ' stop  op' gives the two
                        // prefixes stop and op.
                        StringTokenizer tk = new StringTokenizer(target, " ");
                        List<String> command = new ArrayList<>();
                        while (tk.hasMoreTokens()) {
                            command.add(tk.nextToken());
                        }
                        // Keyed by the name Bukkit reports for the world; a second line for the
                        // same world replaces the earlier entry rather than merging with it.
                        map.put(w.getName(), command.toArray(new String[0]));
                        continue;
                    }
                } else {
                    list.add(line);
                    continue;
                }
            }
            br.close();
            final Map<String, String[]> readOnlyMap = Collections.unmodifiableMap(map);
            // getAllBlockedCommands copies the list into a new array on each call, while the map
            // is shared behind an unmodifiable view, so neither the list nor the map can be
            // changed through this Config.
            return new Config() {
                @Override
                public String[] getAllBlockedCommands() {
                    return list.toArray(new String[0]);
                }

                @Override
                public Map<String, String[]> getBlockedCommandsMap() {
                    return readOnlyMap;
                }
            };
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Writes three comment lines and the defaults stop, shutdown and op. FileWriter truncates, so
     * an existing file is replaced. Returns false if any step throws, including creating the
     * directories or the file.
     */
    public static boolean createConfig() {
        try {
            File file = new File("plugins" + File.separator + "AntiShutdown" + File.separator + "config.dat");
            if (!file.exists()) {
                if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                file.createNewFile();
            }
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            bw.write("# All Commands in this list can only executed with console!");
            bw.newLine();
            bw.write("# You can now disable commands for selected worlds, see that example below.");
            bw.newLine();
            bw.write("# world:stop shutdown op");
            bw.newLine();
            bw.write("stop");
            bw.newLine();
            bw.write("shutdown");
            bw.newLine();
            bw.write("op");
            bw.newLine();
            bw.close();
            return true;
        } catch (Throwable th) {
            return false;
        }
    }
}
