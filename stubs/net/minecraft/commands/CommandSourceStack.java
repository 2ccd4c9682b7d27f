// Stand-in for the game's command source: who runs a command, in which level, at which permission
// level, and where its messages go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final ServerPlayer player;
    private final int permissionLevel;
    private final Consumer<String> output;

    /** The player is null for the console; failure messages reach the output marked "ERROR: ". */
    public CommandSourceStack(MinecraftServer server, ServerLevel level, ServerPlayer player, int permissionLevel, Consumer<String> output) {
        this.server = server;
        this.level = level;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /** A success message. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        output.accept(message.get().getString());
    }

    /** A failure message. */
    public void m_81352_(Component message) {
        output.accept("ERROR: " + message.getString());
    }

    /** The player running the command. */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public CommandSourceStack m_81327_(ServerLevel level) {
        return new CommandSourceStack(server, level, player, permissionLevel, output);
    }

    public CommandSourceStack m_81325_(int permissionLevel) {
        return new CommandSourceStack(server, level, player, permissionLevel, output);
    }
}
