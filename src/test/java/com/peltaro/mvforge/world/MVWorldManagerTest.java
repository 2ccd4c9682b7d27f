/*
 * Checks MVWorldManager directly on a server built in a fresh temporary folder: name lookup, id
 * and environment parsing, the guards on create, dimensions found in datapacks at startup,
 * recovery from a bad worlds.json and the exact dimension JSON per environment. Each manager()
 * call builds a new TestServer on the same folder, so files a test writes before the call are read
 * at load.
 */
package com.peltaro.mvforge.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonParser;
import com.peltaro.mvforge.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the commands rest on. */
class MVWorldManagerTest {
    /**
     * A new empty folder per test, so the only table content is what the test itself writes.
     */
    @TempDir
    Path dir;

    private MVWorldManager manager() throws Exception {
        // The table test calls this once per case and relies on each new server reading the file
        // again.
        return MVWorldManager.get(new TestServer(dir).server);
    }

    private String found(MVWorldManager manager, String input) {
        // Reduces a lookup to the matched id, or null for no match, so assertions compare plain
        // strings.
        return manager.find(input).map(world -> world.id).orElse(null);
    }

    @Test
    void findMatchesIdThenAliasThenPathThenParsedId() throws Exception {
        MVWorldManager manager = manager();
        // alpha gets the alias beta before a world with id mvforge:beta exists, so the input beta
        // could mean either one.
        manager.createDatapackDimension("alpha", "normal", null);
        manager.setAlias("alpha", "beta");
        manager.createDatapackDimension("beta", "normal", null);
        // A full id matches ignoring case; bare beta goes to the alias, bare Alpha to the id's
        // path, world and end reach vanilla ids, and unknown or blank input gives null.
        assertEquals("mvforge:beta", found(manager, "MVFORGE:Beta"));
        assertEquals("mvforge:alpha", found(manager, "beta"));
        assertEquals("mvforge:alpha", found(manager, "Alpha"));
        assertEquals("minecraft:overworld", found(manager, "world"));
        assertEquals("minecraft:the_nether", found(manager, "the_nether"));
        assertEquals("minecraft:the_end", found(manager, "end"));
        assertNull(found(manager, "gamma"));
        assertNull(found(manager, " "));
    }

    @Test
    void parseWorldIdReadsVanillaAndFolderNamesAndNamespacedIds() {
        // Vanilla and folder names map to minecraft ids ignoring case; " My World " is trimmed,
        // lowercased and joined with _ under mvforge, while + or a second colon gives null, as
        // null input does.
        assertEquals(new ResourceLocation("minecraft:overworld"), MVWorldManager.parseWorldId("overworld"));
        assertEquals(new ResourceLocation("minecraft:the_nether"), MVWorldManager.parseWorldId("World_Nether"));
        assertEquals(new ResourceLocation("minecraft:the_end"), MVWorldManager.parseWorldId("world_the_end"));
        assertEquals(new ResourceLocation("other:deep/cave"), MVWorldManager.parseWorldId("other:deep/cave"));
        assertEquals(new ResourceLocation("mvforge:my_world"), MVWorldManager.parseWorldId(" My World "));
        assertNull(MVWorldManager.parseWorldId("a+b"));
        assertNull(MVWorldManager.parseWorldId("a:b:c"));
        assertNull(MVWorldManager.parseWorldId(null));
    }

    @Test
    void normalizeEnvironmentAcceptsAliases() {
        // Each input is paired by position with the canonical name it must give; plains and null
        // have none.
        assertEquals(List.of("normal", "normal", "flat", "flat", "nether", "nether", "the_end", "the_end", "the_end"),
                List.of("overworld", "World", "flat", "superflat", "nether", "hell", "end", "THE_END", "theend").stream()
                        .map(MVWorldManager::normalizeEnvironment).toList());
        assertNull(MVWorldManager.normalizeEnvironment("plains"));
        assertNull(MVWorldManager.normalizeEnvironment(null));
    }

    @Test
    void createRefusesABlankNameOrOneLeavingTheDatapack() throws Exception {
        MVWorldManager manager = manager();
        // A whitespace-only name is refused with a message; the ../ name must fail and leave
        // neither a file at the escaped path nor a table entry.
        MVWorldManager.CreateResult result = manager.createDatapackDimension("  ", "normal", null);
        assertFalse(result.success());
        assertEquals("World name cannot be blank.", result.message());
        manager.createDatapackDimension("alpha", "normal", null);
        result = manager.createDatapackDimension("../../escape", "normal", null);
        assertFalse(result.success());
        assertFalse(Files.exists(dir.resolve("datapacks/mvforge_dimensions/data/escape.json")));
        assertFalse(manager.config().worlds.containsKey("mvforge:../../escape"));
    }

    @Test
    void loadedDimensionsGetAnEnvironmentFromTheirId() throws Exception {
        // These files exist before the server starts, so the manager registers them at load; here
        // nethercraft gets nether, legend the_end and skyland normal, and the path becomes the
        // alias.
        Path dimensions = dir.resolve("datapacks/other/data/other/dimension");
        Files.createDirectories(dimensions);
        for (String path : List.of("nethercraft", "legend", "skyland")) Files.writeString(dimensions.resolve(path + ".json"), "{}");
        MVWorldManager manager = manager();
        assertEquals(List.of("nether", "the_end", "normal"), List.of("other:nethercraft", "other:legend", "other:skyland").stream()
                .map(id -> manager.config().worlds.get(id).environment).toList());
        assertEquals("legend", manager.config().worlds.get("other:legend").alias);
    }

    @Test
    void aMissingEmptyOrBrokenTableStartsEmptyAndABrokenOneIsKept() throws Exception {
        Path table = dir.resolve("mvforge/worlds.json");
        // The four cases are an absent file, an empty one, malformed text and a null worlds
        // object; each must load with only the three vanilla ids in this order, and the content is
        // the assertion message.
        for (String content : new String[]{null, "", "{not json", "{\"worlds\": null}"}) {
            Files.deleteIfExists(table);
            if (content != null) {
                Files.createDirectories(table.getParent());
                Files.writeString(table, content);
            }
            assertEquals(List.of("minecraft:overworld", "minecraft:the_end", "minecraft:the_nether"),
                    List.copyOf(manager().config().worlds.keySet()), String.valueOf(content));
        }
        // The malformed text is kept beside the table, and the later null-worlds case must not
        // overwrite that copy.
        assertEquals("{not json", Files.readString(dir.resolve("mvforge/worlds.json.broken")));
    }

    @Test
    void eachEnvironmentGetsItsDimensionJson() throws Exception {
        MVWorldManager manager = manager();
        // One world per environment; each file is compared as compact JSON text, so key order in
        // the generated file matters.
        for (String env : List.of("normal", "nether", "the_end", "flat")) manager.createDatapackDimension("w_" + env, env, null);
        assertEquals("{\"type\":\"minecraft:overworld\",\"generator\":{\"type\":\"minecraft:noise\",\"biome_source\":"
                + "{\"type\":\"minecraft:multi_noise\",\"preset\":\"minecraft:overworld\"},\"settings\":\"minecraft:overworld\"}}",
                dimension("w_normal"));
        assertEquals("{\"type\":\"minecraft:the_nether\",\"generator\":{\"type\":\"minecraft:noise\",\"biome_source\":"
                + "{\"type\":\"minecraft:multi_noise\",\"preset\":\"minecraft:nether\"},\"settings\":\"minecraft:nether\"}}",
                dimension("w_nether"));
        assertEquals("{\"type\":\"minecraft:the_end\",\"generator\":{\"type\":\"minecraft:noise\",\"biome_source\":"
                + "{\"type\":\"minecraft:the_end\"},\"settings\":\"minecraft:end\"}}", dimension("w_the_end"));
        assertEquals("{\"type\":\"minecraft:overworld\",\"generator\":{\"type\":\"minecraft:flat\",\"settings\":"
                + "{\"biome\":\"minecraft:plains\",\"features\":false,\"lakes\":false,\"structure_overrides\":[],\"layers\":["
                + "{\"block\":\"minecraft:bedrock\",\"height\":1},{\"block\":\"minecraft:dirt\",\"height\":2},"
                + "{\"block\":\"minecraft:grass_block\",\"height\":1}]}}}", dimension("w_flat"));
    }

    /** The generated dimension file, compacted. */
    private String dimension(String name) throws Exception {
        // Parsing and printing again drops whitespace and indentation, so only keys, values and
        // their order are compared.
        Path file = dir.resolve("datapacks/mvforge_dimensions/data/mvforge/dimension/" + name + ".json");
        return JsonParser.parseString(Files.readString(file)).toString();
    }
}
