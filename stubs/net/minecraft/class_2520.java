// Stand-in for Minecraft's NbtElement (class_2520): the common type of NBT tags. A stand-in, not the game's code.
package net.minecraft;

/**
 * One node of an NBT tree. Each kind of tag has a one-byte type id, used in the binary form
 * written by {@link class_2507} and by {@link class_2487#contains(String, int)} and
 * {@link class_2487#method_10554(String, int)}.
 */
public interface class_2520 {
    byte END_TYPE = 0;
    byte BYTE_TYPE = 1;
    byte SHORT_TYPE = 2;
    byte INT_TYPE = 3;
    byte LONG_TYPE = 4;
    byte FLOAT_TYPE = 5;
    byte DOUBLE_TYPE = 6;
    byte BYTE_ARRAY_TYPE = 7;
    byte STRING_TYPE = 8;
    byte LIST_TYPE = 9;
    byte COMPOUND_TYPE = 10;
    byte INT_ARRAY_TYPE = 11;
    byte LONG_ARRAY_TYPE = 12;
    /** Accepted by contains(key, type): any numeric tag (byte, short, int, long, float, double). */
    int NUMBER_TYPE = 99;

    /** The tag's type id (one of the *_TYPE constants). */
    byte getType();

    /** A deep copy; immutable tags may return themselves. */
    class_2520 copy();

    /** Byte array tag (type 7). Not named by the mod; kept so any NBT file can be read and written back. */
    final class ByteArray implements class_2520 {
        private final byte[] value;
        /**
         * Copied in; the game's byte and long array tags keep the caller's array.
         */
        public ByteArray(byte[] value) { this.value = value.clone(); }
        public byte[] getByteArray() { return value; }
        @Override public byte getType() { return BYTE_ARRAY_TYPE; }
        @Override public ByteArray copy() { return new ByteArray(value); }
        @Override public boolean equals(Object o) { return o instanceof ByteArray b && java.util.Arrays.equals(value, b.value); }
        @Override public int hashCode() { return java.util.Arrays.hashCode(value); }
        @Override public String toString() { return java.util.Arrays.toString(value) + "B"; }
    }

    /** Long array tag (type 12). Not named by the mod; kept so any NBT file can be read and written back. */
    final class LongArray implements class_2520 {
        private final long[] value;
        public LongArray(long[] value) { this.value = value.clone(); }
        public long[] getLongArray() { return value; }
        @Override public byte getType() { return LONG_ARRAY_TYPE; }
        @Override public LongArray copy() { return new LongArray(value); }
        @Override public boolean equals(Object o) { return o instanceof LongArray b && java.util.Arrays.equals(value, b.value); }
        @Override public int hashCode() { return java.util.Arrays.hashCode(value); }
        @Override public String toString() { return java.util.Arrays.toString(value) + "L"; }
    }
}
