// Stand-in for the game's server: one world folder, its loaded levels, its players and its commands.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * Unlike the game's server, reads only datapacks that are folders, not zip files, and never opens
 * the dimension JSON; players are looked up here rather than through a player list, and each joins
 * fresh at the overworld spawn instead of where it last was.
 */
public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Commands commands = new Commands();

    /**
     * Loads the three vanilla levels and one level for each datapack dimension file
     * {@code datapacks/<pack>/data/<namespace>/dimension/<path>.json}, then posts
     * RegisterCommandsEvent with the dispatcher of its commands.
     */
    public MinecraftServer(Path worldDir) throws IOException {
        this.worldDir = worldDir;
        for (ResourceKey<Level> key : List.of(Level.f_46428_, Level.f_46429_, Level.f_46430_)) {
            levels.put(key, new ServerLevel(key));
        }
        Path datapacks = worldDir.resolve("datapacks");
        if (Files.isDirectory(datapacks)) {
            try (Stream<Path> files = Files.walk(datapacks)) {
                for (Path file : files.sorted().toList()) {
                    Path relative = datapacks.relativize(file);
                    if (relative.getNameCount() < 5 || !relative.getName(1).toString().equals("data")
                            || !relative.getName(3).toString().equals("dimension") || !file.toString().endsWith(".json")) {
                        continue;
                    }
                    String path = relative.subpath(4, relative.getNameCount()).toString().replace('\\', '/');
                    ResourceLocation id = new ResourceLocation(relative.getName(2).toString(), path.substring(0, path.length() - 5));
                    ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, id);
                    levels.putIfAbsent(key, new ServerLevel(key));
                }
            }
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    /** A player joins in the overworld, one block above the centre of its spawn block. */
    public ServerPlayer join(String name) {
        ServerLevel overworld = levels.get(Level.f_46428_);
        ServerPlayer player = new ServerPlayer(overworld, new GameProfile(name));
        BlockPos spawn = overworld.m_220360_();
        player.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_() + 1.0, spawn.m_123343_() + 0.5, overworld.m_220361_(), 0.0F);
        players.add(player);
        return player;
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(player -> player.m_36316_().getName().equals(name)).findFirst().orElse(null);
    }

    /** A place in the world folder. */
    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.relativePath()).normalize();
    }

    /** The loaded level, or null. */
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    /** All loaded levels. */
    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    public Commands m_129892_() {
        return commands;
    }
}
