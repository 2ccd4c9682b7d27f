// Stand-in for the game's loaded server level: a dimension key, a spawn and its game rules.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    /** Rules set by the gamerule command in this level, by name. */
    public final Map<String, String> gameRules = new HashMap<>();

    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    /** The level's spawn block; every stand-in level has the same plain one. */
    public BlockPos m_220360_() {
        return new BlockPos(10, 64, -3);
    }

    /** The spawn angle. */
    public float m_220361_() {
        return 90.0F;
    }
}
