// Stand-in for Minecraft's ServerWorld (class_3218): a world on the stand-in server. Entities added to it fire
// Fabric's ENTITY_LOAD; sounds go to nearby players as packets; persistent states are saved under its data folder.
// Not the game's code.
package net.minecraft;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 implements class_5281 {
    private final MinecraftServer server;
    private final class_26 persistentStateManager;
    private final class_5138 structureAccessor = new class_5138();
    private final Set<Long> forcedChunks = new HashSet<>();

    public class_3218(MinecraftServer server, class_5321<class_1937> key, Path dataDir, class_2680 floor) {
        super(key, false, floor);
        this.server = server;
        this.persistentStateManager = new class_26(dataDir);
    }

    @Override public MinecraftServer method_8503() { return server; }
    @Override public class_5455 method_30349() { return server.method_30611(); }

    /** getPersistentStateManager */ public class_26 method_17983() { return persistentStateManager; }
    /** getStructureAccessor */ public class_5138 method_27056() { return structureAccessor; }

    /** getPlayers */
    @SuppressWarnings("unchecked")
    @Override public List<class_3222> method_18456() { return (List<class_3222>) super.method_18456(); }

    public void addPlayer(class_3222 player) { method_8649(player); }

    @Override protected void onEntityAdded(class_1297 entity) {
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
    }

    @Override protected void onEntityRemoved(class_1297 entity) {
        ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }

    /** setChunkForced */
    public boolean method_17988(int chunkX, int chunkZ, boolean forced) {
        long key = ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    /** spawnParticles: nothing is drawn on the server */
    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        return count;
    }

    /** playSound: a sound packet to each player within 16 blocks except the one given */
    @Override public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        double range = 16.0 * Math.max(1.0f, volume);
        for (class_3222 p : method_18456()) {
            if (p == except || p.method_5649(x, y, z) > range * range) continue;
            p.field_13987.method_14364(new class_2767(class_6880.method_40223(sound), category, x, y, z, volume, pitch, field_9229.method_43048(Integer.MAX_VALUE)));
        }
    }

    /** Saves the world's persistent states. */
    public void save() { persistentStateManager.save(); }
}
