// Stand-in for the game's player profile: just the player's name.
package com.mojang.authlib;

public class GameProfile {
    private final String name;

    /**
     * Name only; the authlib profile also holds a UUID.
     */
    public GameProfile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
