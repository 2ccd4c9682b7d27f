/*
 * Drives each /mv subcommand and /mvtp through the command tree of a fresh TestServer in a JUnit
 * temporary folder, checking both the integer a command returns and the text read back through
 * out(). Files the commands write are parsed as JSON: the managed-world table at
 * mvforge/worlds.json and the generated datapack files. A failing or unknown command returns 0 and
 * its message starts with ERROR:, while most successes return 1 and list returns its count. Tests
 * that need a second server life assign a new TestServer over the same folder, so what the first
 * one wrote is loaded again.
 */
package com.peltaro.mvforge.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peltaro.mvforge.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job, each typed through the tree the mod registers on the stand-in server. */
class MVCommandsTest {
    /**
     * JUnit gives each test a new empty folder, so every test starts with no table and no datapack
     * on disk.
     */
    @TempDir
    Path dir;
    TestServer mc;

    @BeforeEach
    void start() throws Exception {
        // Building the server joins Steve and Alex, so both players exist and the three vanilla
        // worlds are managed before any test line runs.
        mc = new TestServer(dir);
    }

    /**
     * Reads a file relative to the world folder and parses it as a JSON object; a missing file or
     * non-object content throws.
     */
    private JsonObject json(String relativePath) throws Exception {
        return JsonParser.parseString(Files.readString(dir.resolve(relativePath))).getAsJsonObject();
    }

    /**
     * Returns null when the id has no entry in the worlds object, which the remove test relies on.
     */
    private JsonObject managed(String id) throws Exception {
        return json("mvforge/worlds.json").getAsJsonObject("worlds").getAsJsonObject(id);
    }

    /**
     * Checks the level by its key first, then compares the five values as one list of doubles so a
     * failure shows them all at once; equality is exact, so expected values such as 10.5 and -2.5
     * must match bit for bit.
     */
    private static void assertAt(ServerPlayer player, Level level, double x, double y, double z, float yaw, float pitch) {
        assertEquals(level.m_46472_(), player.m_284548_().m_46472_());
        assertEquals(List.of(x, y, z, (double) yaw, (double) pitch), List.of(player.m_20185_(), player.m_20186_(),
                player.m_20189_(), (double) player.m_146908_(), (double) player.m_146909_()));
    }

    private Level level(String id) {
        // Turns a namespaced id such as mvforge:skylands into a dimension key and asks the server
        // for that level.
        return mc.server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id)));
    }

    @Test
    void loadRegistersMvAndMvtpForPermissionLevelTwoOnly() {
        // At level 1 the requirement check skips both root nodes, so the dispatcher finds no
        // command and reports the whole line as unknown rather than as a permission error.
        assertEquals(1, mc.runAs(2, "mv help"));
        assertEquals(0, mc.runAs(1, "mv help"));
        // The text is the dispatcher's own message behind the ERROR: prefix, showing that the
        // parse failed before the mod's handler was reached.
        assertEquals("ERROR: Unknown or incomplete command: mv help", mc.out());
        assertEquals(0, mc.runAs(1, "mvtp world_nether"));
        assertTrue(mc.out().startsWith("ERROR: Unknown"));
        assertEquals(1, mc.runAs(2, "mvtp world_nether"));
    }

    @Test
    void helpListsEverySubcommand() {
        // Bare mv and mv help must print identical text, so the second output is compared with the
        // first.
        assertEquals(1, mc.run("mv"));
        String help = mc.out();
        assertEquals(1, mc.run("mv help"));
        assertEquals(help, mc.out());
        // The subcommand name is the assertion message, so a failure names the entry missing from
        // help.
        for (String sub : List.of("list", "where", "info", "tp", "spawn", "setspawn", "create", "import", "alias", "remove", "gamerule")) {
            assertTrue(help.contains("/mv " + sub), sub);
        }
    }

    @Test
    void listShowsManagedWorldsAndReturnsTheCount() {
        // list returns the number of managed worlds, here the three vanilla ones, each shown with
        // its id and environment.
        assertEquals(3, mc.run("mv list"));
        assertEquals("""
                Managed worlds:
                - world [minecraft:overworld] normal
                - world_nether [minecraft:the_nether] nether
                - world_the_end [minecraft:the_end] the_end""", mc.out());
        // A created world is listed at once, marked pending restart, and raises the count to 4.
        mc.run("mv create skylands flat");
        assertEquals(4, mc.run("mv list"));
        assertTrue(mc.out().contains("- skylands [mvforge:skylands] flat (pending restart)"));
    }

    @Test
    void whereNamesThePlayersDimensionAndNeedsAPlayer() {
        assertEquals(1, mc.run("mv where"));
        assertEquals("You are in minecraft:overworld", mc.out());
        // The console source has no player entity, so where has no dimension to name and must
        // fail.
        assertEquals(0, mc.console("mv where"));
        assertTrue(mc.out().startsWith("ERROR: "));
    }

    @Test
    void infoDescribesAWorld() {
        // Vanilla worlds report Created by MVForge: false; an unknown name returns 0 with the
        // input quoted in the error.
        assertEquals(1, mc.run("mv info world_nether"));
        assertEquals("""
                World: world_nether
                ID: minecraft:the_nether
                Environment: nether
                Loaded: true
                Created by MVForge: false""", mc.out());
        assertEquals(0, mc.run("mv info nowhere"));
        assertEquals("ERROR: Unknown world: nowhere", mc.out());
    }

    @Test
    void createWritesTheDatapackAndAPendingEntry() throws Exception {
        // The trailing 42 is the seed; the reply says it is kept only as metadata, and the entry
        // stores it as the string "42".
        assertEquals(1, mc.run("mv create skylands flat 42"));
        assertTrue(mc.out().startsWith("Created skylands as mvforge:skylands."));
        assertTrue(mc.out().contains("stored as metadata only"));
        // The datapack gets a pack.mcmeta with pack_format 15 and one dimension file per created
        // world under data/mvforge/dimension.
        assertEquals(15, json("datapacks/mvforge_dimensions/pack.mcmeta").getAsJsonObject("pack").get("pack_format").getAsInt());
        JsonObject dimension = json("datapacks/mvforge_dimensions/data/mvforge/dimension/skylands.json");
        assertEquals("minecraft:flat", dimension.getAsJsonObject("generator").get("type").getAsString());
        JsonObject entry = managed("mvforge:skylands");
        assertTrue(entry.get("pendingRestart").getAsBoolean());
        assertTrue(entry.get("createdByMvForge").getAsBoolean());
        assertEquals("42", entry.get("requestedSeed").getAsString());

        // A second create fails on the id even with a different environment; sky+lands passes the
        // word argument, so it is the mod that refuses it, and an unknown environment gets the
        // list of choices.
        assertEquals(0, mc.run("mv create skylands normal"));
        assertEquals("ERROR: A managed world with that id already exists: mvforge:skylands", mc.out());
        assertEquals(0, mc.run("mv create sky+lands normal"));
        assertEquals(0, mc.run("mv create x plains"));
        assertEquals("ERROR: Environment must be normal, flat, nether, or the_end.", mc.out());
    }

    @Test
    void restartLoadsTheCreatedDimension() throws Exception {
        mc.run("mv create skylands flat");
        // A new server over the same folder loads the datapack that create wrote, and the entry's
        // pendingRestart flag is cleared on disk.
        mc = new TestServer(dir);
        assertEquals(1, mc.run("mv info skylands"));
        assertTrue(mc.out().contains("Loaded: true\n"));
        assertFalse(managed("mvforge:skylands").get("pendingRestart").getAsBoolean());
        assertEquals(1, mc.run("mv tp skylands"));
        // The created world receives the player at the same point and angles as the vanilla worlds
        // in the tp test.
        assertAt(mc.player, level("mvforge:skylands"), 10.5, 65.0, -2.5, 90.0F, 0.0F);
    }

    @Test
    void importRecordsALoadedDimension() {
        // import takes a loaded dimension and an alias, and the alias then resolves in info; an
        // unloaded id and an unparsable id fail with different messages.
        assertEquals(1, mc.run("mv import the_end endzone"));
        assertEquals("Imported endzone [minecraft:the_end]", mc.out());
        assertEquals(1, mc.run("mv info endzone"));
        assertEquals(0, mc.run("mv import nowhere"));
        assertTrue(mc.out().startsWith("ERROR: That dimension is not loaded."));
        assertEquals(0, mc.run("mv import a+b"));
        assertEquals("ERROR: Invalid dimension id: a+b", mc.out());
    }

    @Test
    void aliasRenamesAWorld() {
        // The first argument is matched loosely, nether finding minecraft:the_nether, and info
        // then shows the new alias as the world name.
        assertEquals(1, mc.run("mv alias nether hell"));
        assertEquals(1, mc.run("mv info hell"));
        assertTrue(mc.out().startsWith("World: hell\nID: minecraft:the_nether"));
        assertEquals(0, mc.run("mv alias nowhere x"));
        assertEquals("ERROR: Unknown world: nowhere", mc.out());
    }

    @Test
    void tpMovesAPlayerAboveTheSpawnBlockCentre() {
        // The field set to 5 here must read zero after the teleport.
        mc.player.f_19789_ = 5.0F;
        assertEquals(1, mc.run("mv tp world_nether"));
        assertEquals("Teleported Steve to world_nether", mc.out());
        assertAt(mc.player, level("minecraft:the_nether"), 10.5, 65.0, -2.5, 90.0F, 0.0F);
        assertEquals(0.0F, mc.player.f_19789_);
        // Moving Steve to the origin first makes the mvtp check a real move rather than a pass
        // because he was already there.
        mc.player.m_7678_(0, 0, 0, 0, 0);
        assertEquals(1, mc.run("mvtp world_nether"));
        assertAt(mc.player, level("minecraft:the_nether"), 10.5, 65.0, -2.5, 90.0F, 0.0F);

        // With a player name before the world, that player is moved; Steve stays in the nether, as
        // the last assertion shows.
        assertEquals(1, mc.run("mv tp Alex world_the_end"));
        assertAt(mc.other, level("minecraft:the_end"), 10.5, 65.0, -2.5, 90.0F, 0.0F);
        assertEquals(1, mc.run("mvtp Alex world"));
        assertAt(mc.other, level("minecraft:overworld"), 10.5, 65.0, -2.5, 90.0F, 0.0F);

        assertEquals(0, mc.run("mv tp nowhere"));
        assertEquals("ERROR: Unknown world: nowhere", mc.out());
        // A world created in this session is known to the table but has no level, so tp refuses
        // it.
        mc.run("mv create skylands normal");
        assertEquals(0, mc.run("mv tp skylands"));
        assertTrue(mc.out().startsWith("ERROR: World exists in config but is not loaded yet"));
        // The colon is not allowed in a word argument, so the line fails while parsing and Steve
        // is still in the nether afterwards.
        assertEquals(0, mc.run("mv tp minecraft:the_end"));
        assertAt(mc.player, level("minecraft:the_nether"), 10.5, 65.0, -2.5, 90.0F, 0.0F);
    }

    @Test
    void setspawnIsUsedByTpAndInfo() {
        // setspawn keeps the exact position and angles, not a block centre, and info prints the
        // position with two decimals.
        mc.player.m_7678_(1.25, 70.0, -4.0, 45.0F, 10.0F);
        assertEquals(1, mc.run("mv setspawn"));
        assertEquals(1, mc.run("mv info world"));
        assertTrue(mc.out().endsWith("Spawn: 1.25, 70.00, -4.00"));
        // Leaving the overworld first makes the next tp a real move back to the saved spawn.
        mc.run("mv tp world_nether");
        assertEquals(1, mc.run("mv tp world"));
        assertAt(mc.player, level("minecraft:overworld"), 1.25, 70.0, -4.0, 45.0F, 10.0F);
    }

    @Test
    void spawnTeleportsToTheCurrentOrNamedWorldsSpawn() {
        // Without a world name spawn uses the player's current world, here the overworld; with a
        // name it crosses to that world.
        mc.player.m_7678_(0, 0, 0, 0, 0);
        assertEquals(1, mc.run("mv spawn"));
        assertAt(mc.player, level("minecraft:overworld"), 10.5, 65.0, -2.5, 90.0F, 0.0F);
        assertEquals(1, mc.run("mv spawn world_the_end"));
        assertAt(mc.player, level("minecraft:the_end"), 10.5, 65.0, -2.5, 90.0F, 0.0F);
    }

    @Test
    void gameruleRunsInThatLevelOnly() {
        // The rule lands only in the nether's rules; the overworld's map has no entry at all for
        // it.
        assertEquals(1, mc.run("mv gamerule world_nether doDaylightCycle false"));
        assertEquals("false", mc.server.m_129880_(Level.f_46429_).gameRules.get("doDaylightCycle"));
        assertFalse(mc.server.m_129880_(Level.f_46428_).gameRules.containsKey("doDaylightCycle"));
        mc.run("mv create skylands normal");
        // A created world still pending has no level, so gamerule refuses it by name.
        assertEquals(0, mc.run("mv gamerule skylands doDaylightCycle false"));
        assertEquals("ERROR: World is not loaded: skylands", mc.out());
    }

    @Test
    void removeDropsPendingEntriesAndRefusesLoadedWorlds() throws Exception {
        // Path of the file create writes for temp, checked after both removals.
        Path json = dir.resolve("datapacks/mvforge_dimensions/data/mvforge/dimension/temp.json");
        mc.run("mv create temp normal");
        // Plain remove leaves the generated file on disk; with delete_json the file goes too, and
        // afterwards the table has no temp entry.
        assertEquals(1, mc.run("mv remove temp"));
        assertTrue(Files.exists(json));
        mc.run("mv create temp normal");
        assertEquals(1, mc.run("mv remove temp delete_json"));
        assertTrue(mc.out().endsWith("and deleted the generated dimension JSON."));
        assertFalse(Files.exists(json));
        assertEquals(null, managed("mvforge:temp"));

        // A loaded vanilla dimension is refused, and an unknown name also returns 0.
        assertEquals(0, mc.run("mv remove world"));
        assertTrue(mc.out().startsWith("ERROR: The dimension is loaded."));
        assertEquals(0, mc.run("mv remove nowhere"));
    }

    @Test
    void worldAndEnvironmentArgumentsSuggestWhatMatches() throws Exception {
        // Suggestions come back sorted without repeats; after the alias hell, world_nether is no
        // longer offered while minecraft:the_nether still is.
        mc.run("mv alias nether hell");
        assertEquals(List.of("hell", "minecraft:overworld", "minecraft:the_end", "minecraft:the_nether", "world", "world_the_end"),
                mc.suggest("mv tp "));
        // Only names starting with the typed prefix are kept.
        assertEquals(List.of("world", "world_the_end"), mc.suggest("mvtp wor"));
        // Environment suggestions are the four canonical names, filtered by prefix the same way.
        assertEquals(List.of("flat", "nether", "normal", "the_end"), mc.suggest("mv create a "));
        assertEquals(List.of("nether", "normal"), mc.suggest("mv create a n"));
    }
}
