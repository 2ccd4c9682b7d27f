/*
 * Keeps a managed-world table in worlds.json in step with the server's levels and with the
 * datapack dimension files it writes. Construction loads the table, adds or refreshes an entry for
 * each level the server reports, and saves, so every get call rereads and rewrites the file.
 * Lookups go through find, which matches ids, aliases and id parts, and parseWorldId, which turns
 * loose names into ids. Mutating methods edit the in-memory config and then call save;
 * createDatapackDimension writes the dimension JSON first and records the entry as pendingRestart
 * until a later sync or addOrUpdateLoaded clears it.
 */
package com.peltaro.mvforge.world;

import com.peltaro.mvforge.MultiverseForge;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public final class MVWorldManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final MinecraftServer server;
    private final Path configDir;
    private final Path configFile;
    /**
     * Replaced only by the constructor; every other method edits this object in place before save
     * writes it out.
     */
    private MVWorldConfig config;

    private MVWorldManager(MinecraftServer server) {
        this.server = server;
        // The config folder and datapackRoot both start from the path server.m_129843_ gives for
        // LevelResource.f_78182_.
        this.configDir = server.m_129843_(LevelResource.f_78182_).resolve("mvforge");
        this.configFile = configDir.resolve("worlds.json");
        this.config = loadConfig();
        // The sync reads and edits config, so it has to run after the load has assigned it.
        syncLoadedDimensions();
    }

    /**
     * No caching: each call builds a fresh manager, which rereads worlds.json and runs the sync
     * and save again.
     */
    public static MVWorldManager get(MinecraftServer server) {
        return new MVWorldManager(server);
    }

    public MVWorldConfig config() {
        return config;
    }

    /**
     * Sorted by display name ignoring case, unlike the map's own order by id string; the returned
     * list cannot be modified.
     */
    public Collection<MVWorldConfig.ManagedWorld> worlds() {
        return config.worlds.values().stream()
                .sorted(Comparator.comparing(MVWorldConfig.ManagedWorld::displayName, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    /**
     * Two names per world, display name then id; a world without an alias contributes its id
     * twice.
     */
    public List<String> worldNames() {
        List<String> out = new ArrayList<>();
        for (MVWorldConfig.ManagedWorld world : worlds()) {
            out.add(world.displayName());
            out.add(world.id);
        }
        return out;
    }

    /**
     * Walks entries in map order and returns the first that matches any of four tests: raw input
     * equal to the id ignoring case, normalized input equal to the normalized alias, equal to
     * m_135815_ of the id, or the parsed input id equal to the entry's id. Example: "My World"
     * normalizes to "my_world" and finds an entry with alias "my world" or id "mvforge:my_world".
     */
    public Optional<MVWorldConfig.ManagedWorld> find(String input) {
        if (input == null || input.isBlank()) return Optional.empty();
        String normalized = normalizeName(input);
        // Parsed once before the loop; null when the input cannot form an id, which turns off the
        // last test. It also lets "nether" reach the Level.f_46429_ entry without any alias.
        ResourceLocation directId = parseWorldId(input);
        for (MVWorldConfig.ManagedWorld world : config.worlds.values()) {
            if (world.id.equalsIgnoreCase(input)) return Optional.of(world);
            if (world.alias != null && normalizeName(world.alias).equals(normalized)) return Optional.of(world);
            ResourceLocation id = new ResourceLocation(world.id);
            if (id.m_135815_().equalsIgnoreCase(normalized)) return Optional.of(world);
            if (directId != null && Objects.equals(id, directId)) return Optional.of(world);
        }
        return Optional.empty();
    }

    /**
     * A managed entry wins; otherwise the input is parsed directly, so an unmanaged name such as
     * "Foo" still resolves to mvforge:foo. A null from server.m_129880_ becomes empty.
     */
    public Optional<ServerLevel> levelFor(String input) {
        ResourceLocation id = find(input).map(w -> new ResourceLocation(w.id)).orElse(parseWorldId(input));
        if (id == null) return Optional.empty();
        return Optional.ofNullable(server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id)));
    }

    /**
     * Upserts by id string without saving, so callers that need the change kept must call save, as
     * importLoadedDimension does. A blank alias or environment keeps the stored value, or the
     * field default "normal" for a new entry.
     */
    public MVWorldConfig.ManagedWorld addOrUpdateLoaded(ServerLevel level, String alias, String environment) {
        ResourceLocation id = level.m_46472_().m_135782_();
        MVWorldConfig.ManagedWorld world = config.worlds.computeIfAbsent(id.toString(), ignored -> new MVWorldConfig.ManagedWorld());
        // Set on every call so a freshly created entry gets its id.
        world.id = id.toString();
        if (alias != null && !alias.isBlank()) world.alias = alias;
        if (environment != null && !environment.isBlank()) world.environment = environment;
        world.pendingRestart = false;
        return world;
    }

    /**
     * Takes the same loose names as parseWorldId, and the environment comes from guessEnvironment
     * on the id, not from the caller.
     */
    public ImportResult importLoadedDimension(String dimensionId, String alias) {
        ResourceLocation id = parseWorldId(dimensionId);
        if (id == null) return ImportResult.invalid("Invalid dimension id: " + dimensionId);
        ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
        if (level == null) return ImportResult.invalid("That dimension is not loaded. Add it by datapack/mod first, then restart the server.");
        MVWorldConfig.ManagedWorld world = addOrUpdateLoaded(level, alias, guessEnvironment(id));
        save();
        return ImportResult.ok(world);
    }

    /**
     * Checks run in order: blank name, characters, environment, an existing entry, then a level
     * already present for the id; nothing is written until all pass. Example: "My World" with
     * "superflat" gives name "my_world", env "flat" and id "mvforge:my_world".
     */
    public CreateResult createDatapackDimension(String rawName, String environment, String requestedSeed) {
        String name = normalizeName(rawName);
        if (name.isBlank()) return CreateResult.fail("World name cannot be blank.");
        // '/' and '.' pass, so "a/b" lands in data/mvforge/dimension/a/b.json; a name like "../x"
        // also passes here and is stopped by dimensionJsonPath.
        if (!name.matches("[a-z0-9_./-]+")) return CreateResult.fail("Use lowercase letters, numbers, underscore, slash, dot, or dash only.");

        String env = normalizeEnvironment(environment);
        if (env == null) return CreateResult.fail("Environment must be normal, flat, nether, or the_end.");

        // ':' fails the character check, so every created id is in the mvforge namespace.
        ResourceLocation id = new ResourceLocation("mvforge", name);
        if (config.worlds.containsKey(id.toString())) {
            return CreateResult.fail("A managed world with that id already exists: " + id);
        }
        if (server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id)) != null) {
            return CreateResult.fail("That dimension is already loaded: " + id);
        }

        // The datapack is written before the entry is added, so an IOException leaves the config
        // table unchanged.
        try {
            writeDimensionDatapack(id, env);
            MVWorldConfig.ManagedWorld world = new MVWorldConfig.ManagedWorld();
            world.id = id.toString();
            world.alias = name;
            world.environment = env;
            world.createdByMvForge = true;
            world.pendingRestart = true;
            world.requestedSeed = requestedSeed;
            config.worlds.put(world.id, world);
            save();
            return CreateResult.ok(world, datapackRoot());
        } catch (IOException ex) {
            MultiverseForge.LOGGER.error("Failed creating MVForge datapack dimension", ex);
            return CreateResult.fail("Failed to write datapack dimension: " + ex.getMessage());
        }
    }

    /**
     * A null or blank alias is stored as given, after which displayName shows the id; save runs
     * only when a world matched.
     */
    public boolean setAlias(String worldName, String alias) {
        Optional<MVWorldConfig.ManagedWorld> world = find(worldName);
        world.ifPresent(w -> w.alias = alias);
        world.ifPresent(w -> save());
        return world.isPresent();
    }

    /**
     * Sets all five spawn fields together, so hasCustomSpawn becomes true; the angles are stored
     * without range checks.
     */
    public boolean setSpawn(String worldName, double x, double y, double z, float yaw, float pitch) {
        Optional<MVWorldConfig.ManagedWorld> world = find(worldName);
        world.ifPresent(w -> {
            w.spawnX = x;
            w.spawnY = y;
            w.spawnZ = z;
            w.spawnYaw = yaw;
            w.spawnPitch = pitch;
            save();
        });
        return world.isPresent();
    }

    /**
     * Refuses only when the level is present and the entry is not pending restart. The JSON is
     * deleted only when asked and only for entries this class created, and a failed delete is
     * logged without undoing the removal from the table.
     */
    public RemoveResult removeManagedWorld(String worldName, boolean deleteDatapackJson) {
        Optional<MVWorldConfig.ManagedWorld> found = find(worldName);
        if (found.isEmpty()) return RemoveResult.fail("That world is not managed by MVForge.");

        MVWorldConfig.ManagedWorld world = found.get();
        ServerLevel loaded = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(world.id)));
        if (loaded != null && !world.pendingRestart) {
            return RemoveResult.fail("The dimension is loaded. MVForge removed only unloaded/pending entries to avoid corrupting saves.");
        }

        config.worlds.remove(world.id);
        boolean jsonDeleted = false;
        if (deleteDatapackJson && world.createdByMvForge) {
            try {
                // deleteIfExists gives false when the file was already gone, which becomes
                // deletedJson in the result.
                jsonDeleted = Files.deleteIfExists(dimensionJsonPath(new ResourceLocation(world.id)));
            } catch (IOException ex) {
                MultiverseForge.LOGGER.warn("Could not delete dimension JSON for {}", world.id, ex);
            }
        }
        save();
        return RemoveResult.ok(world, jsonDeleted);
    }

    public BlockPos vanillaSpawn(ServerLevel level) {
        return level.m_220360_();
    }

    /**
     * A missing file yields an empty config, and so does any exception, malformed JSON included,
     * after the file is moved aside.
     */
    private MVWorldConfig loadConfig() {
        try {
            Files.createDirectories(configDir);
            if (!Files.exists(configFile)) return new MVWorldConfig();
            try (Reader reader = Files.newBufferedReader(configFile, StandardCharsets.UTF_8)) {
                MVWorldConfig loaded = GSON.fromJson(reader, MVWorldConfig.class);
                // Gson returns null for an empty file.
                if (loaded == null) return new MVWorldConfig();
                // An explicit null in the JSON overrides the field initializer, and later map
                // calls would throw on it.
                if (loaded.worlds == null) loaded.worlds = new TreeMap<>();
                return loaded;
            }
        } catch (Exception ex) {
            MultiverseForge.LOGGER.error("Failed loading MVForge config, keeping it as worlds.json.broken and starting with empty config", ex);
            try {
                // Moved aside so the save that follows does not erase the table it could not read.
                Files.move(configFile, configFile.resolveSibling("worlds.json.broken"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException moveEx) {
                MultiverseForge.LOGGER.warn("Could not keep the unreadable MVForge config", moveEx);
            }
            return new MVWorldConfig();
        }
    }

    /**
     * Writes the whole in-memory table; an IOException is only logged, so callers such as setAlias
     * still report success.
     */
    public void save() {
        try {
            Files.createDirectories(configDir);
            // Writes over the file in place, so a crash mid-write can leave it truncated, which
            // the next load moves aside before starting with an empty config.
            try (Writer writer = Files.newBufferedWriter(configFile, StandardCharsets.UTF_8)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException ex) {
            MultiverseForge.LOGGER.error("Failed saving MVForge config", ex);
        }
    }

    /**
     * Adds an entry for each level from server.m_129785_ that the table lacks; for existing
     * entries it clears pendingRestart and fills only a blank alias or environment, so stored
     * aliases survive. Entries with no matching level stay in the table, and the save runs every
     * time, creating worlds.json when it is absent.
     */
    private void syncLoadedDimensions() {
        for (ServerLevel level : server.m_129785_()) {
            ResourceLocation id = level.m_46472_().m_135782_();
            MVWorldConfig.ManagedWorld managed = config.worlds.get(id.toString());
            String env = guessEnvironment(id);
            if (managed == null) {
                managed = new MVWorldConfig.ManagedWorld();
                managed.id = id.toString();
                managed.alias = defaultAlias(id);
                managed.environment = env;
                managed.pendingRestart = false;
                config.worlds.put(managed.id, managed);
            } else {
                managed.pendingRestart = false;
                if (managed.alias == null || managed.alias.isBlank()) managed.alias = defaultAlias(id);
                if (managed.environment == null || managed.environment.isBlank()) managed.environment = env;
            }
        }
        save();
    }

    private Path datapackRoot() {
        return server.m_129843_(LevelResource.f_78182_).resolve("datapacks").resolve("mvforge_dimensions");
    }

    /**
     * Layout is data/<namespace>/dimension/<path>.json, so mvforge:my_world gives
     * data/mvforge/dimension/my_world.json; the IOException thrown here reaches both callers'
     * catch blocks.
     */
    private Path dimensionJsonPath(ResourceLocation id) throws IOException {
        Path folder = datapackRoot().resolve("data").resolve(id.m_135827_()).resolve("dimension");
        Path file = folder.resolve(id.m_135815_() + ".json").normalize();
        // An id path such as "../x" or "/x" would write or delete a file outside the datapack.
        if (!file.startsWith(folder.normalize())) throw new IOException("Dimension id leaves the datapack folder: " + id);
        return file;
    }

    /**
     * Rewrites pack.mcmeta on each call, then the dimension file; an IOException from either skips
     * the rest and reaches createDatapackDimension's catch.
     */
    private void writeDimensionDatapack(ResourceLocation id, String env) throws IOException {
        Path root = datapackRoot();
        Files.createDirectories(root);

        JsonObject meta = new JsonObject();
        JsonObject pack = new JsonObject();
        pack.addProperty("pack_format", 15);
        pack.addProperty("description", "MVForge generated dimensions");
        meta.add("pack", pack);
        try (Writer writer = Files.newBufferedWriter(root.resolve("pack.mcmeta"), StandardCharsets.UTF_8)) {
            GSON.toJson(meta, writer);
        }

        Path dimensionJson = dimensionJsonPath(id);
        // Namespace folders and '/' paths may not exist yet.
        Files.createDirectories(dimensionJson.getParent());
        JsonObject dimension = dimensionJson(env);
        try (Writer writer = Files.newBufferedWriter(dimensionJson, StandardCharsets.UTF_8)) {
            GSON.toJson(dimension, writer);
        }
    }

    /**
     * env arrives normalized, so default covers "normal", and any other string also gets the
     * overworld noise layout.
     */
    private static JsonObject dimensionJson(String env) {
        return switch (env) {
            case "flat" -> flatDimension();
            case "nether" -> noiseDimension("minecraft:the_nether", "minecraft:nether", "minecraft:nether");
            case "the_end" -> endDimension();
            default -> noiseDimension("minecraft:overworld", "minecraft:overworld", "minecraft:overworld");
        };
    }

    /**
     * A noise generator with a multi_noise biome source; the arguments are the dimension type,
     * biome preset and noise settings ids.
     */
    private static JsonObject noiseDimension(String dimensionType, String preset, String settings) {
        JsonObject root = new JsonObject();
        root.addProperty("type", dimensionType);
        JsonObject generator = new JsonObject();
        generator.addProperty("type", "minecraft:noise");
        JsonObject biomeSource = new JsonObject();
        biomeSource.addProperty("type", "minecraft:multi_noise");
        biomeSource.addProperty("preset", preset);
        generator.add("biome_source", biomeSource);
        generator.addProperty("settings", settings);
        root.add("generator", generator);
        return root;
    }

    /**
     * The end biome source takes no preset, so this cannot reuse noiseDimension.
     */
    private static JsonObject endDimension() {
        JsonObject root = new JsonObject();
        root.addProperty("type", "minecraft:the_end");
        JsonObject generator = new JsonObject();
        generator.addProperty("type", "minecraft:noise");
        JsonObject biomeSource = new JsonObject();
        biomeSource.addProperty("type", "minecraft:the_end");
        generator.add("biome_source", biomeSource);
        generator.addProperty("settings", "minecraft:end");
        root.add("generator", generator);
        return root;
    }

    /**
     * Plains superflat with features and lakes off and an empty structure_overrides list; layers
     * list bedrock 1, dirt 2 and grass 1, four blocks in total.
     */
    private static JsonObject flatDimension() {
        JsonObject root = new JsonObject();
        root.addProperty("type", "minecraft:overworld");
        JsonObject generator = new JsonObject();
        generator.addProperty("type", "minecraft:flat");
        JsonObject settings = new JsonObject();
        settings.addProperty("biome", "minecraft:plains");
        settings.addProperty("features", false);
        settings.addProperty("lakes", false);
        settings.add("structure_overrides", new JsonArray());
        JsonArray layers = new JsonArray();
        layers.add(layer("minecraft:bedrock", 1));
        layers.add(layer("minecraft:dirt", 2));
        layers.add(layer("minecraft:grass_block", 1));
        settings.add("layers", layers);
        generator.add("settings", settings);
        root.add("generator", generator);
        return root;
    }

    private static JsonObject layer(String block, int height) {
        JsonObject layer = new JsonObject();
        layer.addProperty("block", block);
        layer.addProperty("height", height);
        return layer;
    }

    /**
     * Maps accepted spellings to four stored values; null or an unknown word gives null, which
     * createDatapackDimension reports as an error. Example: "SuperFlat" lowercases to "superflat"
     * and maps to "flat".
     */
    public static String normalizeEnvironment(String environment) {
        if (environment == null) return null;
        return switch (environment.toLowerCase(Locale.ROOT)) {
            case "normal", "overworld", "world" -> "normal";
            case "flat", "superflat" -> "flat";
            case "nether", "hell" -> "nether";
            case "end", "the_end", "theend" -> "the_end";
            default -> null;
        };
    }

    /**
     * Locale.ROOT keeps the lowercasing the same under any default locale; " My World " becomes
     * "my_world", other whitespace stays, and null input throws.
     */
    public static String normalizeName(String name) {
        return name.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    /**
     * Three name groups map to the ids of Level.f_46428_, f_46429_ and f_46430_; input with ':' is
     * parsed as a full id and anything else goes to the mvforge namespace. Example: "Foo Bar"
     * gives mvforge:foo_bar. Any exception while building the id gives null.
     */
    public static ResourceLocation parseWorldId(String input) {
        if (input == null || input.isBlank()) return null;
        String normalized = normalizeName(input);
        try {
            if (normalized.equals("world") || normalized.equals("overworld")) return Level.f_46428_.m_135782_();
            if (normalized.equals("world_nether") || normalized.equals("nether")) return Level.f_46429_.m_135782_();
            if (normalized.equals("world_the_end") || normalized.equals("the_end") || normalized.equals("end")) return Level.f_46430_.m_135782_();
            if (normalized.contains(":")) return new ResourceLocation(normalized);
            return new ResourceLocation("mvforge", normalized);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * The three special ids get names that parseWorldId accepts, so the alias resolves back to the
     * same id; other ids use their m_135815_ part.
     */
    private static String defaultAlias(ResourceLocation id) {
        if (id.equals(Level.f_46428_.m_135782_())) return "world";
        if (id.equals(Level.f_46429_.m_135782_())) return "world_nether";
        if (id.equals(Level.f_46430_.m_135782_())) return "world_the_end";
        return id.m_135815_();
    }

    /**
     * Substring tests with "nether" first: mvforge:my_nether gives "nether", mvforge:legend gives
     * "the_end" because it contains "end", and anything else gives "normal".
     */
    private static String guessEnvironment(ResourceLocation id) {
        if (id.equals(Level.f_46429_.m_135782_()) || id.m_135815_().contains("nether")) return "nether";
        if (id.equals(Level.f_46430_.m_135782_()) || id.m_135815_().contains("end")) return "the_end";
        return "normal";
    }

    /**
     * world is null on failure.
     */
    public record ImportResult(boolean success, String message, MVWorldConfig.ManagedWorld world) {
        static ImportResult ok(MVWorldConfig.ManagedWorld world) { return new ImportResult(true, "Imported " + world.id, world); }
        static ImportResult invalid(String message) { return new ImportResult(false, message, null); }
    }

    /**
     * datapackPath is the pack root and is set only on success.
     */
    public record CreateResult(boolean success, String message, MVWorldConfig.ManagedWorld world, Path datapackPath) {
        static CreateResult ok(MVWorldConfig.ManagedWorld world, Path datapackPath) { return new CreateResult(true, "Created datapack dimension " + world.id, world, datapackPath); }
        static CreateResult fail(String message) { return new CreateResult(false, message, null, null); }
    }

    /**
     * deletedJson is false on failure and whenever no file was removed.
     */
    public record RemoveResult(boolean success, String message, MVWorldConfig.ManagedWorld world, boolean deletedJson) {
        static RemoveResult ok(MVWorldConfig.ManagedWorld world, boolean deletedJson) { return new RemoveResult(true, "Removed " + world.id, world, deletedJson); }
        static RemoveResult fail(String message) { return new RemoveResult(false, message, null, false); }
    }
}
