/*
 * Keeps the server's Dark Fountain bookkeeping in one saved state object: numbered dark-world
 * instances with their room, seal, creator, player and block data, plus per-player tints and
 * pending return positions. get fetches or creates this object from the overworld's
 * persistent-state manager under KEY, loading it with readNbt and saving it with method_75.
 * createInstance, removeInstance and getOrRollPlayerTint call method_80 themselves. The public
 * maps and instance fields can also be changed directly, and such changes need their own method_80
 * call to be written out. Every lookup is a linear scan over the instance map.
 */
package com.dalraria.turnbattle;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2503;
import net.minecraft.class_26;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Persistent state for Dark Fountain dimension instances.
 *
 * Holds the instance registry, the per-player tint colors and the pending
 * exile positions, all saved with the overworld's persistent state.
 */
public class DarkFountainData extends class_18 {

    public static final String KEY = "dark_fountain_data";

    // ── Instance registry ─────────────────────────────────────────────────────

    public final Map<Integer, DarkWorldInstance> instances = new HashMap<>();
    /**
     * Saved and restored alongside the instances; readNbt raises a missing or zero value to 1.
     */
    public int nextInstanceId = 1;

    // ── Per-player tint ───────────────────────────────────────────────────────

    /** Persisted tint per player. Rolled once, then reused. */
    public final Map<UUID, Integer> playerTints = new HashMap<>();


    // ── Pending exile ─────────────────────────────────────────────────────────

    /** Positions players are to be sent back to, keyed by player. */
    public final Map<UUID, class_2338> pendingExile = new HashMap<>();

    // ── Instance management ───────────────────────────────────────────────────

    public DarkWorldInstance createInstance() {
        // Post-increment: with the counter at 1, this instance gets id 1 and the counter moves to
        // 2.
        int id = nextInstanceId++;
        DarkWorldInstance inst = new DarkWorldInstance(id);
        instances.put(id, inst);
        method_80();
        return inst;
    }

    public void removeInstance(int id) {
        instances.remove(id);
        method_80();
    }

    /**
     * Finds the instance that owns the dark block at {@code pos} in {@code dimId}.
     * Returns null if no instance contains that block.
     */
    public DarkWorldInstance getInstanceByDarkBlock(class_2338 pos, String dimId) {
        // Positions are compared in the packed long form that darkBlockPositions stores, and dimId
        // must also match because the same packed value can occur in several dimensions; dimId
        // must be non-null since equals is called on it.
        long key = pos.method_10063();
        for (DarkWorldInstance inst : instances.values()) {
            if (dimId.equals(inst.roomDimension) && inst.darkBlockPositions.contains(key))
                return inst;
        }
        return null;
    }

    /** Returns the instance whose world key matches {@code worldKey}, or null. */
    public DarkWorldInstance getInstanceByWorldKey(class_5321<class_1937> worldKey) {
        for (DarkWorldInstance inst : instances.values()) {
            // The key is rebuilt from id and creationToken for each comparison, so an instance
            // matches only while its token is unchanged.
            if (inst.getWorldKey().equals(worldKey)) return inst;
        }
        return null;
    }

    /** Returns the instance that contains {@code playerId}, or null if not in any. */
    public DarkWorldInstance getInstanceForPlayer(UUID playerId) {
        for (DarkWorldInstance inst : instances.values()) {
            // Returns the first instance whose playersInside holds the id, in HashMap iteration
            // order.
            if (inst.playersInside.contains(playerId)) return inst;
        }
        return null;
    }

    // ── Player tint helpers ───────────────────────────────────────────────────

    /**
     * Returns the player's persisted tint, rolling and saving one if none is stored yet.
     */
    public int getOrRollPlayerTint(UUID playerId) {
        Integer stored = playerTints.get(playerId);
        if (stored != null) return stored;
        // The seed mixes the player's hash with the current time, so the first roll differs
        // between runs; only the stored value makes later calls return the same tint.
        int tint = rollTint(new Random(playerId.hashCode() ^ System.nanoTime()));
        playerTints.put(playerId, tint);
        method_80();
        return tint;
    }

    /** Rolls a random HSB color (saturated enough to read clearly). */
    public static int rollTint(Random rng) {
        float hue = rng.nextFloat();
        // Saturation falls in [0.55, 0.90) and brightness in [0.45, 0.70); for example, hue 0,
        // saturation 0.55 and brightness 0.45 give red 115 and green and blue 52, which is
        // 0x733434.
        float sat = 0.55f + rng.nextFloat() * 0.35f;
        float val = 0.45f + rng.nextFloat() * 0.25f;
        // The mask drops the alpha byte that HSBtoRGB sets, leaving a non-negative 24-bit RGB
        // value, which the client treats as a tint to apply rather than a clear.
        return Color.HSBtoRGB(hue, sat, val) & 0xFFFFFF;
    }

    // ── DarkWorldInstance ─────────────────────────────────────────────────────

    public static class DarkWorldInstance {
        public final int     id;
        /** Random token making each dimension registry key unique across world instances. */
        public long          creationToken;
        public class_2338    roomCenter;
        public String        roomDimension;
        /** Where to return the creator when leaving. */
        public class_2338    creatorReturnPos;

        /** Positions of all dark blocks owned by this instance. */
        public final Set<Long> darkBlockPositions = new HashSet<>();

        /** Base block ID of this instance. */
        public String  baseBlockId = "minecraft:grass_block";
        /** Tint color of this instance. */
        public int     tintColor   = 0x2A3A2A; // dark green default
        public UUID    creatorUuid;

        /**
         * Position of the seal.
         * null = no seal set.
         */
        public class_2338 sealPos = null;

        /** Mob level of this instance, at least 1. */
        public int mobLevel = 1;

        /**
         * Ids of the players counted as inside this instance; getInstanceForPlayer searches these
         * sets.
         */
        public final Set<UUID> playersInside = new HashSet<>();

        /**
         * Each construction draws a new token, including in readNbt, where the saved token
         * replaces it if one is present; an entry saved without a token keeps the fresh random one
         * and so gets a different world key.
         */
        public DarkWorldInstance(int id) {
            this.id = id;
            // Random 32-bit token, kept in [0, 2³²)
            this.creationToken = (System.nanoTime()
                    ^ (long)(Math.random() * Long.MAX_VALUE)) & 0xFFFFFFFFL;
        }

        public class_5321<class_1937> getWorldKey() {
            // Example: id 3 with token 0x1a2b yields turnbattle:dark_world_3_1a2b, which carries
            // the dark_world_ prefix the client checks for.
            return class_5321.method_29179(class_7924.field_41223,
                    class_2960.method_60655("turnbattle", "dark_world_" + id + "_" + Long.toHexString(creationToken)));
        }

        /** Fixed spawn position in the dark world. */
        public class_2338 getInitialSpawn() {
            return new class_2338(50, 64, 0);
        }

        public class_5321<class_1937> getRoomDimKey() {
            // Parses roomDimension as a namespaced id, so roomDimension must already be set.
            return class_5321.method_29179(class_7924.field_41223, class_2960.method_12829(roomDimension));
        }
    }

    // ── NBT persistence ───────────────────────────────────────────────────────

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 lookup) {
        // Instances are written in HashMap order; nullable fields are written only when set, and
        // readNbt checks for each of those keys before reading it.
        nbt.method_10569("nextInstanceId", nextInstanceId);

        class_2499 list = new class_2499();
        for (DarkWorldInstance inst : instances.values()) {
            class_2487 t = new class_2487();
            t.method_10569("id", inst.id);
            t.method_10544("creationToken", inst.creationToken);
            if (inst.roomCenter != null)       t.method_10544("roomCenter",  inst.roomCenter.method_10063());
            if (inst.roomDimension != null)    t.method_10582("roomDim",      inst.roomDimension);
            if (inst.creatorReturnPos != null) t.method_10544("returnPos",   inst.creatorReturnPos.method_10063());
            t.method_10582("baseBlockId", inst.baseBlockId);
            t.method_10569("tintColor",   inst.tintColor);
            if (inst.creatorUuid != null)      t.method_25927("creator", inst.creatorUuid);
            t.method_10569("mobLevel", inst.mobLevel);
            if (inst.sealPos != null)          t.method_10544("sealPos", inst.sealPos.method_10063());

            class_2499 pList = new class_2499();
            for (UUID u : inst.playersInside) {
                class_2487 pc = new class_2487();
                pc.method_25927("u", u);
                pList.add(pc);
            }
            t.method_10566("players", pList);

            class_2499 bList = new class_2499();
            // Block positions are stored as long tags, which readNbt reads back with list type 4.
            for (long p : inst.darkBlockPositions) bList.add(class_2503.method_23251(p));
            t.method_10566("blocks", bList);

            list.add(t);
        }
        nbt.method_10566("instances", list);

        class_2499 tintList = new class_2499();
        for (Map.Entry<UUID, Integer> e : playerTints.entrySet()) {
            class_2487 tc = new class_2487();
            tc.method_25927("u", e.getKey());
            tc.method_10569("tint", e.getValue());
            tintList.add(tc);
        }
        nbt.method_10566("playerTints", tintList);

        class_2499 exileList = new class_2499();
        for (Map.Entry<UUID, class_2338> e : pendingExile.entrySet()) {
            class_2487 ec = new class_2487();
            ec.method_25927("u", e.getKey());
            ec.method_10544("pos", e.getValue().method_10063());
            exileList.add(ec);
        }
        nbt.method_10566("pendingExile", exileList);

        return nbt;
    }

    public static DarkFountainData readNbt(class_2487 nbt) {
        DarkFountainData d = new DarkFountainData();
        // A missing key reads as 0 here, so the max raises an absent counter to 1.
        d.nextInstanceId = Math.max(1, nbt.method_10550("nextInstanceId"));

        // Type 10 limits the list to compound tags; a missing or differently typed list comes back
        // empty, so the save then loads with no instances.
        class_2499 list = nbt.method_10554("instances", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 t  = list.method_10602(i);
            int id         = t.method_10550("id");
            DarkWorldInstance inst = new DarkWorldInstance(id);

            if (t.method_10545("creationToken")) inst.creationToken = t.method_10537("creationToken");

            if (t.method_10545("roomCenter"))    inst.roomCenter       = class_2338.method_10092(t.method_10537("roomCenter"));
            if (t.method_10545("roomDim"))        inst.roomDimension    = t.method_10558("roomDim");
            if (t.method_10545("returnPos"))      inst.creatorReturnPos = class_2338.method_10092(t.method_10537("returnPos"));
            inst.baseBlockId = t.method_10545("baseBlockId") ? t.method_10558("baseBlockId") : "minecraft:grass_block";
            // A missing tintColor reads as 0; a missing mobLevel also reads as 0 and is raised to
            // 1 below.
            inst.tintColor   = t.method_10550("tintColor");
            if (t.method_10545("creator"))        inst.creatorUuid      = t.method_25926("creator");
            inst.mobLevel    = Math.max(1, t.method_10550("mobLevel"));
            if (t.method_10545("sealPos"))        inst.sealPos = class_2338.method_10092(t.method_10537("sealPos"));

            class_2499 pList = t.method_10554("players", 10);
            for (int j = 0; j < pList.size(); j++) {
                class_2487 pc = pList.method_10602(j);
                inst.playersInside.add(pc.method_25926("u"));
            }

            class_2499 bList = t.method_10554("blocks", 4);
            for (int j = 0; j < bList.size(); j++) {
                inst.darkBlockPositions.add(((class_2503) bList.method_10534(j)).method_10699());
            }

            // Instances are keyed by their saved id; nextInstanceId is taken as saved and is not
            // checked against these ids.
            d.instances.put(id, inst);
        }

        class_2499 tintList = nbt.method_10554("playerTints", 10);
        for (int i = 0; i < tintList.size(); i++) {
            class_2487 tc = tintList.method_10602(i);
            d.playerTints.put(tc.method_25926("u"), tc.method_10550("tint"));
        }

        class_2499 exileList = nbt.method_10554("pendingExile", 10);
        for (int i = 0; i < exileList.size(); i++) {
            class_2487 ec = exileList.method_10602(i);
            d.pendingExile.put(ec.method_25926("u"),
                    class_2338.method_10092(ec.method_10537("pos")));
        }

        return d;
    }

    // ── Accessor ──────────────────────────────────────────────────────────────

    public static DarkFountainData get(MinecraftServer server) {
        class_26 mgr = server.method_3847(class_1937.field_25179).method_17983();
        // Looks up the state on the overworld's manager under KEY and creates an empty one with
        // the no-argument constructor when nothing is saved; the null is the data-fixer type.
        return (DarkFountainData) mgr.method_17924(
            new class_18.class_8645(DarkFountainData::new, (nbt, lookup) -> readNbt(nbt), null),
            KEY);
    }
}
