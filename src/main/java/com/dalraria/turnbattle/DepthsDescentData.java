/*
 * Keeps the saved state of every descent run, keyed by a fountain key, plus a global sealed
 * counter. Each Instance turns itself into a tag and back, and the outer save method writes all
 * instances as one list that fromNbt reads back into the map. get fetches this object by KEY from
 * one fixed world's state storage.
 */
package com.dalraria.turnbattle;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public class DepthsDescentData extends class_18 {

    private static final String KEY = "depths_descent";

    /**
     * One run: startingFloor stays fixed while currentFloor moves, and currentRoom is never
     * written by toNbt, so a reloaded instance starts with it null.
     */
    public static class Instance {
        public String  fountainKey;
        public int     startingFloor;
        public int     currentFloor;
        public boolean sealed     = false;
        public long    seed;
        public final Set<UUID>   playersInside       = new HashSet<>();
        public DepthsDescentRoom currentRoom         = null;
        public final Set<String> chestOpenedByPlayers = new HashSet<>();

        public Instance(String key, int startFloor, long seed) {
            this.fountainKey  = key;
            this.startingFloor = startFloor;
            this.currentFloor  = startFloor;
            this.seed          = seed;
        }

        /**
         * Every fifth floor is a boss floor: 5, 10 and 15 return true, while 4 and 6 return false.
         */
        public boolean isBossFloor()  { return currentFloor % 5 == 0; }
        public int     enemyLevel()   { return currentFloor; }

        public class_2487 toNbt() {
            class_2487 t = new class_2487();
            t.method_10582("key",        fountainKey);
            t.method_10569("startFloor",    startingFloor);
            t.method_10569("currentFloor",  currentFloor);
            t.method_10556("sealed",    sealed);
            t.method_10544("seed",         seed);
            class_2499 pl = new class_2499();
            // Each UUID and each chest entry is wrapped in its own small tag under a fixed field
            // name ("id" or "v"), and fromNbt reads them back in that same shape.
            for (UUID u : playersInside) { class_2487 pu = new class_2487(); pu.method_25927("id", u); pl.add(pu); }
            t.method_10566("players", pl);
            class_2499 cl = new class_2499();
            for (String s : chestOpenedByPlayers) { class_2487 ce = new class_2487(); ce.method_10582("v", s); cl.add(ce); }
            t.method_10566("chestOpened", cl);
            return t;
        }

        public static Instance fromNbt(class_2487 t) {
            // The constructor sets currentFloor to startFloor, so the stored currentFloor has to
            // be applied afterwards to restore progress.
            Instance i = new Instance(t.method_10558("key"), t.method_10550("startFloor"), t.method_10537("seed"));
            i.currentFloor = t.method_10550("currentFloor");
            i.sealed       = t.method_10577("sealed");
            class_2499 pl = t.method_10554("players", 10);
            for (int j = 0; j < pl.size(); j++) i.playersInside.add(pl.method_10602(j).method_25926("id"));
            class_2499 cl = t.method_10554("chestOpened", 10);
            for (int j = 0; j < cl.size(); j++) i.chestOpenedByPlayers.add(cl.method_10602(j).method_10558("v"));
            return i;
        }
    }

    public int globalSealedCount = 0;
    /**
     * A linked map keeps insertion order, so instances are saved, and reloaded, in the order they
     * were created.
     */
    public final Map<String, Instance> instances = new LinkedHashMap<>();

    /**
     * An existing instance comes back unchanged and sealedCount and seed are ignored; a new one
     * starts at floor 1 + sealedCount * 4, so sealedCount 2 gives floor 9.
     */
    public Instance getOrCreate(String key, int sealedCount, long seed) {
        return instances.computeIfAbsent(key, k -> {
            int startFloor = 1 + sealedCount * 4;
            return new Instance(k, startFloor, seed);
        });
    }

    public Instance getInstance(String key) { return instances.get(key); }
    public void removeInstance(String key)  { instances.remove(key); }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 lookup) {
        nbt.method_10569("globalSealed", globalSealedCount);
        class_2499 list = new class_2499();
        for (Instance inst : instances.values()) list.add(inst.toNbt());
        nbt.method_10566("instances", list);
        return nbt;
    }

    public static DepthsDescentData fromNbt(class_2487 nbt) {
        DepthsDescentData d = new DepthsDescentData();
        d.globalSealedCount = nbt.method_10550("globalSealed");
        class_2499 list = nbt.method_10554("instances", 10);
        for (int i = 0; i < list.size(); i++) {
            Instance inst = Instance.fromNbt(list.method_10602(i));
            // Entries are keyed by their stored fountainKey, so if two saved entries share a key
            // only the later one survives.
            d.instances.put(inst.fountainKey, inst);
        }
        return d;
    }

    /**
     * Builds an empty object with the no-argument constructor when nothing is saved under KEY, and
     * uses fromNbt when saved data exists.
     */
    public static DepthsDescentData get(MinecraftServer server) {
        return server.method_3847(class_1937.field_25179).method_17983()
                .method_17924(new class_18.class_8645<>(DepthsDescentData::new,
                        (nbt, lookup) -> fromNbt(nbt), null), KEY);
    }
}
