// Part of the stand-in host, not the game's code: an integrated server and one client in this process. The server
// and the client each run on their own thread; packets go between them through queues, custom payloads encoded with
// their registered codecs. Further players join without a client: what they are sent is recorded.
package net.minecraft.host;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.PayloadPacket;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_2680;
import net.minecraft.class_2703;
import net.minecraft.class_2767;
import net.minecraft.class_2828;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_1109;
import net.minecraft.server.MinecraftServer;
import qouteall.dimlib.api.DimensionAPI;

public final class Game {
    private final Path gameDir;
    private final ExecutorService serverThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "Server thread"));
    private final ExecutorService clientThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "Render thread"));
    private final ConcurrentLinkedQueue<class_2596> toClient = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<Inbound> toServer = new ConcurrentLinkedQueue<>();
    private final Map<String, List<class_2596>> remoteInboxes = new LinkedHashMap<>();
    private final List<String> received = new ArrayList<>();
    private MinecraftServer server;
    private class_310 client;
    private class_3222 player;
    private class_1937 blocksSentOf;
    private int blocksSentAt;

    private record Inbound(UUID player, class_2596 packet) {}

    public Game(Path gameDir) { this.gameDir = gameDir.toAbsolutePath().normalize(); }

    public MinecraftServer server() { return server; }
    public class_310 client() { return client; }
    public class_3222 player() { return player; }
    public List<String> received() { return received; }

    /** Starts the server, joins the client's player (an operator) and opens its world. */
    public void start(String playerName) {
        onServer(() -> {
            server = new MinecraftServer(gameDir.resolve("saves").resolve("world"));
            DimensionAPI.setHost((srv, id, options) -> srv.addDimension(id, options));
            server.start();
            GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes()), playerName);
            server.method_3760().method_14582(profile);
            player = server.method_3760().connect(profile, toClient::add);
            return null;
        });
        onClient(() -> {
            client = new class_310(gameDir);
            UUID id = player.method_5667();
            client.setRespawnHandler(() -> toServer.add(new Inbound(id, new RespawnRequest())));
            // Leaving the world (to the title screen): the server lets the player go.
            client.setDisconnectHandler(() -> toServer.add(new Inbound(id, new LeaveRequest())));
            // The world list's Play: the world is still served, so the player joins it again.
            client.setWorldOpener(name -> rejoin());
            openClientWorld();
            return null;
        });
        pump();
    }

    /** On the client thread: a client world and player for the server's player, joined through its own connection. */
    private void openClientWorld() {
        class_638 world = new class_638(player.method_37908().method_27983());
        class_634 handler = new class_634();
        UUID id = player.method_5667();
        handler.setConnection(p -> toServer.add(new Inbound(id, p)));
        class_746 clientPlayer = new class_746(world, player.method_7334(), handler);
        clientPlayer.method_5838(player.method_5628());
        world.method_8649(clientPlayer);
        client.joinWorld(world, clientPlayer);
    }

    /** On the client thread: the player that left joins again, with its inventory and (in the same world) its place. */
    private void rejoin() {
        class_3222 left = player;
        onServer(() -> {
            deliverToServer(); // the leave goes first
            player = server.method_3760().connect(left.method_7334(), toClient::add, p -> {
                for (int i = 0; i < left.method_31548().method_5439(); i++) p.method_31548().method_5447(i, left.method_31548().method_5438(i));
                if (left.method_37908() == p.method_37908())
                    p.method_5808(left.method_23317(), left.method_23318(), left.method_23321(), left.method_36454(), left.method_36455());
            });
            return null;
        });
        blocksSentOf = null; // the client's new world has no blocks yet
        openClientWorld();
    }

    /** Joins another player with no client; what it is sent is recorded. */
    public class_3222 addPlayer(String name) {
        class_3222 p = onServer(() -> {
            GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
            List<class_2596> inbox = new ArrayList<>();
            remoteInboxes.put(name, inbox);
            class_3222 joined = server.method_3760().connect(profile, packet -> { synchronized (inbox) { inbox.add(packet); } });
            joined.method_5808(player.method_23317() + 2, player.method_23318(), player.method_23321(), 0, 0);
            return joined;
        });
        pump();
        return p;
    }

    public List<class_2596> inbox(String name) { return remoteInboxes.getOrDefault(name, List.of()); }

    /** Advances n ticks: a server tick, then the client's packets and tick. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            onServer(() -> {
                deliverToServer();
                server.tick();
                sendSnapshot();
                return null;
            });
            onClient(() -> {
                deliverToClient();
                client.tick();
                return null;
            });
        }
        deliver(); // each tick already sent the world
    }

    /** Delivers the packets in flight both ways, the world as it now stands first, without advancing time. */
    public void pump() {
        onServer(() -> { sendSnapshot(); return null; });
        deliver();
    }

    private void deliver() {
        for (int round = 0; round < 8 && (!toServer.isEmpty() || !toClient.isEmpty()); round++) {
            onServer(() -> { deliverToServer(); return null; });
            onClient(() -> { deliverToClient(); client.runTasks(); return null; });
        }
    }

    // ── server side ──

    private void deliverToServer() {
        Inbound in;
        while ((in = toServer.poll()) != null) {
            class_3222 from = server.method_3760().method_14602(in.player());
            if (from != null) handle(from, in.packet());
        }
    }

    /** A packet from a player's client, on the server thread. */
    public void handle(class_3222 from, class_2596 packet) {
        if (packet instanceof PayloadPacket p) {
            ServerPlayNetworking.receive(from, p);
        } else if (packet instanceof ChatPacket chat) {
            if (chat.message().startsWith("/")) {
                server.method_3734().method_44252(class_2168.of(from), chat.message());
            } else { // the chat line names the sender by its display name, as the game does
                server.method_3760().method_43514(class_2561.method_43470("<" + from.method_5476().getString() + "> " + chat.message()), false);
            }
        } else if (packet instanceof SneakPacket sneak) {
            from.method_5660(sneak.pressed());
        } else if (packet instanceof UseItemPacket use) {
            useItem(from, use.hand());
        } else if (packet instanceof class_2828 move) {
            from.field_13987.method_12063(move);
        } else if (packet instanceof LeaveRequest) {
            server.method_3760().disconnect(from);
            server.save(); // leaving a singleplayer world saves it
        } else if (packet instanceof RespawnRequest) {
            class_3222 fresh = server.method_3760().method_14556(from, false);
            if (from == player) player = fresh;
        }
    }

    /** The server's part of using an item: the Fabric callback, then the item's own use. */
    public class_1271<class_1799> useItem(class_3222 p, class_1268 hand) {
        class_1271<class_1799> result = UseItemCallback.EVENT.invoker().interact(p, p.method_37908(), hand);
        if (result.method_5467() != class_1269.field_5811) return result;
        // Unlike the game's item use, there is no spectator or cooldown check before the item's
        // own use.
        class_1799 stack = p.method_5998(hand);
        result = stack.method_7909().method_7836(p.method_37908(), p, hand);
        if (result.method_5466() != stack) p.method_6122(hand, result.method_5466());
        return result;
    }

    private void sendSnapshot() {
        class_3222 p = server.method_3760().method_14602(player.method_5667());
        if (p == null) return;
        player = p;
        // Only the client's player is sent snapshots. Players joined by addPlayer never get the
        // world, unlike in the game.
        p.field_13987.method_14364(EntitySnapshot.of(p.method_37908()));
        p.field_13987.method_14364(InventorySnapshot.of(p.method_31548()));
        // After a block changed in the player's world, or the player went to another, the client gets that world's blocks.
        class_1937 world = p.method_37908();
        if (world == blocksSentOf && world.blockChanges() == blocksSentAt) return;
        blocksSentOf = world;
        blocksSentAt = world.blockChanges();
        // The whole block map goes out again after any change, where the game sends chunks and
        // single block updates.
        p.field_13987.method_14364(new BlockSnapshot(world.method_27983(), world.blocks()));
    }

    // ── client side ──

    private void deliverToClient() {
        class_2596 packet;
        while ((packet = toClient.poll()) != null) {
            if (packet instanceof PayloadPacket p) received.add(p.channel().toString());
            class_634 handler = client.method_1562();
            if (handler != null && handler.handlePacket(packet)) continue;
            if (packet instanceof EntitySnapshot s) applySnapshot(s);
            else if (packet instanceof BlockSnapshot b) { if (client.field_1687 != null && client.field_1687.method_27983().equals(b.world())) client.field_1687.setBlocks(b.blocks()); }
            else if (packet instanceof InventorySnapshot inv) { if (client.field_1724 != null) inv.applyTo(client.field_1724.method_31548()); }
            else if (packet instanceof class_2767 sound) {
                client.method_1483().method_4873(class_1109.method_4757(sound.sound().comp_349(), sound.pitch(), sound.volume()));
            } else if (packet instanceof class_2703 list && handler != null) {
                handler.addPlayerListEntry(new GameProfile(list.playerId(), list.displayName()));
            }
        }
    }

    /** Makes the client's world match what the server said: its dimension, its time and its entities. */
    private void applySnapshot(EntitySnapshot s) {
        class_638 world = client.field_1687;
        class_746 self = client.field_1724;
        if (world == null || self == null) return;
        if (!world.method_27983().equals(s.world())) {
            world = new class_638(s.world());
            world.method_8649(self);
            client.setWorld(world);
        }
        world.setTime(s.time());
        Set<Integer> seen = new HashSet<>();
        for (EntitySnapshot.Entry e : s.entities()) {
            seen.add(e.id());
            class_1297 entity = e.id() == self.method_5628() ? self : world.method_8469(e.id());
            if (entity == null) {
                entity = e.player() ? new RemotePlayer(world, new GameProfile(e.uuid(), e.name()))
                        : class_7923.field_41177.method_10223(e.type()) == null ? null
                        : class_7923.field_41177.method_10223(e.type()).method_5883(world);
                if (entity == null) continue;
                entity.method_5838(e.id());
                entity.method_5826(e.uuid());
                world.method_8649(entity);
            }
            entity.method_5808(e.x(), e.y(), e.z(), e.yaw(), e.pitch());
            entity.method_5665(e.customName() == null ? null : class_2561.method_43470(e.customName()));
            entity.method_5834(e.glowing());
            if (entity.method_5841() != null) entity.method_5841().apply(e.tracked());
            if (entity instanceof class_1309 living) living.method_6033(e.health());
        }
        for (class_1297 e : world.allEntities()) if (!seen.contains(e.method_5628()) && e != self) world.removeEntity(e);
    }

    // ── threads ──

    public <T> T onServer(Callable<T> task) { return run(serverThread, task); }

    public <T> T onClient(Callable<T> task) { return run(clientThread, task); }

    private static <T> T run(ExecutorService thread, Callable<T> task) {
        try {
            return thread.submit(task).get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new IllegalStateException(cause);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** Saves the worlds and stops both threads. */
    public void stop() {
        if (server != null) onServer(() -> { server.save(); return null; });
        serverThread.shutdownNow();
        clientThread.shutdownNow();
    }

    /** The client asks to respawn its player. */
    record RespawnRequest() implements class_2596 {}

    /** The client left the world. */
    record LeaveRequest() implements class_2596 {}

    /** The blocks set in a world (what the game's chunk and block update packets carry). */
    record BlockSnapshot(class_5321<class_1937> world, Map<class_2338, class_2680> blocks) implements class_2596 {}
}
