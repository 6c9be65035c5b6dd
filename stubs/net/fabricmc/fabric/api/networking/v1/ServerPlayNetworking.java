// Stand-in for Fabric API's ServerPlayNetworking: sends payloads through a player's connection and routes
// received ones to the registered handlers. Not Fabric's code.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.impl.PayloadPacket;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    private static final Map<class_2960, PlayPayloadHandler<?>> HANDLERS = new HashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return HANDLERS.putIfAbsent(id.comp_2242(), handler) == null;
    }

    public static void send(class_3222 player, class_8710 payload) {
        player.field_13987.method_14364(PayloadTypeRegistry.playS2C().encode(payload));
    }

    /** Called by the stand-in server when a payload packet arrives from a player's client. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean receive(class_3222 player, PayloadPacket packet) {
        PlayPayloadHandler handler = HANDLERS.get(packet.channel());
        if (handler == null) return false;
        class_8710 payload = PayloadTypeRegistry.playC2S().decode(packet);
        MinecraftServer server = player.method_5682();
        handler.receive(payload, new Context() {
            @Override public MinecraftServer server() { return server; }
            @Override public class_3222 player() { return player; }
        });
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> { void receive(T payload, Context context); }

    /**
     * Fabric's Context also has responseSender(); this stub's does not.
     */
    public interface Context {
        MinecraftServer server();
        class_3222 player();
    }
}
