// Stand-in for Brigadier's Suggestions (com.mojang.brigadier.suggestion): written for the stand-in host, not Mojang's code.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;
import java.util.List;

/** A list of completions for one span of the typed line. */
public class Suggestions {
    private final StringRange range;
    private final List<Suggestion> suggestions;

    public Suggestions(StringRange range, List<Suggestion> suggestions) {
        this.range = range;
        this.suggestions = List.copyOf(suggestions);
    }

    @Override
    public String toString() {
        return "Suggestions" + suggestions;
    }
}
