// Stand-in for the game's command library (Brigadier): a small working replacement written from the mod's calls.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Map;

/** A node that takes exactly its own name. */
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    public LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public boolean parse(String word, Map<String, Object> arguments) {
        return word.equals(literal);
    }

    @Override
    public Suggestions suggest(CommandContext<S> context, SuggestionsBuilder builder) {
        // Case-sensitive here; Brigadier compares both lower-cased.
        if (literal.startsWith(builder.getRemaining())) builder.suggest(literal);
        return builder.build();
    }
}
