package net.ixririx.antishutdown;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.Host;

/** Each part's jar, started on the stand-in server in the folder target/server. */
class AntiShutdownTest {
    /**
     * The message sent to the player, followed by the start of Host's record line. A match
     * therefore proves that the message came right before that line was reported cancelled.
     */
    static final String NOT = "\u00a7cDu darfst diesen Befehl nicht ausführen!\ncancelled: ";
    static final String NOT_HERE = "\u00a7cDu darfst diesen Befehl hier nicht ausführen!\ncancelled: ";
    static final String PREFIX = "\u00a7f[\u00a7c\u00a7lAntiShutdown\u00a7f]\u00a7r ";
    /**
     * This is a relative path, so it resolves against the working directory, the server folder.
     */
    static final Path CONFIG = Path.of("plugins", "AntiShutdown", "config.dat");
    static String out, err;

    @BeforeEach
    void emptyServerFolder() throws Exception {
        // Files.walk throws on a missing start path, so the first run must skip it.
        if (!Files.exists(Path.of("plugins"))) return;
        try (Stream<Path> files = Files.walk(Path.of("plugins"))) {
            // A path sorts before the paths below it, so reverse order deletes each folder's
            // contents before the folder itself.
            files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        }
    }

    static void config(String... lines) throws Exception {
        Files.createDirectories(CONFIG.getParent());
        Files.write(CONFIG, List.of(lines));
    }

    static File jar(String part) {
        // For part "001" this gives <root>/001_antishutdown/target/antishutdown-001.jar.
        return new File(System.getProperty("root"), part + "_antishutdown/target/antishutdown-" + part + ".jar");
    }

    /** Starts the part as the README does, with worlds world and world_nether, and types the lines. */
    static void start(String part, String... lines) throws Throwable {
        // There is no trailing newline, but readLine still returns the last line. Host then hits
        // end of input and disables the plug-in.
        System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes(UTF_8)));
        capture(() -> Host.main(new String[] {jar(part).getPath(), "world", "world_nether"}));
    }

    static void capture(Executable run) throws Throwable {
        ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
        PrintStream oldOut = System.out, oldErr = System.err;
        // The streams are restored in finally, so a failing run does not leave later tests writing
        // into these buffers.
        System.setOut(new PrintStream(o, true, UTF_8));
        System.setErr(new PrintStream(e, true, UTF_8));
        try {
            run.execute();
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        // 001 writes its umlaut as U+FFFD
        out = o.toString(UTF_8).replace('\ufffd', 'ü');
        err = e.toString(UTF_8);
    }

    static void assertPassed(String... lines) {
        // The trailing newline makes the match end at the end of the record line. Passing out as
        // the message shows the full output on failure.
        for (String line : lines) assertTrue(out.contains("passed: " + line + "\n"), out);
    }

    @ParameterizedTest
    @ValueSource(strings = {"001", "002"})
    void firstStartWritesAndUsesTheDefaults(String part) throws Throwable {
        start(part, "world /stop", "world /shutdown now", "world /op me", "world /help");
        assertTrue(out.contains("Config created and loaded!\nPlugin started!\n"), out);
        assertTrue(out.contains(NOT + "world /stop\n") && out.contains(NOT + "world /shutdown now\n")
                && out.contains(NOT + "world /op me\n"), out);
        assertPassed("world /help");
        // Only part 001's generated config holds this option line. For 002 it must be absent.
        assertEquals(part.equals("001"), Files.readAllLines(CONFIG).contains("\ufffdact-as-whitelist: false"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"001", "002"})
    void existingConfigIsUsedAndUnknownWorldsSkipped(String part) throws Throwable {
        // The "# spawn" and empty lines block nothing, since /spawn passes below. "world_nether:tp
        // kill" blocks both commands there only. "nowhere" is not a loaded world.
        config("# spawn", "gamemode", "", "world_nether:tp kill", "nowhere:help");
        start(part, "world /gamemode creative", "world_nether /kill", "world /kill", "world /spawn", "world /help");
        assertTrue(out.contains("Config loaded!\nPlugin started!\n"), out);
        assertTrue(out.contains(NOT + "world /gamemode creative\n"), out);
        assertTrue(out.contains(NOT_HERE + "world_nether /kill\n"), out);
        assertPassed("world /kill", "world /spawn", "world /help");
        // err must equal this exactly, so the warning is the only stderr output. PREFIX already
        // ends in a space, hence the double space.
        assertEquals(PREFIX + " The world 'nowhere' is unknown!\n", err);
    }

    @ParameterizedTest
    @ValueSource(strings = {"001", "002"})
    void listedCommandIsCancelledInEveryWorld(String part) throws Throwable {
        // With no config, the default list applies. Case and a "minecraft:" prefix are ignored,
        // and arguments are not matched: "a:stop" after /say passes.
        start(part, "world_nether /STOP", "world /minecraft:stop now", "world /help", "world /say a:stop");
        assertTrue(out.contains(NOT + "world_nether /STOP\n") && out.contains(NOT + "world /minecraft:stop now\n"), out);
        assertPassed("world /help", "world /say a:stop");
    }

    @ParameterizedTest
    @ValueSource(strings = {"001", "002"})
    void worldLineCancelsOnlyInThatWorld(String part) throws Throwable {
        config("stop", "world_nether:gamemode");
        // The bare "stop" line cancels in every world with NOT. The nether line cancels gamemode
        // only there.
        start(part, "world_nether /gamemode creative", "world /gamemode creative", "world_nether /help", "world_nether /stop");
        assertTrue(out.contains(NOT_HERE + "world_nether /gamemode creative\n"), out);
        assertTrue(out.contains(NOT + "world_nether /stop\n"), out);
        assertPassed("world /gamemode creative", "world_nether /help");
    }

    @Test
    void whitelistLetsOnlyListedCommandsPass() throws Throwable {
        // only the first option line counts
        config("\ufffdact-as-whitelist: true", "\ufffdact-as-whitelist: false", "help", "world_nether:gamemode");
        start("001", "world /help", "world_nether /gamemode creative", "world /gamemode creative", "world_nether /stop");
        assertPassed("world /help", "world_nether /gamemode creative");
        // In whitelist mode, anything not listed for that world is cancelled with the per-world
        // message.
        assertTrue(out.contains(NOT_HERE + "world /gamemode creative\n") && out.contains(NOT_HERE + "world_nether /stop\n"), out);
    }

    @ParameterizedTest
    @ValueSource(strings = {"001", "002"})
    void disabledPluginFiltersNothing(String part) throws Throwable {
        // Host.main is bypassed, so out holds only the plug-in's output and the printed boolean.
        capture(() -> {
            Server server = new Server(List.of("world"));
            JavaPlugin plugin = Host.enable(server, jar(part));
            server.getPluginManager().disablePlugin(plugin);
            System.out.println(Host.type(server.getWorld("world"), "/stop"));
        });
        // Disabling removed the handlers, so the event stays uncancelled and false is printed.
        assertTrue(out.endsWith("Disabled!\nfalse\n"), out);
    }

    @ParameterizedTest
    @ValueSource(strings = {"001", "002"})
    void configThatCannotBeCreatedDisablesThePlugin(String part) throws Throwable {
        Files.createDirectories(Path.of("plugins"));
        // A plain file where the config folder belongs makes creating config.dat fail.
        Files.createFile(Path.of("plugins", "AntiShutdown"));
        start(part, "world /stop");
        assertEquals("Unable to create config!\n", err);
        // The plug-in disables itself during enable, so /stop is no longer filtered.
        assertTrue(out.contains("Disabling...\nDisabled!\npassed: world /stop\n"), out);
    }
}
