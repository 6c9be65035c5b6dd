// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload id, for one direction. Not Fabric's code.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.impl.PayloadPacket;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B extends class_2540> {
    private static final PayloadTypeRegistry<class_2540> S2C = new PayloadTypeRegistry<>("S2C");
    private static final PayloadTypeRegistry<class_2540> C2S = new PayloadTypeRegistry<>("C2S");

    private final String side;
    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new HashMap<>();

    private PayloadTypeRegistry(String side) { this.side = side; }

    public static PayloadTypeRegistry<class_2540> playS2C() { return S2C; }

    public static PayloadTypeRegistry<class_2540> playC2S() { return C2S; }

    /**
     * Unlike Fabric's register, which returns the registered payload type, this one returns
     * nothing; as in Fabric, registering a second codec for an id throws.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id.comp_2242(), codec) != null) {
            throw new IllegalArgumentException(side + " payload already registered: " + id.comp_2242());
        }
    }

    /** Encodes a payload with its registered codec into a packet for the wire. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public PayloadPacket encode(class_8710 payload) {
        class_2960 channel = payload.method_56479().comp_2242();
        class_9139 codec = codecs.get(channel);
        if (codec == null) throw new IllegalStateException(side + " payload not registered: " + channel);
        class_2540 buf = new class_2540(Unpooled.buffer());
        codec.encode(buf, payload);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return new PayloadPacket(channel, bytes);
    }

    /** Decodes a packet from the wire with the codec registered for its channel. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public class_8710 decode(PayloadPacket packet) {
        class_9139 codec = codecs.get(packet.channel());
        if (codec == null) throw new IllegalStateException(side + " payload not registered: " + packet.channel());
        return (class_8710) codec.decode(new class_2540(Unpooled.wrappedBuffer(packet.data())));
    }
}
