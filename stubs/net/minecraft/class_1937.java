// Stand-in for Minecraft's World (class_1937): blocks kept by position over a flat stone floor (below y=64),
// block entities, entities by id, players and the time. Not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Keeps blocks in a position map over a fixed floor and entities in an insertion-ordered id map,
 * with subclasses told of additions and removals through two hooks.
 */
public abstract class class_1937 implements class_1936 {
    /** OVERWORLD */ public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("overworld"));
    /** END */ public static final class_5321<class_1937> field_25181 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("the_end"));

    public static final int FLOOR_Y = 64;

    /** isClient */ public final boolean field_9236;
    /** random */ public final class_5819 field_9229 = class_5819.method_43047();
    private final class_5321<class_1937> key;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    private int blockChanges;
    protected final Map<Integer, class_1297> entities = new LinkedHashMap<>();
    protected long time;
    private class_2338 spawnPos = new class_2338(0, FLOOR_Y, 0);
    private final class_2680 floor;

    protected class_1937(class_5321<class_1937> key, boolean isClient, class_2680 floor) {
        this.key = key;
        this.field_9236 = isClient;
        this.floor = floor;
    }

    /** getRegistryKey */ public class_5321<class_1937> method_27983() { return key; }
    /** isClient */ @Override public boolean method_8608() { return field_9236; }
    /** getTime */ public long method_8510() { return time; }
    /** getSpawnPos */ public class_2338 method_43126() { return spawnPos; }
    /**
     * Fixed for every world, the End key included, unlike Minecraft, where the height range comes
     * from the dimension type.
     */
    @Override public int method_31600() { return 320; }
    @Override public int method_31607() { return -64; }
    @Override public boolean method_8393(int chunkX, int chunkZ) { return true; }

    // ── blocks ──
    @Override public class_2680 method_8320(class_2338 pos) {
        class_2680 s = blocks.get(pos);
        if (s != null) return s;
        return floor != null && pos.method_10264() < FLOOR_Y ? floor : class_2246.field_10124.method_9564();
    }

    /**
     * The flags argument is ignored: no neighbor updates or block-change events are sent, unlike
     * Minecraft.
     */
    @Override public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (pos.method_10264() < method_31607() || pos.method_10264() >= method_31600()) return false;
        class_2680 old = method_8320(pos);
        blocks.put(pos.method_10062(), state);
        blockChanges++;
        if (old.method_26204() != state.method_26204()) blockEntities.remove(pos);
        if (state.method_26204() instanceof class_2343 provider && !blockEntities.containsKey(pos)) {
            class_2586 be = provider.method_10123(pos, state);
            if (be != null) {
                blockEntities.put(pos.method_10062(), be);
            }
        }
        return true;
    }

    /** Host: how many blocks were set here, and a copy of them (what the server sends the client). */
    public int blockChanges() { return blockChanges; }
    public Map<class_2338, class_2680> blocks() { return new HashMap<>(blocks); }

    /** Host: on the client, the blocks the server sent. */
    public void setBlocks(Map<class_2338, class_2680> sent) {
        blocks.clear();
        blocks.putAll(sent);
    }

    /** setBlockState */ public boolean method_8501(class_2338 pos, class_2680 state) { return method_8652(pos, state, 3); }
    @Override public boolean method_8650(class_2338 pos, boolean move) { return method_8652(pos, class_2246.field_10124.method_9564(), 3); }

    // ── entities ──
    @Override public boolean method_8649(class_1297 entity) {
        // Unlike Minecraft, this stub accepts every entity and returns true even for a UUID
        // already in the world; an entity whose id is already present replaces the earlier one in
        // the map.
        entity.setWorld(this);
        entities.put(entity.method_5628(), entity);
        onEntityAdded(entity);
        return true;
    }

    protected void onEntityAdded(class_1297 entity) {}

    public void removeEntity(class_1297 entity) { if (entities.remove(entity.method_5628()) != null) onEntityRemoved(entity); }

    protected void onEntityRemoved(class_1297 entity) {}

    /** getEntityById */ public class_1297 method_8469(int id) { return entities.get(id); }

    public List<class_1297> allEntities() { return new ArrayList<>(entities.values()); }

    @Override public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : entities.values()) {
            if (type.isInstance(e) && box.method_994(e.method_5829()) && predicate.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    @Override public List<? extends class_1657> method_18456() {
        List<class_1657> out = new ArrayList<>();
        for (class_1297 e : entities.values()) if (e instanceof class_1657 p) out.add(p);
        return out;
    }

    @Override public class_1657 method_18470(UUID uuid) {
        for (class_1657 p : method_18456()) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    /** Ticks every entity and advances the time. */
    public void tick() {
        time++;
        for (class_1297 e : new ArrayList<>(entities.values())) if (!e.method_31481()) e.method_5773();
    }

    // ── sound, biome, registries ──
    /** playSound(except, x, y, z, ...) */
    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {}

    @Override public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        method_43128(except, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, sound, category, volume, pitch);
    }

    @Override public class_6880<class_1959> method_23753(class_2338 pos) { return class_1959.PLAINS; }
    @Override public class_1266 method_8404(class_2338 pos) { return new class_1266(1.0f); }
    /** getDamageSources */ public class_8109 method_48963() { return new class_8109(); }
    /** disconnect */ public void method_8525() {}
}
