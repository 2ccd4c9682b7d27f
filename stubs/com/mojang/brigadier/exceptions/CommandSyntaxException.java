// Stand-in for the game's command library (Brigadier): a small working replacement written from the mod's calls.
package com.mojang.brigadier.exceptions;

/** A command line that cannot run as typed; the message is shown to whoever typed it. */
public class CommandSyntaxException extends Exception {
    /**
     * Brigadier's takes an exception type and a Message.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
