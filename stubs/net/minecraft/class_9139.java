// Stand-in for Minecraft's PacketCodec (class_9139): turns a value into bytes on a buffer and back. A stand-in, not the game's code.
package net.minecraft;

/**
 * Reads a V from a buffer of type B ({@link #decode}) and writes one to it ({@link #encode}).
 *
 * @param <B> the buffer type, e.g. {@link class_2540}
 * @param <V> the value type
 */
public interface class_9139<B, V> {
    /** Reads one value from buf. */
    V decode(B buf);

    /** Writes value to buf. */
    void encode(B buf, V value);

    /**
     * of: a codec from an encoder that takes (value, buf) and a decoder that takes buf. Needs
     * class_9143 (ValueFirstEncoder) to declare {@code void encode(V value, B buf)} and class_9141
     * (PacketDecoder) to declare {@code V decode(B buf)}.
     */
    static <B, V> class_9139<B, V> method_56438(class_9143<B, V> encoder, class_9141<B, V> decoder) {
        java.util.Objects.requireNonNull(encoder, "encoder");
        java.util.Objects.requireNonNull(decoder, "decoder");
        return new class_9139<B, V>() {
            @Override public V decode(B buf) { return decoder.decode(buf); }
            @Override public void encode(B buf, V value) { encoder.encode(value, buf); }
        };
    }
}
