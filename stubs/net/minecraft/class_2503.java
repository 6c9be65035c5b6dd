// Stand-in for Minecraft's NbtLong (class_2503): the long NBT tag. A stand-in, not the game's code.
package net.minecraft;

/** An immutable long tag (type 4). */
public final class class_2503 extends class_2514 {
    private final long value;

    /**
     * Always a new tag; the game caches small values.
     */
    private class_2503(long value) { this.value = value; }

    /** of */
    public static class_2503 method_23251(long value) { return new class_2503(value); }

    @Override public byte getType() { return LONG_TYPE; }
    @Override public Number numberValue() { return value; }
    @Override public long method_10699() { return value; }
}
