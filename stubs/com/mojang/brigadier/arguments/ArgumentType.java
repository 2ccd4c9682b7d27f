// Stand-in for the game's command library (Brigadier): a small working replacement written from the mod's calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Turns one typed word into an argument value, or refuses it. */
public interface ArgumentType<T> {
    /**
     * Takes a whole word; Brigadier's parse reads from a StringReader.
     */
    T parse(String word) throws CommandSyntaxException;
}
