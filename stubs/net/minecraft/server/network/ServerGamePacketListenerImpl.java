// Stand-in for the game's player connection: moves the player and prints what it would send.
package net.minecraft.server.network;

import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Teleports the player within its level. */
    public void m_9774_(double x, double y, double z, float yaw, float pitch) {
        player.m_7678_(x, y, z, yaw, pitch);
        System.out.printf(Locale.ROOT, "[position] %s in %s at %.2f %.2f %.2f facing %.1f %.1f%n", player.m_36316_().getName(),
                player.m_284548_().m_46472_().m_135782_(), x, y, z, yaw, pitch);
    }
}
