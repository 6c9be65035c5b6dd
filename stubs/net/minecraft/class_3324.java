// Stand-in for Minecraft's PlayerManager (class_3324): the players online, the operators, joining, leaving and
// respawning; fires Fabric's connection and respawn events. Not the game's code.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();
    private final Set<UUID> operators = new HashSet<>();

    public class_3324(MinecraftServer server) { this.server = server; }

    /** getServer */ public MinecraftServer method_14561() { return server; }
    /** getPlayerList */ public List<class_3222> method_14571() { return players; }

    /** getPlayer(uuid) */
    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : players) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    /** getPlayer(name) */
    public class_3222 method_14566(String name) {
        for (class_3222 p : players) if (p.method_7334().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** isOperator */ public boolean method_14569(GameProfile profile) { return operators.contains(profile.getId()); }
    /** addToOperators */ public void method_14582(GameProfile profile) { operators.add(profile.getId()); }

    /** sendToAll */ public void method_14581(class_2596 packet) { for (class_3222 p : players) p.field_13987.method_14364(packet); }

    /** broadcast */ public void method_43514(class_2561 message, boolean overlay) { for (class_3222 p : players) p.method_7353(message, overlay); }

    /** Joins a player: it is placed at the world spawn, its connection is set, and JOIN fires. */
    public class_3222 connect(GameProfile profile, Consumer<class_2596> connection) { return connect(profile, connection, p -> {}); }

    /** The same, with the player's saved data (a player coming back) loaded into it before it is added and JOIN fires. */
    public class_3222 connect(GameProfile profile, Consumer<class_2596> connection, Consumer<class_3222> savedData) {
        class_3218 world = server.method_30002();
        class_3222 player = new class_3222(server, world, profile);
        class_3244 handler = new class_3244(player);
        handler.setConnection(connection);
        class_2338 spawn = world.method_43126();
        player.method_5808(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, 0, 0);
        savedData.accept(player);
        players.add(player);
        world.addPlayer(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, payload -> ServerPlayNetworking.send(player, payload), server);
        return player;
    }

    /** Removes a player: DISCONNECT fires first, then it leaves its world. */
    public void disconnect(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        players.remove(player);
        player.method_37908().removeEntity(player);
    }

    /** respawnPlayer: a new player entity with the same profile and inventory at its spawn point; AFTER_RESPAWN fires */
    public class_3222 method_14556(class_3222 old, boolean alive) {
        class_3218 world = server.method_3847(old.method_26281());
        if (world == null) world = server.method_30002();
        old.method_37908().removeEntity(old);
        class_3222 fresh = new class_3222(server, world, old.method_7334());
        fresh.method_5838(old.method_5628()); // the respawned player keeps its entity id, as in the game
        class_3244 handler = old.field_13987;
        handler.field_14140 = fresh;
        fresh.field_13987 = handler;
        // The whole inventory is copied even after death; the game copies it only when the player
        // is alive, keep-inventory is on, or the old player is a spectator.
        for (int i = 0; i < old.method_31548().method_5439(); i++) fresh.method_31548().method_5447(i, old.method_31548().method_5438(i));
        class_2338 spawn = old.method_26280() != null ? old.method_26280() : world.method_43126();
        fresh.method_26284(old.method_26281(), old.method_26280(), 0, false, false);
        fresh.method_5808(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, 0, 0);
        players.set(players.indexOf(old), fresh);
        world.addPlayer(fresh);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, fresh, alive);
        return fresh;
    }
}
