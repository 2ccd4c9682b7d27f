// Stand-in for the game's named place inside a world folder.
package net.minecraft.world.level.storage;

public record LevelResource(String relativePath) {
    /** The world folder's root. */
    public static final LevelResource f_78182_ = new LevelResource(".");
}
