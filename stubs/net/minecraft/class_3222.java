// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a player on the server, with its connection,
// game mode and spawn point. Messages go to its client through the connection. Not the game's code.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.host.GameMessagePacket;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    /** networkHandler */ public class_3244 field_13987;
    /** interactionManager */ public final class_3225 field_13974;
    private class_1934 gameMode = class_1934.field_9215;
    private class_5321<class_1937> spawnDimension = class_1937.field_25179;
    private class_2338 spawnPoint;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.server = server;
        this.field_13974 = new class_3225(this);
    }

    @Override public MinecraftServer method_5682() { return server; }

    /** getServerWorld */ public class_3218 method_51469() { return (class_3218) method_37908(); }

    /** sendMessage(text, overlay): to the client, as chat or on the action bar */
    @Override public void method_7353(class_2561 message, boolean overlay) {
        if (field_13987 != null) field_13987.method_14364(new GameMessagePacket(message, overlay));
    }

    /** sendMessage(text) */
    public void method_43496(class_2561 message) { method_7353(message, false); }

    /** changeGameMode */
    public boolean method_7336(class_1934 mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        return true;
    }

    @Override public boolean method_7325() { return gameMode == class_1934.field_9219; }

    /** hasPermissionLevel: operators have level 4 */
    @Override public boolean method_5687(int level) {
        return server.method_3760().method_14569(method_7334()) ? level <= 4 : level <= 0;
    }

    /** teleport(world, x, y, z, yaw, pitch) */
    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        if (world != method_37908()) {
            method_37908().removeEntity(this);
            setWorld(world);
            world.addPlayer(this);
        }
        method_5808(x, y, z, yaw, pitch);
    }

    /** setSpawnPoint */
    public void method_26284(class_5321<class_1937> dimension, class_2338 pos, float angle, boolean forced, boolean sendMessage) {
        // Angle, forced and sendMessage are ignored here; the game also keeps the angle and forced
        // flag.
        spawnDimension = dimension;
        spawnPoint = pos;
    }

    /** getSpawnPointPosition */ public class_2338 method_26280() { return spawnPoint; }
    /** getSpawnPointDimension */ public class_5321<class_1937> method_26281() { return spawnDimension; }

    /** onDeath: the player stays in the world until it respawns; its client is told, and shows the death screen. */
    @Override protected void onDied(class_1282 source) {
        super.onDied(source);
        if (field_13987 != null)
            field_13987.method_14364(new net.minecraft.host.DeathMessagePacket(method_5628(), class_2561.method_43470(method_5477().getString() + " died")));
    }
}
