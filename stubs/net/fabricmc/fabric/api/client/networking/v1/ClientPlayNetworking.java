// Stand-in for Fabric API's ClientPlayNetworking: a stand-in, not Fabric's code.
// Sends payloads to the server through the client's play connection and runs the handlers of payloads the server
// sends.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.impl.PayloadPacket;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    private static final Map<class_2960, PlayPayloadHandler<?>> HANDLERS = new HashMap<>();

    /** Registers the handler of a server-to-client payload type; false if the id already has one. */
    public static synchronized <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id,
                                                                                   PlayPayloadHandler<T> handler) {
        return HANDLERS.putIfAbsent(id.comp_2242(), handler) == null;
    }

    /** Encodes the payload with its C2S codec and sends it through the client's network handler. */
    public static void send(class_8710 payload) {
        class_310 client = class_310.method_1551();
        class_634 handler = client == null ? null : client.method_1562();
        if (handler == null) throw new IllegalStateException("Cannot send packets when not in game!");
        handler.method_52787(PayloadTypeRegistry.playC2S().encode(payload));
    }

    /**
     * Called by the host on the client thread when a payload packet arrives from the server: decodes it with the S2C
     * codec and runs the registered handler. Returns false when no handler is registered for its channel.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean receive(PayloadPacket packet) {
        PlayPayloadHandler handler;
        synchronized (ClientPlayNetworking.class) {
            handler = HANDLERS.get(packet.channel());
        }
        if (handler == null) return false;
        class_8710 payload = PayloadTypeRegistry.playS2C().decode(packet);
        class_310 client = class_310.method_1551();
        class_746 player = client == null ? null : client.field_1724;
        handler.receive(payload, new Context() {
            @Override public class_310 client() { return client; }
            @Override public class_746 player() { return player; }
        });
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> { void receive(T payload, Context context); }

    /**
     * Real Context also offers responseSender(); this stub gives only client and player.
     */
    public interface Context {
        class_310 client();

        class_746 player();
    }
}
