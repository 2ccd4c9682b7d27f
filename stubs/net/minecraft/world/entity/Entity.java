// Stand-in for the game's entity: a level, a position, a rotation and a fall distance.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.util.ITeleporter;

public class Entity {
    /** Fall distance. */
    public float f_19789_;
    protected ServerLevel level;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    protected Entity(ServerLevel level) {
        this.level = level;
    }

    /** Moves to that position and rotation in the current level. */
    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public float m_146908_() {
        return yaw;
    }

    public float m_146909_() {
        return pitch;
    }

    /** The loader's form: moves this entity into another level and lets the teleporter place it there. */
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        ServerLevel origin = level;
        return teleporter.placeEntity(this, origin, destination, yaw, spawnPortal -> {
            level = destination;
            return this;
        });
    }
}
