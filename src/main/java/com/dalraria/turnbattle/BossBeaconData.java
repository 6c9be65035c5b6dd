/*
 * Holds the boss lobbies, keyed by beacon block position, and get fetches the instance from the
 * server's saved data under KEY. The lobbies are never written out: method_75 returns the compound
 * unchanged and fromNbt ignores its input. After a load the map therefore starts empty.
 */
package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_26;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public class BossBeaconData extends class_18 {

    private static final String KEY = "turnbattle_boss_beacons";

    // beaconPos -> lobby state
    public final Map<class_2338, BossBeaconLobby> lobbies = new HashMap<>();

    /**
     * Tracks joined players as two parallel lists, IDs and names, which addPlayer and removePlayer
     * keep at matching indexes; the host is placed first.
     */
    public static class BossBeaconLobby {
        public final UUID hostUuid;
        public final java.util.List<java.util.UUID> playerUuids = new java.util.ArrayList<>();
        public final java.util.List<String> playerNames = new java.util.ArrayList<>();
        public int difficulty = -1; // -1 = not picked yet
        public boolean started = false;

        public BossBeaconLobby(java.util.UUID host, String hostName) {
            this.hostUuid = host;
            playerUuids.add(host);
            playerNames.add(hostName);
        }

        public void addPlayer(java.util.UUID uuid, String name) {
            // A player already listed is ignored, so rejoining does not add a duplicate name.
            if (!playerUuids.contains(uuid)) {
                playerUuids.add(uuid);
                playerNames.add(name);
            }
        }

        public void removePlayer(java.util.UUID uuid) {
            int idx = playerUuids.indexOf(uuid);
            // The same index is removed from both lists; removing the host leaves hostUuid
            // unchanged, so isHost still matches that ID.
            if (idx >= 0) { playerUuids.remove(idx); playerNames.remove(idx); }
        }

        public boolean isHost(java.util.UUID uuid) { return hostUuid.equals(uuid); }
    }

    public static BossBeaconData get(MinecraftServer server) {
        class_26 storage = server.method_3847(class_1937.field_25179).method_17983();
        // The cast holds because both factories build BossBeaconData.
        return (BossBeaconData) storage.method_17924(
            new class_18.class_8645(BossBeaconData::new, (nbt, lookup) -> fromNbt(nbt), null),
            KEY
        );
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 lookup) {
        return nbt; // lobbies are ephemeral
    }

    public static BossBeaconData fromNbt(class_2487 nbt) {
        return new BossBeaconData();
    }
}
