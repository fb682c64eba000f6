/*
 * Base class for the server tests. start(data) writes the world into a per-test temporary folder
 * with ExampleWorld.write and starts the server with FrontiersMod, redirecting System.out into a
 * buffer. run() feeds console lines and returns only what they printed. restart() and reload()
 * stop and restart on the same folder, so the server reads back what it saved itself, and loaded()
 * and users() turn FrontiersManager state into values the tests compare. start must come before
 * any run, and the @AfterEach step stops the server and restores the console stream.
 */
package games.alejandrocoria.mapfrontiers;

import static org.junit.jupiter.api.Assertions.assertTrue;

import games.alejandrocoria.mapfrontiers.common.FrontierData;
import games.alejandrocoria.mapfrontiers.common.FrontiersManager;
import games.alejandrocoria.mapfrontiers.common.settings.SettingsUserShared;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the mod as the host console does: a world data file written first, the server started with
 * the mod class, then console lines; what they print is read back.
 */
abstract class ServerTest {
    /**
     * JUnit supplies a fresh folder for each test, so no world file carries over between tests.
     */
    @TempDir
    Path world;
    MinecraftServer server;
    private final PrintStream console = System.out;
    /**
     * One buffer serves the whole test, across restarts, since start() wraps it anew each time.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    void start(CompoundTag data) throws Exception {
        ExampleWorld.write(world.toFile(), data);
        start();
    }

    void start() throws Exception {
        // Auto-flush sends every printed line into the buffer at once, and UTF-8 matches the
        // decoding in run(), so Cyrillic text and "§" codes compare intact.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        server = Main.start(FrontiersMod.class.getName(), world);
    }

    void restart() throws Exception {
        // No data is written here, unlike start(data), so the new server loads only the file the
        // previous one left.
        Main.stop(server);
        start();
    }

    @AfterEach
    void stop() {
        Main.stop(server);
        System.setOut(console);
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        // Clearing first means the result holds only these lines' output.
        out.reset();
        for (String line : lines) {
            Main.run(server, line);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    void assertFails(String line, String message) {
        String printed = run(line);
        // A substring check: the message can be just the start of a longer failure text.
        assertTrue(printed.contains("FAILED: " + message), printed);
    }

    CompoundTag saved() throws Exception {
        return NbtIo.m_128937_(world.resolve("mapfrontiers.dat").toFile());
    }

    /** The frontier as the world's saved data gives it back after a restart. */
    FrontierData reload(String name2) throws Exception {
        restart();
        return loaded(name2);
    }

    static FrontierData loaded(String name2) {
        // Searches every list in the map; the first frontier whose name2 is equal,
        // case-sensitively, wins, and no match fails the test.
        for (List<FrontierData> frontiers : FrontiersManager.instance.getAllGlobalFrontiers().values()) {
            for (FrontierData frontier : frontiers) {
                if (frontier.getName2().equals(name2)) {
                    return frontier;
                }
            }
        }
        throw new AssertionError("No frontier " + name2);
    }

    static List<String> users(FrontierData frontier) {
        List<String> names = new ArrayList<>();
        for (SettingsUserShared shared : frontier.getUsersShared()) {
            // For example, shared("Anna", true, "Olaf") reads as "Anna manager", and any shared
            // user without UpdateFrontier reads as a member.
            names.add(shared.getUser().username + (shared.hasAction(SettingsUserShared.Action.UpdateFrontier) ? " manager" : " member"));
        }
        return names;
    }
}
