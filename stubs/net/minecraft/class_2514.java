// Stand-in for Minecraft's AbstractNbtNumber (class_2514): the numeric NBT tags. A stand-in, not the game's code.
package net.minecraft;

/**
 * A numeric tag. {@link class_2503} is the long tag; the byte, short, int, float and double tags
 * are {@link Num}, which the mod never names.
 */
public abstract class class_2514 implements class_2520 {
    /** The value as a boxed number of the tag's own Java type. */
    public abstract Number numberValue();

    /** longValue */
    public long method_10699() { return numberValue().longValue(); }

    public int intValue() { return numberValue().intValue(); }
    public short shortValue() { return numberValue().shortValue(); }
    public byte byteValue() { return numberValue().byteValue(); }
    public float floatValue() { return numberValue().floatValue(); }
    public double doubleValue() { return numberValue().doubleValue(); }

    @Override public class_2514 copy() { return this; } // immutable

    @Override public boolean equals(Object o) {
        return o instanceof class_2514 n && n.getType() == getType() && n.numberValue().equals(numberValue());
    }
    @Override public int hashCode() { return 31 * getType() + numberValue().hashCode(); }
    @Override public String toString() { return String.valueOf(numberValue()); }

    /** Byte, short, int, float or double tag: an immutable number with its type id. */
    public static final class Num extends class_2514 {
        private final byte type;
        private final Number value;

        private Num(byte type, Number value) { this.type = type; this.value = value; }

        /**
         * A new tag on each call; the game caches every byte and small ints.
         */
        public static Num ofByte(byte v) { return new Num(BYTE_TYPE, v); }
        public static Num ofShort(short v) { return new Num(SHORT_TYPE, v); }
        public static Num ofInt(int v) { return new Num(INT_TYPE, v); }
        public static Num ofFloat(float v) { return new Num(FLOAT_TYPE, v); }
        public static Num ofDouble(double v) { return new Num(DOUBLE_TYPE, v); }

        @Override public byte getType() { return type; }
        @Override public Number numberValue() { return value; }
    }
}
