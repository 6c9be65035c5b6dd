/*
 * Wraps the platform's payload networking so the mod can send raw byte buffers on named channels
 * in both directions. Each register method attaches a pass-through codec to a channel id once,
 * copying bytes out on encode and wrapping everything left in the packet on decode, while
 * BufPayload carries the id together with the buffer. The send methods wrap a buffer in a
 * BufPayload for a channel, and the receiver methods unwrap it and hand the buffer to a
 * ServerReceiver or ClientReceiver callback.
 */
package com.dalraria.turnbattle;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_634;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

public class Net121 {

    /**
     * These hold the ids already registered for each direction, so a repeated registration call
     * returns early instead of registering the same payload type twice.
     */
    private static final Set<class_2960> registeredS2C = new HashSet<>();
    private static final Set<class_2960> registeredC2S = new HashSet<>();

    // ── Channel registration ────────────────────────────────────────

    public static void registerS2CChannel(class_2960 id) {
        if (!registeredS2C.add(id)) return;
        class_8710.class_9154<BufPayload> pid = new class_8710.class_9154<>(id);
        class_9139<class_2540, BufPayload> codec = class_9139.method_56438(
                (payload, buf) -> {
                    class_2540 data = payload.data();
                    // Copies the payload's readable range, starting at its reader index, into the
                    // outgoing buffer.
                    buf.method_52977(data, data.readerIndex(), data.readableBytes());
                },
                buf -> new BufPayload(pid, new class_2540(buf.readBytes(buf.readableBytes())))
        );
        PayloadTypeRegistry.playS2C().register(pid, codec);
    }

    public static void registerC2SChannel(class_2960 id) {
        // Same pass-through codec as the S2C path, registered for the client-to-server direction
        // instead.
        if (!registeredC2S.add(id)) return;
        class_8710.class_9154<BufPayload> pid = new class_8710.class_9154<>(id);
        class_9139<class_2540, BufPayload> codec = class_9139.method_56438(
                (payload, buf) -> {
                    class_2540 data = payload.data();
                    buf.method_52977(data, data.readerIndex(), data.readableBytes());
                },
                buf -> new BufPayload(pid, new class_2540(buf.readBytes(buf.readableBytes())))
        );
        PayloadTypeRegistry.playC2S().register(pid, codec);
    }

    // ── Server → Client ─────────────────────────────────────────────

    public static void sendToClient(class_3222 player, class_2960 channel, class_2540 buf) {
        // A new payload id is built from the channel on each call rather than reusing the one
        // created at registration.
        class_8710.class_9154<BufPayload> id = new class_8710.class_9154<>(channel);
        ServerPlayNetworking.send(player, new BufPayload(id, buf));
    }


    public static void registerServerReceiver(class_2960 channel, ServerReceiver handler) {
        // The responseSender argument is passed as null, so server handlers cannot use it to
        // reply.
        ServerPlayNetworking.registerGlobalReceiver(
                new class_8710.class_9154<BufPayload>(channel),
                (payload, ctx) -> handler.receive(ctx.server(), ctx.player(),
                        ctx.player().field_13987, payload.data(), null));
    }

    // ── Client → Server ─────────────────────────────────────────────

    public static void sendToServer(class_2960 channel, class_2540 buf) {
        class_8710.class_9154<BufPayload> id = new class_8710.class_9154<>(channel);
        // Mirrors sendToClient in the other direction, with no player argument because the client
        // has a single connection.
        ClientPlayNetworking.send(new BufPayload(id, buf));
    }


    public static void registerClientReceiver(class_2960 channel, ClientReceiver handler) {
        ClientPlayNetworking.registerGlobalReceiver(
                new class_8710.class_9154<BufPayload>(channel),
                (payload, ctx) -> handler.receive(ctx.client(), ctx.player().field_3944, payload.data(), null));
    }

    // ── Payload carrier ─────────────────────────────────────────────

    public record BufPayload(class_8710.class_9154<BufPayload> id, class_2540 data)
            implements class_8710 {
        @Override public class_8710.class_9154<BufPayload> method_56479() { return id; }
    }

    // ── Functional interfaces ────────────────────────────────────────

    @FunctionalInterface
    public interface ServerReceiver {
        void receive(MinecraftServer server, class_3222 player,
                     class_3244 handler, class_2540 buf, Object responseSender);
    }

    /**
     * Same shape as ServerReceiver without the server and player arguments; registerClientReceiver
     * also passes null for responseSender.
     */
    @FunctionalInterface
    public interface ClientReceiver {
        void receive(class_310 client, class_634 handler,
                     class_2540 buf, Object responseSender);
    }
}
