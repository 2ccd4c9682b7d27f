// Stand-in for the game's command library (Brigadier): a small working replacement written from the mod's calls.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Completions for an argument node, given the arguments typed before it. */
@FunctionalInterface
public interface SuggestionProvider<S> {
    /**
     * Gives Suggestions directly, not Brigadier's CompletableFuture.
     */
    Suggestions getSuggestions(CommandContext<S> context, SuggestionsBuilder builder) throws CommandSyntaxException;
}
