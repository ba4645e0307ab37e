/*
 * Loads and writes the plain-text rule file under plugins/AntiShutdown. readConfig sorts each line
 * into global entries, per-world entry arrays or the whitelist option, then wraps them in an
 * anonymous Config. It returns null when the file is absent or any step throws, and createConfig
 * writes a default file for it, so callers read, create on null, and read again.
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
import java.util.Properties;
import java.util.StringTokenizer;

import org.bukkit.Bukkit;
import org.bukkit.World;

public class FileManager {

	public static Config readConfig() {
		try {
			File file = new File("plugins" + File.separator + "AntiShutdown" + File.separator + "config.dat");
			if (!file.exists()) {
				return null;
			}
			final List<String> list = new ArrayList<>();
			final Map<String, String[]> map = new HashMap<>();
			BufferedReader br = new BufferedReader(new FileReader(file));
			String str = "";
			Properties prop = new Properties();
			final boolean whitelistValue;
			boolean whitelist = false;
			while ((str = br.readLine()) != null) {
				// Only truly empty lines and lines starting with # are skipped; a line of spaces
				// still becomes an entry.
				if (str.startsWith("#") || str.isEmpty()) {
					continue;
				}
				// Option lines; only the first act-as-whitelist entry is used
				if (str.toLowerCase().startsWith("\ufffd".toLowerCase())) {
					if (str.toLowerCase().startsWith("\ufffdact-as-whitelist: ".toLowerCase())
							&& !prop.getProperty("whitelist", "").equalsIgnoreCase("done")) {
						// parseBoolean gives true only for the text true in any case, so any other
						// value leaves whitelist mode off.
						whitelist = Boolean.parseBoolean(str.substring("\ufffdact-as-whitelist: ".length()));
						prop.setProperty("whitelist", "done");
					}
					continue;
				}
				// Per-world entries: "world:cmd1 cmd2 ..."
				if (str.contains(":")) {
					int index = str.indexOf(":");
					String world = str.substring(0, index);
					String rest = str.substring(index + 1);
					World w;
					try {
						// Worlds are looked up when the file is read, so a world not loaded yet is
						// reported unknown and its line dropped.
						w = Bukkit.getWorld(world);
					} catch (Throwable t) {
						System.err.println(Main.prefix + " The world '" + world + "' is unknown!");
						continue;
					}
					if (w == null) {
						System.err.println(Main.prefix + " The world '" + world + "' is unknown!");
						continue;
					}

					StringTokenizer toke = new StringTokenizer(rest, " ");
					List<String> strs = new ArrayList<>();
					while (toke.hasMoreTokens()) {
						strs.add(toke.nextToken());
					}
					// Keyed by the world's own name; a later line for the same world replaces the
					// earlier one.
					map.put(w.getName(), strs.toArray(new String[0]));
					continue;
				}
				list.add(str);
			}
			br.close();
			whitelistValue = whitelist;
			final Map<String, String[]> unmodifiableMap = Collections.unmodifiableMap(map);
			return new Config() {

				@Override
				public String[] getAllBlockedCommands() {
					// A new array each call, so callers cannot alter the stored list.
					return list.toArray(new String[0]);
				}

				@Override
				public Map<String, String[]> getBlockedCommandsMap() {
					return unmodifiableMap;
				}

				@Override
				public boolean isWhitelist() {
					return whitelistValue;
				}
			};
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Overwrites the file with defaults even if it exists, creating parent folders first; returns
	 * false on any error.
	 */
	public static boolean createConfig() {
		try {
			File file = new File("plugins" + File.separator + "AntiShutdown" + File.separator + "config.dat");
			if (!file.exists()) {
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				file.createNewFile();
			}

			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			bw.write("# All Commands in this list can only executed with console!");
			bw.newLine();
			bw.write("# You can now disable commands for selected worlds, see that example below.");
			bw.newLine();
			bw.write("# world:stop shutdown op");

			bw.newLine();
			bw.write("# Lines that start with \ufffd are considered to be config options and no blocked commands.");
			bw.newLine();
			// Written in the exact form readConfig looks for, ahead of the default entries stop,
			// shutdown and op.
			bw.write("\ufffdact-as-whitelist: false");
			bw.newLine();
			bw.write("stop");
			bw.newLine();
			bw.write("shutdown");
			bw.newLine();
			bw.write("op");
			bw.newLine();
			bw.close();
			return true;
		} catch (Throwable t) {
			return false;
		}
	}
}
