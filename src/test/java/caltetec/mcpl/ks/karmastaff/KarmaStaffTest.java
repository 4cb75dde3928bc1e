/*
 * Tests the KarmaStaff plug-in end to end by typing console lines into a Server built in a fresh
 * temporary folder, then reading what it printed to standard output. start swaps System.out for an
 * in-memory buffer before the server is built, so the enable message is captured too. restore puts
 * the real stream back after each test. Each test calls run, which empties the buffer first, so
 * its result holds only what those lines printed. Results are checked either exactly, with
 * assertEquals on the whole list, or loosely with assertPrints, which ignores order and extra
 * lines.
 */
package caltetec.mcpl.ks.karmastaff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives KarmaStaff through the stand-in server's console, as a person would: alice is op, bob has no permission. */
class KarmaStaffTest {

    /**
     * The inventory part of an info line for a player in staff mode with the shipped config: the
     * three tools in slots 0, 4 and 8, with the player's own items gone.
     */
    private static final String TOOLS = "inventory: 0=LIME_DYE \"Vanish\", 4=PACKED_ICE \"Freeze\", 8=BOOK \"Inspect inventory\"";

    @TempDir
    File folder;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Kept so restore can put the real stream back; without it, later tests and the build would
     * print into a dead buffer.
     */
    private final PrintStream stdout = System.out;
    private Server server;

    @BeforeEach
    void start() throws Exception {
        // Autoflush makes each println reach the buffer before run reads it, and UTF-8 on both
        // sides keeps § intact for the strip in run.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        // Building the server enables the plug-in at once, so "Plugin enabled." is already in the
        // buffer when a test starts.
        server = new Server(folder);
        // Words after the name become the player's permissions, and op as the first of them grants
        // all; bob joining second puts him before any later player in hidden-from lists.
        server.run("join alice op");
        server.run("join bob");
    }

    @AfterEach
    void restore() {
        System.setOut(stdout);
    }

    /** Runs console lines; returns the lines they printed, colour codes left out. */
    private List<String> run(String... lines) {
        out.reset();
        for (String line : lines) {
            server.run(line);
        }
        // The regex drops each § with the one code character after it, so "§aVanish enabled."
        // becomes "Vanish enabled." before the text is split into lines.
        return out.toString(StandardCharsets.UTF_8).replaceAll("§.", "").lines().toList();
    }

    private static void assertPrints(List<String> printed, String... expected) {
        for (String line : expected) {
            // The failure message is built in a supplier, so it is only assembled when the line is
            // missing.
            assertTrue(printed.contains(line), () -> "no " + line + " in " + printed);
        }
    }

    private void editConfig(String from, String to) throws IOException {
        Path config = folder.toPath().resolve("plugins/KarmaStaff/config.yml");
        // Replaces every occurrence as plain text; if FROM is not in the file, nothing changes and
        // the test fails later, on the output.
        Files.writeString(config, Files.readString(config).replace(from, to));
    }

    @Test
    void startWritesTheShippedConfigAndStopDisables() throws IOException {
        // Reads the buffer directly, because no run call has reset it since start.
        assertTrue(out.toString().contains("[KarmaStaff] Plugin enabled."));
        // The written file must equal the config.yml resource from the class path, compared as
        // UTF-8 text.
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8),
                Files.readString(folder.toPath().resolve("plugins/KarmaStaff/config.yml")));
        assertEquals(List.of("[KarmaStaff] Plugin disabled."), run("stop"));
    }

    @Test
    void staffModeSwapsTheItemsForTheToolsAndBack() {
        // The two gives fill slots 0 and 1, since give uses the first empty slot; staff mode then
        // replaces both with the tools.
        assertPrints(run("alice give STONE", "alice give STONE", "alice /staff", "alice info"), "[alice] Staff mode enabled.",
                "alice: allow-flight=true flying=true invulnerable=true hidden-from=[] " + TOOLS);
        assertPrints(run("alice /staff", "alice info"), "[alice] Staff mode disabled.",
                "alice: allow-flight=false flying=false invulnerable=false hidden-from=[] inventory: 0=STONE, 1=STONE");
        // Flight reads false only because join builds a new Player; the stones show the items were
        // returned on quit, since the server saves the inventory after the quit event.
        assertPrints(run("alice /staff", "alice quit", "join alice op", "alice info"), "alice: allow-flight=false flying=false "
                + "invulnerable=false hidden-from=[] inventory: 0=STONE, 1=STONE");
        // Disabling the plug-in gives the items back, but flight and invulnerability stay on,
        // which this line pins down.
        assertPrints(run("alice /staff", "stop", "alice info"), "alice: allow-flight=true flying=true invulnerable=true "
                + "hidden-from=[] inventory: 0=STONE, 1=STONE");
    }

    @Test
    void staffModeForAnotherPlayerTellsTheSender() {
        // Both sides are told, and the target, not the sender, loses his items to the tools.
        assertPrints(run("bob give STONE", "alice /staff bob", "bob info"), "[alice] Staff mode enabled for bob.",
                "[bob] Staff mode enabled.", "bob: allow-flight=true flying=true invulnerable=true hidden-from=[] " + TOOLS);
        assertPrints(run("alice /staff bob", "bob info"), "[alice] Staff mode disabled for bob.",
                "bob: allow-flight=false flying=false invulnerable=false hidden-from=[] inventory: 0=STONE");
    }

    @Test
    void reloadReadsTheChangedConfig() throws IOException {
        // The text includes the & colour code, so the change only takes effect once the reload has
        // read the file again.
        editConfig("&7Staff mode", "&7Duty mode");
        assertPrints(run("alice /staff reload", "alice /staff"), "[alice] KarmaStaff config reloaded.", "[alice] Duty mode enabled.");
    }

    @Test
    void helpShowsTheHelpLines() {
        List<String> help = run("alice /staff help");
        // Each line of a message prints as its own prefixed line, so this counts the lines of the
        // help text.
        assertEquals(7, help.size());
        assertPrints(help, "[alice] KarmaStaff help", "[alice] /vanish [player] - toggle vanish");
    }

    @Test
    void invseeOpensTheTargetsItems() {
        assertPrints(run("bob give STONE", "alice /staff invsee bob"), "[alice] Opening the inventory of bob.",
                "[alice] opens \"Inventory of bob\": 0=STONE");
    }

    @Test
    void freezeTogglesAndTellsBothSides() {
        assertEquals(List.of("[alice] bob is now frozen.", "[bob] You have been frozen by staff. Do not log out."),
                run("alice /freeze bob"));
        // The second freeze of the same player toggles it off; the sender's line always comes
        // before the target's.
        assertEquals(List.of("[alice] bob is no longer frozen.", "[bob] You are no longer frozen."), run("alice /freeze bob"));
        assertEquals(List.of("[console] bob is now frozen.", "[bob] You have been frozen by staff. Do not log out."),
                run("/freeze bob"));
    }

    @Test
    void vanishHidesFromEveryOtherPlayerAndBack() {
        // carol joins after the vanish and is hidden from too, so the plug-in also hides vanished
        // players from later joins.
        assertPrints(run("alice /vanish", "join carol", "alice info"), "[alice] Vanish enabled.",
                "alice: allow-flight=false flying=false invulnerable=false hidden-from=[bob, carol] inventory: ");
        assertPrints(run("alice /vanish", "alice info"), "[alice] Vanish disabled.",
                "alice: allow-flight=false flying=false invulnerable=false hidden-from=[] inventory: ");
        // Vanishing bob hides him from alice as well, even though she is op.
        assertPrints(run("alice /vanish bob", "bob info"), "[alice] Vanish enabled for bob.", "[bob] Vanish enabled.",
                "bob: allow-flight=false flying=false invulnerable=false hidden-from=[alice, carol] inventory: ");
        assertPrints(run("alice /vanish bob"), "[alice] Vanish disabled for bob.");
    }

    @Test
    void aFrozenPlayerCannotMoveTeleportFightPlaceOrBreak() {
        // hit fires an attack event; the other words are event names from the server's table.
        String[] actions = {"bob move", "bob teleport", "bob hit alice", "bob place", "bob break"};
        run("alice /freeze bob");
        // Each blocked action prints the plug-in's message before the server's cancelled report.
        assertEquals(List.of("[bob] You cannot move while frozen.", "bob move: cancelled",
                "[bob] You cannot teleport while frozen.", "bob teleport: cancelled",
                "[bob] You cannot fight while frozen.", "bob hit: cancelled",
                "[bob] You cannot place blocks while frozen.", "bob place: cancelled",
                "[bob] You cannot break blocks while frozen.", "bob break: cancelled"), run(actions));
        run("alice /freeze bob");
        assertEquals(List.of("bob move: allowed", "bob teleport: allowed", "bob hit: allowed", "bob place: allowed",
                "bob break: allowed"), run(actions));
    }

    @Test
    void aFrozenPlayerWhoQuitsMakesTheConsoleRunLeaveCommand() {
        assertEquals(List.of(), run("bob quit"));
        // The quit of an unfrozen player ran nothing; this ban line is the plug-in dispatching a
        // command as the console, which the server only echoes.
        assertPrints(run("join bob", "alice /freeze bob", "bob quit"), "[server] console ran: ban bob Logged out while frozen");
    }

    @Test
    void theStaffToolsVanishFreezeOnceAndInspect() {
        run("alice /staff");
        // With no hold line yet, the Vanish tool in slot 0 is what use acts on.
        assertEquals(List.of("[alice] Vanish enabled.", "alice use: allowed"), run("alice use"));
        // The server fires one event for each hand, yet only one freeze message appears, so the
        // second event must not toggle the freeze back.
        assertEquals(List.of("[alice] bob is now frozen.", "[bob] You have been frozen by staff. Do not log out.",
                "alice rightclick: allowed"), run("alice hold 4", "alice rightclick bob"));
        // bob's inventory is empty here, so nothing follows the colon.
        assertPrints(run("alice hold 8", "alice rightclick bob"), "[alice] opens \"Inventory of bob\": ");
        // A plain LIME_DYE held outside staff mode does nothing beyond the allowed reports.
        assertEquals(List.of("bob use: allowed", "bob use: allowed"), run("bob use", "bob give LIME_DYE", "bob use"));
    }

    @Test
    void staffModeCancelsClickPickupDropAndPlace() {
        String[] actions = {"alice click", "alice pickup", "alice drop", "alice place"};
        assertEquals(List.of("alice click: allowed", "alice pickup: allowed", "alice drop: allowed", "alice place: allowed"),
                run(actions));
        run("alice /staff");
        assertEquals(List.of("alice click: cancelled", "alice pickup: cancelled", "alice drop: cancelled",
                "alice place: cancelled"), run(actions));
    }

    @Test
    void eachCommandChecksItsOwnPermission() {
        assertEquals(Collections.nCopies(6, "[bob] You do not have permission to do that."), run("bob /staff",
                "bob /freeze alice", "bob /vanish", "bob /staff reload", "bob /staff invsee alice", "bob /staff help"));
        // karmastaff.mode alone covers only the sender's own staff mode; acting on another player
        // needs more.
        assertEquals(List.of("[carol] Staff mode enabled.", "[carol] You do not have permission to do that."),
                run("join carol karmastaff.mode", "carol /staff", "carol /staff alice"));
    }

    @Test
    void misuseGetsItsMessage() throws IOException {
        assertEquals(Collections.nCopies(2, "[console] Only a player can do that."), run("/staff", "/vanish"));
        assertEquals(List.of("[alice] Usage: /freeze <player>"), run("alice /freeze"));
        // Turns every Enabled flag in the file off, so staff mode has no tool to give and leaves
        // the stone, flight and invulnerability untouched.
        editConfig("Enabled: true", "Enabled: false");
        assertEquals(List.of("[alice] KarmaStaff config reloaded.", "[alice] Every staff item is disabled in the config.",
                "alice: allow-flight=false flying=false invulnerable=false hidden-from=[] inventory: 0=STONE"),
                run("alice give STONE", "alice /staff reload", "alice /staff", "alice info"));
    }
}
