// Stand-in for the game's command library (Brigadier): a small working replacement written from the mod's calls.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The completions offered for one word. */
public class Suggestions {
    /**
     * Plain strings, unlike Brigadier's Suggestion objects with ranges.
     */
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = List.copyOf(list);
    }

    public List<String> getList() {
        return list;
    }
}
