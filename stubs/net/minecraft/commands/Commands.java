// Stand-in for the game's command table: node factories, the server's dispatcher, and the one
// vanilla command a job runs, gamerule.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;

import net.minecraft.network.chat.Component;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // Takes any word as rule and value; the game knows only its own rules, each typed.
        dispatcher.register(m_82127_("gamerule").requires(source -> source.m_6761_(2))
                .then(m_82129_("rule", StringArgumentType.word())
                        .executes(ctx -> gamerule(ctx.getSource(), StringArgumentType.getString(ctx, "rule"), null))
                        .then(m_82129_("value", StringArgumentType.word())
                                .executes(ctx -> gamerule(ctx.getSource(), StringArgumentType.getString(ctx, "rule"),
                                        StringArgumentType.getString(ctx, "value"))))));
    }

    /** A literal node. */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    /** An argument node. */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a command line (the leading slash is optional); a syntax error goes to the source and gives 0. */
    public int m_230957_(CommandSourceStack source, String command) {
        try {
            return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException ex) {
            source.m_81352_(Component.m_237113_(ex.getMessage()));
            return 0;
        }
    }

    /** Sets the rule in the source's level when a value is given, then shows it. */
    private static int gamerule(CommandSourceStack source, String rule, String value) {
        // Rules are kept per level here; the game's gamerule sets the server's one set.
        Map<String, String> rules = source.getLevel().gameRules;
        if (value != null) rules.put(rule, value);
        String current = rules.get(rule);
        source.m_288197_(() -> Component.m_237113_(current == null ? "Gamerule " + rule + " is not set in this level"
                : "Gamerule " + rule + " is " + (value == null ? "currently" : "now") + " set to: " + current), true);
        return 1;
    }
}
