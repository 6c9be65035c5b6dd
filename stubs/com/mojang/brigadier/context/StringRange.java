// Stand-in for Brigadier's StringRange (com.mojang.brigadier.context): written for the stand-in host, not Mojang's code.
package com.mojang.brigadier.context;

/** A span [start, end) of a typed command line. */
public final class StringRange {
    private final int start;
    private final int end;

    public StringRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static StringRange between(int start, int end) {
        return new StringRange(start, end);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringRange && ((StringRange) o).start == start && ((StringRange) o).end == end;
    }

    @Override
    public int hashCode() {
        return 31 * start + end;
    }

    @Override
    public String toString() {
        return "[" + start + ", " + end + ")";
    }
}
