/*
 * Read-only view of the command prefixes blocked globally and per world.
 */
package net.ixririx.antishutdown;

import java.util.Map;

public interface Config {
    String[] getAllBlockedCommands();

    Map<String,String[]> getBlockedCommandsMap();
}
