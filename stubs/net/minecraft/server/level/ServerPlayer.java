// Stand-in for the game's connected player.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

/**
 * Connected from construction; the game sets the connection at login.
 */
public class ServerPlayer extends Entity {
    /** The player's connection. */
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);
    private final GameProfile profile;

    public ServerPlayer(ServerLevel level, GameProfile profile) {
        super(level);
        this.profile = profile;
    }

    public ServerLevel m_284548_() {
        return level;
    }

    public GameProfile m_36316_() {
        return profile;
    }
}
