// Stand-in for Minecraft's NbtIntArray (class_2495): the int array NBT tag. A stand-in, not the game's code.
package net.minecraft;

import java.util.Arrays;

/** An int array tag (type 11). The array is copied in; {@link #getIntArray()} gives the live array. */
public final class class_2495 implements class_2520 {
    private final int[] value;

    /**
     * Copied here; the game's tag keeps the caller's array.
     */
    public class_2495(int[] value) { this.value = value.clone(); }

    /** The held array (not a copy). */
    public int[] getIntArray() { return value; }

    @Override public byte getType() { return INT_ARRAY_TYPE; }
    @Override public class_2495 copy() { return new class_2495(value); }
    @Override public boolean equals(Object o) { return o instanceof class_2495 a && Arrays.equals(value, a.value); }
    @Override public int hashCode() { return Arrays.hashCode(value); }
    @Override public String toString() { return "[I;" + Arrays.toString(value).replaceAll("[\\[\\]]", "") + "]"; }
}
