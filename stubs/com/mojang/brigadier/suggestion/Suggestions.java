// Stand-in for Brigadier's Suggestions (com.mojang.brigadier.suggestion): written for the stand-in host, not Mojang's code.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** A list of completions for one span of the typed line. */
public class Suggestions {
    private final List<Suggestion> suggestions;

    public Suggestions(List<Suggestion> suggestions) {
        this.suggestions = List.copyOf(suggestions);
    }

    @Override
    public String toString() {
        return "Suggestions" + suggestions;
    }
}
