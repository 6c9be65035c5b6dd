// Stand-in for Minecraft's NbtString (class_2519): the string NBT tag. A stand-in, not the game's code.
package net.minecraft;

import java.util.Objects;

/** An immutable string tag (type 8). */
public final class class_2519 implements class_2520 {
    private static final class_2519 EMPTY = new class_2519("");
    private final String value;

    private class_2519(String value) { this.value = value; }

    /** of: null is refused, as in the game. */
    public static class_2519 method_23256(String value) {
        Objects.requireNonNull(value, "Null string not allowed");
        return value.isEmpty() ? EMPTY : new class_2519(value);
    }

    /** The wrapped string. */
    public String asString() { return value; }

    @Override public byte getType() { return STRING_TYPE; }
    @Override public class_2519 copy() { return this; } // immutable
    @Override public boolean equals(Object o) { return o instanceof class_2519 s && s.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
    /**
     * Always double quotes; the game may quote with single quotes.
     */
    @Override public String toString() { return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
