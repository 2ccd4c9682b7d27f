// Stand-in for the game's server start: loads the mod as the loader does, starts the server on a
// world folder, joins operator players and runs each line of standard input as the first player's
// chat command. A line ending in a tab prints the suggestions for the text before the tab.
package net.minecraft.server;

import com.peltaro.mvforge.MultiverseForge;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class Main {
    private Main() {
    }

    /** Arguments: the world folder (default "world"), then the players' names (default one). */
    public static void main(String[] args) throws Exception {
        new MultiverseForge();
        Path worldDir = Path.of(args.length > 0 ? args[0] : "world");
        MinecraftServer server = new MinecraftServer(worldDir);
        ServerPlayer player = server.join(args.length > 1 ? args[1] : "Player");
        for (int i = 2; i < args.length; i++) server.join(args[i]);
        System.out.println("Server started on " + worldDir + "; commands run as " + player.m_36316_().getName()
                + ", operator. A line ending in a tab shows suggestions; end of input stops.");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // Every line runs at level 4, without the game's operator list.
            CommandSourceStack source = new CommandSourceStack(server, player.m_284548_(), player, 4, System.out::println);
            if (line.endsWith("\t")) {
                String typed = line.substring(line.startsWith("/") ? 1 : 0, line.length() - 1);
                System.out.println("suggestions: " + String.join(" ", server.m_129892_().getDispatcher().suggest(typed, source)));
            } else if (!line.isBlank()) {
                server.m_129892_().m_230957_(source, line);
            }
        }
    }
}
