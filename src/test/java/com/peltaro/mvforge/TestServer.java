package com.peltaro.mvforge;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * The mod constructed once, as the loader does, and a stand-in server started on a world folder,
 * with the operator player Steve and the player Alex; commands run through the server's Commands.
 */
public final class TestServer {
    static {
        // Runs once per class load, so a second TestServer on the same folder reuses the one mod
        // instance instead of constructing it again.
        new MultiverseForge();
    }

    public final Path worldDir;
    public final MinecraftServer server;
    public final ServerPlayer player;
    public final ServerPlayer other;
    private final List<String> output = new ArrayList<>();

    public TestServer(Path worldDir) throws IOException {
        this.worldDir = worldDir;
        this.server = new MinecraftServer(worldDir);
        this.player = server.join("Steve");
        this.other = server.join("Alex");
    }

    /** Runs the line as Steve at that permission level. */
    public int runAs(int permissionLevel, String line) {
        // Callers vary only the permission level; every message sent back lands in output.
        return run(new CommandSourceStack(server, player.m_284548_(), player, permissionLevel, output::add), line);
    }

    public int run(String line) {
        return runAs(4, line);
    }

    public int console(String line) {
        // No player here, so commands that need one fail, though this source still has level 4.
        return run(new CommandSourceStack(server, server.m_129880_(Level.f_46428_), null, 4, output::add), line);
    }

    private int run(CommandSourceStack source, String line) {
        // Cleared first, so out() holds only the last command's messages.
        output.clear();
        return server.m_129892_().m_230957_(source, line);
    }

    /** What the last command sent back, one message a line. */
    public String out() {
        return String.join("\n", output);
    }

    public List<String> suggest(String line) throws Exception {
        return server.m_129892_().getDispatcher().suggest(line,
                new CommandSourceStack(server, player.m_284548_(), player, 4, output::add));
    }
}
