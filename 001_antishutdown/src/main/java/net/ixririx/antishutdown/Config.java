/*
 * Read-only access to global and per-world command rules and their mode.
 */
package net.ixririx.antishutdown;

import java.util.Map;

public interface Config {
	public String[] getAllBlockedCommands();

	public Map<String, String[]> getBlockedCommandsMap();
	
	public boolean isWhitelist();
}
