// Stand-in for Brigadier's Suggestion (com.mojang.brigadier.suggestion): written for the stand-in host, not Mojang's code.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

/** One completion: {@code text} replaces the span {@code range} of the typed line. */
public class Suggestion {
    private final StringRange range;
    private final String text;

    public Suggestion(StringRange range, String text) {
        this.range = range;
        this.text = text;
    }

    @Override
    public String toString() {
        return text + "@" + range;
    }
}
