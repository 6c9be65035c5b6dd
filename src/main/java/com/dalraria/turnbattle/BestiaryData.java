/*
 * Keeps, for each player UUID, the set of entity type IDs that player has defeated, held as saved
 * data on the server. get returns the instance kept under KEY in the storage reached through the
 * server. It builds an empty one with the constructor or loads one with fromNbt. recordDefeat
 * writes to the map, and hasDefeated and getDefeatedTypes read it. method_75 and fromNbt convert
 * the map to and from a "players" compound whose keys are UUID strings and whose values are lists
 * of type IDs.
 */
package com.dalraria.turnbattle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_26;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Persists bestiary data server-side.
 * Stores: for each player UUID, a list of EntityType registry IDs they've defeated.
 */
public class BestiaryData extends class_18 {

    private static final String KEY = "turnbattle_bestiary";

    // playerUUID -> set of defeated entity type IDs (e.g. "minecraft:zombie")
    private final Map<UUID, Set<String>> playerBestiary = new HashMap<>();

    public static BestiaryData get(MinecraftServer server) {
        class_26 storage = server.method_3847(class_1937.field_25179).method_17983();
        // Every call passes the same KEY, so all callers share one instance; the cast holds
        // because both factories given here build BestiaryData.
        return (BestiaryData) storage.method_17924(
            new class_18.class_8645(
                BestiaryData::new,
                (nbt, lookup) -> fromNbt(nbt),
                null
            ),
            KEY
        );
    }

    /** Record that a player defeated a specific entity type. */
    public void recordDefeat(UUID playerUuid, class_1299<?> type) {
        String typeId = class_1299.method_5890(type).toString();
        // computeIfAbsent creates the player's set on their first defeat; adding an ID already
        // present leaves the set unchanged, so repeats are not counted twice.
        playerBestiary.computeIfAbsent(playerUuid, k -> new HashSet<>()).add(typeId);
        // Called after every record, including one that added nothing new.
        method_80();
    }

    /** Returns true if this player has defeated this entity type at least once. */
    public boolean hasDefeated(UUID playerUuid, class_1299<?> type) {
        String typeId = class_1299.method_5890(type).toString();
        Set<String> defeated = playerBestiary.get(playerUuid);
        // A player with no entry gets a null set here and so returns false rather than throwing.
        return defeated != null && defeated.contains(typeId);
    }

    /** Returns all entity type IDs this player has defeated. */
    public Set<String> getDefeatedTypes(UUID playerUuid) {
        // Returns a fresh copy, so callers can change it without touching stored data; an unknown
        // player gets an empty set.
        return new HashSet<>(playerBestiary.getOrDefault(playerUuid, new HashSet<>()));
    }

    // ── Serialization ─────────────────────────────────────────────────────

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 lookup) {
        class_2487 playersTag = new class_2487();
        playerBestiary.forEach((uuid, types) -> {
            // Each player becomes one list stored under their UUID string, e.g. a set holding one
            // zombie ID becomes a one-element list under that key.
            class_2499 list = new class_2499();
            types.forEach(t -> list.add(class_2519.method_23256(t)));
            playersTag.method_10566(uuid.toString(), list);
        });
        nbt.method_10566("players", playersTag);
        return nbt;
    }

    public static BestiaryData fromNbt(class_2487 nbt) {
        BestiaryData data = new BestiaryData();
        // Without a "players" entry the loaded bestiary is empty.
        if (nbt.method_10545("players")) {
            class_2487 playersTag = nbt.method_10562("players");
            for (String uuidStr : playersTag.method_10541()) {
                try {
                    // A key that is not a valid UUID throws IllegalArgumentException; that player
                    // is skipped and the others still load.
                    UUID uuid = UUID.fromString(uuidStr);
                    class_2499 list = playersTag.method_10554(uuidStr, 8);
                    Set<String> types = new HashSet<>();
                    for (int i = 0; i < list.size(); i++) {
                        types.add(list.method_10608(i));
                    }
                    data.playerBestiary.put(uuid, types);
                } catch (IllegalArgumentException ignored) {}
            }
        }
        return data;
    }
}
