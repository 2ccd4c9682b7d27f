// Stand-in for the game's registry type; only its name is used, in registry keys.
package net.minecraft.core;

public interface Registry<T> {
}
