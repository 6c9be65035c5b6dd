/*
 * Keeps a map from biome id strings to custom names and persists it under the key
 * turnbattle_biome_names through the server's saved-state manager, as get's comment describes.
 * readNbt rebuilds the map from the "names" entry, one string per biome id, and method_75 writes
 * the whole map back under that same entry.
 */
package com.dalraria.turnbattle;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_26;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public class BiomeNameManager extends class_18 {
    private static final String KEY = "turnbattle_biome_names";

    /**
     * Public and mutable, so any holder of the manager can change it; whatever it holds when
     * method_75 runs is what gets saved.
     */
    public final Map<String, String> customNames = new HashMap<>();

    // Loads or creates the saved state stored with the overworld.
    public static BiomeNameManager get(MinecraftServer server) {
        class_26 mgr = server.method_3847(class_1937.field_25179).method_17983();
        return (BiomeNameManager) mgr.method_17924(
            new class_18.class_8645(BiomeNameManager::new, (nbt, lookup) -> readNbt(nbt), null),
            KEY
        );
    }

    /**
     * Builds a fresh manager rather than filling an existing one; each biome id key under "names"
     * becomes one map entry holding that key's string value.
     */
    private static BiomeNameManager readNbt(class_2487 nbt) {
        BiomeNameManager mgr = new BiomeNameManager();
        class_2487 names = nbt.method_10562("names");
        for (String biomeId : names.method_10541()) {
            mgr.customNames.put(biomeId, names.method_10558(biomeId));
        }
        return mgr;
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 lookup) {
        class_2487 names = new class_2487();
        for (Map.Entry<String, String> e : customNames.entrySet()) {
            names.method_10582(e.getKey(), e.getValue());
        }
        // Uses the same "names" key that readNbt reads, so changing it on one side alone would
        // lose the saved names on the next load.
        nbt.method_10566("names", names);
        return nbt;
    }
}
