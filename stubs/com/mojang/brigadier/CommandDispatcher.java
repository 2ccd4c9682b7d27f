// Stand-in for the game's command library (Brigadier): a small working replacement written from the mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Holds the registered command trees and runs typed lines over them. A line is split into words at
 * single spaces; each word must be taken by one node of the tree, the first node on each level
 * being the command name.
 */
public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    /** A command registered again under the same name replaces the earlier tree. */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.put(command.getLiteral(), command);
    }

    /**
     * Runs the command that the whole line reaches and returns its result. Nodes the source may not
     * use are skipped, so their commands are unknown to it.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = match(roots.values(), input.split(" ", -1), 0, source, arguments);
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return command.run(new CommandContext<>(source, arguments));
    }

    /**
     * Tries the nodes in registration order: the first branch that takes every word and ends on a
     * node with a command wins. Null when no branch does; the first argument error met is thrown
     * when no branch succeeds.
     */
    private Command<S> match(Collection<? extends ArgumentBuilder<S, ?>> nodes, String[] words, int index, S source,
                             Map<String, Object> arguments) throws CommandSyntaxException {
        CommandSyntaxException failure = null;
        // Registration order decides here; Brigadier prefers a literal child matching the word
        // over argument children.
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.getRequirement().test(source)) continue;
            Map<String, Object> parsed = new HashMap<>(arguments);
            try {
                if (!node.parse(words[index], parsed)) continue;
                Command<S> command = index + 1 == words.length
                        ? node.getCommand()
                        : match(node.getArguments(), words, index + 1, source, parsed);
                if (command != null) {
                    arguments.putAll(parsed);
                    return command;
                }
            } catch (CommandSyntaxException ex) {
                if (failure == null) failure = ex;
            }
        }
        if (failure != null) throw failure;
        return null;
    }

    /** The completions for the last, partly typed word of the line, sorted and without repeats. */
    public List<String> suggest(String input, S source) throws CommandSyntaxException {
        Set<String> out = new TreeSet<>();
        collect(roots.values(), input.split(" ", -1), 0, source, new HashMap<>(), out);
        return new ArrayList<>(out);
    }

    private void collect(Collection<? extends ArgumentBuilder<S, ?>> nodes, String[] words, int index, S source,
                         Map<String, Object> arguments, Set<String> out) throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.getRequirement().test(source)) continue;
            if (index + 1 == words.length) {
                out.addAll(node.suggest(new CommandContext<>(source, arguments), new SuggestionsBuilder(words[index])).getList());
                continue;
            }
            Map<String, Object> parsed = new HashMap<>(arguments);
            try {
                if (!node.parse(words[index], parsed)) continue;
            } catch (CommandSyntaxException ex) {
                continue;
            }
            collect(node.getArguments(), words, index + 1, source, parsed, out);
        }
    }
}
