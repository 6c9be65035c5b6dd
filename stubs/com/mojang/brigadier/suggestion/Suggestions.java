// Stand-in for Brigadier's Suggestions (com.mojang.brigadier.suggestion): written for the stand-in host, not Mojang's code.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** A list of completions for one span of the typed line. */
public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(StringRange.at(0), List.of());

    private final StringRange range;
    private final List<Suggestion> suggestions;

    public Suggestions(StringRange range, List<Suggestion> suggestions) {
        this.range = range;
        this.suggestions = List.copyOf(suggestions);
    }

    public StringRange getRange() {
        return range;
    }

    public List<Suggestion> getList() {
        return suggestions;
    }

    public boolean isEmpty() {
        return suggestions.isEmpty();
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    /** All completions of {@code parts} in one list, each text once, sorted case-insensitively. */
    public static Suggestions merge(String input, Collection<Suggestions> parts) {
        Map<String, Suggestion> byText = new LinkedHashMap<>();
        int start = input.length();
        int end = 0;
        for (Suggestions part : parts) {
            for (Suggestion s : part.getList()) {
                byText.putIfAbsent(s.getText(), s);
                start = Math.min(start, s.getRange().getStart());
                end = Math.max(end, s.getRange().getEnd());
            }
        }
        if (byText.isEmpty()) {
            return EMPTY;
        }
        List<Suggestion> list = new ArrayList<>(byText.values());
        list.sort((a, b) -> a.getText().compareToIgnoreCase(b.getText()));
        return new Suggestions(StringRange.between(start, end), list);
    }

    @Override
    public String toString() {
        return "Suggestions" + suggestions;
    }
}
