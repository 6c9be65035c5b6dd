package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1308;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side manager for the Boss Beacon battle system.
 *
 * Lifecycle:
 *  1. A player interacts with a beacon → onPlayerInteract() called.
 *  2. If no lobby on that beacon, create one with that player as host.
 *  3. Anyone who interacts is added to the lobby; all lobby members see the panel.
 *  4. Only the host can adjust difficulty. Everyone can see who's in.
 *  5. Host clicks "Begin Battle" → mob spawned, all players enter same battle.
 *  6. Boss victory → beacon and its base are removed.
 */
public class BossBeaconManager {

    // ── Deferred battle start ─────────────────────────────────────────────────
    // The boss is spawned first; the battle itself starts on the next server tick.
    private record PendingBossStart(
        net.minecraft.class_1308 boss,
        List<net.minecraft.class_3222> participants,
        net.minecraft.class_2338 beaconPos,
        int level,
        int difficulty
    ) {}
    private static final List<PendingBossStart> pendingBattles = new ArrayList<>();

    public static void tick() {
        if (pendingBattles.isEmpty()) return;
        // Copy then clear before iterating, so a battle queued during this loop waits for the
        // following tick instead of being lost or hitting a concurrent-modification error.
        List<PendingBossStart> batch = new ArrayList<>(pendingBattles);
        pendingBattles.clear();
        for (PendingBossStart p : batch) {
            // A boss that died or was removed in the gap between spawn and this tick is dropped,
            // and so is a batch with nobody in it; either way no battle starts and the lobby is
            // already gone.
            if (!p.boss().method_5805() || p.participants().isEmpty()) continue;
            // The server is taken from the lead participant because the record holds no server; a
            // lead with no server skips the whole batch.
            net.minecraft.server.MinecraftServer srv = p.participants().get(0).method_5682();
            if (srv == null) continue;
            startBossBeaconBattle(srv, p.boss(), p.participants(), p.beaconPos(), p.level(), p.difficulty());
        }
    }

    private static void startBossBeaconBattle(MinecraftServer server, class_1308 boss, List<class_3222> participants,
                                              class_2338 beaconPos, int level, int difficulty) {
        BattleManager.tryStart(participants.get(0), boss);
        // Battle state is keyed by the lead player's UUID, so it can only be read back after
        // tryStart returns and may be null if the start was refused.
        BattleState state = BattleManager.activeBattles.get(participants.get(0).method_5667());
        if (state != null) {
            state.bossBeaconPos = beaconPos;
            state.bossHighestLevel = level;
            state.bossDifficultyOrdinal = difficulty;
            // Lives scale with the difficulty index: Easy (0) gives 1 life, Impossible (4) gives
            // 5.
            state.bossMaxLives = difficulty + 1;
            state.bossLivesRemaining = difficulty + 1;
            BattleNetworking.broadcastStateUpdate(state, server.method_3760(), null);
        }
        // Everyone else joins the lead player's battle
        for (int i = 1; i < participants.size(); i++) {
            // Joining players are attached even when state is null; the lookup is repeated in that
            // case and may pass null on.
            BattleManager.addPlayerToExistingBattle(participants.get(i),
                state != null ? state : BattleManager.activeBattles.get(participants.get(0).method_5667()));
        }
    }

    // ── Difficulty config ─────────────────────────────────────────────────────

    public static final String[] DIFFICULTY_NAMES = {
        "Easy", "Medium", "Hard", "Very Hard", "Impossible"
    };

    /** HP/Attack multiplier per difficulty index */
    public static final float[] STAT_MULT = {1.0f, 1.0f, 1.5f, 2.0f, 2.5f};

    /** Number of beacon items the boss holds per difficulty */
    public static final int[] ITEM_COUNTS = {2, 4, 8, 12, 20};

    /** Exp multiplier per difficulty */
    public static final float[] EXP_MULT = {1.0f, 1.5f, 2.0f, 2.5f, 5.0f};

    private static final net.minecraft.class_2960 BOSS_HP_MOD =
        net.minecraft.class_2960.method_60655("turnbattle", "d4e5f6a7-0004-0000-0000-000000000001");
    private static final net.minecraft.class_2960 BOSS_ATK_MOD =
        net.minecraft.class_2960.method_60655("turnbattle", "d4e5f6a7-0004-0000-0000-000000000002");

    private static final float BOSS_BASE_HP_MULT = 1.0f;
    private static final Random RNG = new Random();

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Called when a player right-clicks a Boss Beacon block.
     * Adds them to the lobby (created if necessary).
     */
    public static void onPlayerInteract(net.minecraft.class_3222 player, net.minecraft.class_2338 beaconPos) {
        MinecraftServer server = player.method_5682();
        BossBeaconData data = BossBeaconData.get(server);

        BossBeaconData.BossBeaconLobby lobby = data.lobbies.get(beaconPos);
        if (lobby == null) {
            // Create new lobby
            lobby = new BossBeaconData.BossBeaconLobby(player.method_5667(), getDisplayName(player));
            data.lobbies.put(beaconPos, lobby);
        } else {
            if (lobby.started) {
                player.method_7353(net.minecraft.class_2561.method_43470("[Boss Beacon] This battle has already started!")
                    .method_27692(net.minecraft.class_124.field_1061), false);
                return;
            }
            if (!lobby.playerUuids.contains(player.method_5667())) {
                lobby.addPlayer(player.method_5667(), getDisplayName(player));
            }
        }

        broadcastLobbySync(server, beaconPos, lobby);
    }

    /**
     * Called when the host adjusts difficulty on the client screen.
     */
    public static void onSetDifficulty(net.minecraft.class_3222 player,
                                       net.minecraft.class_2338 beaconPos, int difficulty) {
        BossBeaconData data = BossBeaconData.get(player.method_5682());
        BossBeaconData.BossBeaconLobby lobby = data.lobbies.get(beaconPos);
        if (lobby == null || !lobby.isHost(player.method_5667())) return;
        if (difficulty < 0 || difficulty >= DIFFICULTY_NAMES.length) return;
        lobby.difficulty = difficulty;
        broadcastLobbySync(player.method_5682(), beaconPos, lobby);
    }

    /**
     * Called when the host clicks "Begin Battle".
     */
    public static void onBeginBattle(net.minecraft.class_3222 player,
                                     net.minecraft.class_2338 beaconPos) {
        MinecraftServer server = player.method_5682();
        BossBeaconData data = BossBeaconData.get(server);
        BossBeaconData.BossBeaconLobby lobby = data.lobbies.get(beaconPos);
        if (lobby == null) {
            return;
        }
        if (!lobby.isHost(player.method_5667())) {
            return;
        }
        if (lobby.difficulty < 0) {
            return;
        }
        if (lobby.started) {
            return;
        }
        // Marked started before any spawn attempt, so a second click, or an interact from a new
        // player, is turned away even if a later check returns early.
        lobby.started = true;

        // Collect connected participants
        List<net.minecraft.class_3222> participants = new ArrayList<>();
        int highestLevel = 1;
        // Iterates a copy of the UUID list; offline members are skipped, and the boss level is the
        // highest level among those online, never below 1.
        for (UUID pid : new ArrayList<>(lobby.playerUuids)) {
            net.minecraft.class_3222 pp = server.method_3760().method_14602(pid);
            if (pp == null) continue;
            participants.add(pp);
            BattleData.PlayerProgress prog = BattleData.get(server).getOrCreate(pid);
            if (prog.level > highestLevel) highestLevel = prog.level;
        }

        // With nobody online the lobby is discarded, so the beacon can be used to open a fresh
        // lobby.
        if (participants.isEmpty()) {
            data.lobbies.remove(beaconPos);
            return;
        }

        int finalLevel = highestLevel;
        int difficulty = lobby.difficulty;

        // Spawn the boss mob near the beacon
        class_3218 overworld = server.method_3847(class_1937.field_25179);
        // If the overworld or the spawn is unavailable, the lobby stays with started set to true,
        // so further begins and joins on this beacon are refused.
        if (overworld == null) {
            return;
        }

        class_1308 bossEnt = spawnBossMob(overworld, beaconPos, finalLevel, difficulty);
        if (bossEnt == null) {
            return;
        }

        // Remove lobby from data
        data.lobbies.remove(beaconPos);

        // Close the beacon panel for every participant
        for (net.minecraft.class_3222 pp : participants) {
            // Same layout as sendLobbySync with forceClose true, difficulty -1 and zero players,
            // so clients take it as a close of the panel.
            class_2540 closeBuf = PacketByteBufs.create();
            closeBuf.method_52964(true);   // forceClose = true
            closeBuf.method_53002(beaconPos.method_10263());
            closeBuf.method_53002(beaconPos.method_10264());
            closeBuf.method_53002(beaconPos.method_10260());
            closeBuf.method_52964(false);  // isHost
            closeBuf.method_53002(-1);     // difficulty
            closeBuf.method_53002(0);      // 0 players
            Net121.sendToClient(pp, TurnBattleMod.BOSS_BEACON_SYNC, closeBuf);
        }

        // Defer battle start to the next server tick.
        PendingBossStart pending = new PendingBossStart(
            bossEnt, new ArrayList<>(participants), beaconPos,
            finalLevel, difficulty);
        // Queued for tick(); the boss entity is already in the world, and the battle starts on the
        // next tick.
        pendingBattles.add(pending);
    }

    /**
     * Removes a player from the lobby at the given beacon.
     */
    public static void onPlayerLeave(net.minecraft.class_3222 player,
                                     net.minecraft.class_2338 beaconPos) {
        BossBeaconData data = BossBeaconData.get(player.method_5682());
        BossBeaconData.BossBeaconLobby lobby = data.lobbies.get(beaconPos);
        if (lobby == null) return;
        lobby.removePlayer(player.method_5667());
        // The last player leaving deletes the lobby; otherwise the others are resynced so their
        // member list updates. Host status is decided by isHost.
        if (lobby.playerUuids.isEmpty()) {
            data.lobbies.remove(beaconPos);
        } else {
            broadcastLobbySync(player.method_5682(), beaconPos, lobby);
        }
    }

    /**
     * Called when the boss is defeated.
     * Removes the beacon block from the world.
     */
    public static void onBossVictory(MinecraftServer server, BattleState state) {
        net.minecraft.class_2338 beaconPos = state.bossBeaconPos;
        if (beaconPos == null) return;

        // Remove lobby
        BossBeaconData.get(server).lobbies.remove(beaconPos);

        // Remove beacon block from world
        class_3218 world = server.method_3847(class_1937.field_25179);
        if (world == null) return;
        // Removes the beacon without dropping it as an item.
        world.method_8650(beaconPos, false);

        // Remove the matching base blocks in the 3x3 below the beacon
        net.minecraft.class_2338 base = beaconPos.method_10074();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                net.minecraft.class_2338 bp = base.method_10069(dx, 0, dz);
                // Only blocks matching this one block type in the 3x3 one layer below are removed;
                // anything else in that ring is left in place.
                if (world.method_8320(bp).method_27852(net.minecraft.class_2246.field_10085)) {
                    world.method_8650(bp, false);
                }
            }
        }
    }

    // ── Lobby sync ────────────────────────────────────────────────────────────

    private static void broadcastLobbySync(MinecraftServer server,
                                           net.minecraft.class_2338 pos,
                                           BossBeaconData.BossBeaconLobby lobby) {
        // Members who are offline are skipped; they do not receive an update.
        for (int i = 0; i < lobby.playerUuids.size(); i++) {
            net.minecraft.class_3222 pp = server.method_3760().method_14602(lobby.playerUuids.get(i));
            if (pp != null) sendLobbySync(pp, pos, lobby, false);
        }
    }

    public static void sendLobbySync(net.minecraft.class_3222 player,
                                     net.minecraft.class_2338 pos,
                                     BossBeaconData.BossBeaconLobby lobby,
                                     boolean forceClose) {
        class_2540 buf = PacketByteBufs.create();
        // Wire order is fixed and must match the client reader and the close packet above:
        // forceClose, x, y, z, isHost, difficulty, count, then a name and a host flag per member.
        buf.method_52964(forceClose);
        buf.method_53002(pos.method_10263());
        buf.method_53002(pos.method_10264());
        buf.method_53002(pos.method_10260());
        buf.method_52964(lobby.isHost(player.method_5667()));  // tells recipient if they are host
        buf.method_53002(lobby.difficulty);
        buf.method_53002(lobby.playerUuids.size());
        for (int i = 0; i < lobby.playerUuids.size(); i++) {
            // Relies on playerNames and playerUuids staying index-aligned.
            buf.method_10814(lobby.playerNames.get(i));
            buf.method_52964(lobby.playerUuids.get(i).equals(lobby.hostUuid));
        }
        Net121.sendToClient(player, TurnBattleMod.BOSS_BEACON_SYNC, buf);
    }

    // ── Boss mob spawning ─────────────────────────────────────────────────────

    private static net.minecraft.class_1308 spawnBossMob(
            class_3218 world, net.minecraft.class_2338 beaconPos, int level, int difficultyOrd) {
        // Pick a boss-appropriate mob for the level band
        net.minecraft.class_1299<?> type = pickBossType(level);
        net.minecraft.class_1297 entity = type.method_5883(world);
        // Only mobs of this class are used as bosses; any other entity type gives null and no
        // battle.
        if (!(entity instanceof net.minecraft.class_1308 mob)) return null;

        // Spawn just above the beacon so players can see it
        double spawnX = beaconPos.method_10263() + 0.5;
        // Two blocks above the beacon, and centred on the block with the 0.5 offsets.
        double spawnY = beaconPos.method_10264() + 2.0;
        double spawnZ = beaconPos.method_10260() + 0.5;
        mob.method_5808(spawnX, spawnY, spawnZ, RNG.nextFloat() * 360, 0);

        // Set level/stats via standard mob level manager (before adding to world)
        MobLevelManager.restoreLevel(mob, level);
        // Name with difficulty label
        mob.method_5971();
        String diffLabel = DIFFICULTY_NAMES[difficultyOrd];
        mob.method_5665(net.minecraft.class_2561.method_43470("")
            .method_10852(net.minecraft.class_2561.method_43470("[" + diffLabel + " Boss] ")
                .method_27692(net.minecraft.class_124.field_1065))
            .method_10852(net.minecraft.class_2561.method_43470("Lv." + level + " ")
                .method_27692(net.minecraft.class_124.field_1054))
            .method_10852(mob.method_5864().method_5897().method_27661()
                .method_27692(net.minecraft.class_124.field_1068)));
        // Persistent, so the boss is not despawned while waiting for the deferred start.
        mob.method_5880(true);

        // From here on the entity exists in the world.
        world.method_8649(mob);

        // Apply boss stat multiplier on top
        applyBossScale(mob, STAT_MULT[difficultyOrd]);

        return mob;
    }

    private static net.minecraft.class_1299<?> pickBossType(int level) {
        // Bands are inclusive at the upper bound: 10 is the first band, 11 the second; any level
        // above 40 uses the last band.
        if (level <= 10) {
            return RNG.nextBoolean() ? net.minecraft.class_1299.field_6051
                : net.minecraft.class_1299.field_6137;
        } else if (level <= 20) {
            int r = RNG.nextInt(3);
            return switch (r) {
                case 0 -> net.minecraft.class_1299.field_6076;
                case 1 -> net.minecraft.class_1299.field_6046;
                default -> net.minecraft.class_1299.field_6079;
            };
        } else if (level <= 30) {
            return RNG.nextBoolean() ? net.minecraft.class_1299.field_6076
                : net.minecraft.class_1299.field_6099;
        } else if (level <= 40) {
            return RNG.nextBoolean() ? net.minecraft.class_1299.field_6119
                : net.minecraft.class_1299.field_38095;
        } else {
            int r = RNG.nextInt(3);
            return switch (r) {
                case 0 -> net.minecraft.class_1299.field_6119;
                case 1 -> net.minecraft.class_1299.field_38095;
                default -> net.minecraft.class_1299.field_6116;
            };
        }
    }

    private static void applyBossScale(net.minecraft.class_1308 mob, float scale) {
        net.minecraft.class_1324 hpInst = mob.method_5996(net.minecraft.class_5134.field_23716);
        if (hpInst != null) {
            // Removing the modifier first keeps a repeated call from stacking.
            hpInst.method_6200(BOSS_HP_MOD);
            double currentMax = mob.method_6063();
            // Example: max health 40 at Very Hard (2.0) becomes a base value of 80. Easy and
            // Medium (1.0) leave it unchanged.
            double targetMax = currentMax * BOSS_BASE_HP_MULT * scale;
            // This sets the base value; it replaces whatever base the level manager left.
            hpInst.method_6192(targetMax);
            // The mob is healed to the new maximum so it starts the fight at full health.
            mob.method_6033(mob.method_6063());
        }
        net.minecraft.class_1324 atkInst = mob.method_5996(net.minecraft.class_5134.field_23721);
        if (atkInst != null) {
            atkInst.method_6200(BOSS_ATK_MOD);
            // Adds only the surplus over the base: base 6 at Hard (1.5) adds 3, giving 9. With a
            // scale of 1.0 or less nothing is added.
            double extra = atkInst.method_6194() * (scale - 1.0);
            if (extra > 0) {
                atkInst.method_26837(new net.minecraft.class_1322(
                    BOSS_ATK_MOD,
                    extra,
                    net.minecraft.class_1322.class_1323.field_6328
                ));
            }
        }
    }

    // ── Depths boss ───────────────────────────────────────────────────────────

    /**
     * Start a boss battle for the Depths descent mode.
     * Uses a virtual boss (no real mob entity) with a fabricated name/entityType.
     *
     * @param server        server instance
     * @param participants  all players in the party
     * @param floorLevel    floor depth (used for stat scaling and mob type selection)
     * @param difficultyOrd 0-4 difficulty index
     * @param fountainKey   fountain identity key stored on the battle
     */
    public static void startDepthsBoss(
            net.minecraft.server.MinecraftServer server,
            java.util.List<net.minecraft.class_3222> participants,
            int floorLevel, int difficultyOrd, String fountainKey) {

        if (participants.isEmpty()) return;

        // Fabricate a mob type key and display name for the virtual boss
        String mobTypeKey = DepthsDescentManager.bossMobType(floorLevel)
            .replace("minecraft:", "");
        // The label lookup clamps the index, but the STAT_MULT lookup below does not, so an
        // ordinal above 4 still fails there; negatives fail here.
        String diffLabel = DIFFICULTY_NAMES[Math.min(difficultyOrd, DIFFICULTY_NAMES.length - 1)];
        String displayName = "[" + diffLabel + " Boss] Lv." + floorLevel + " "
            + Character.toUpperCase(mobTypeKey.charAt(0))
            + mobTypeKey.substring(1).replace("_", " ");

        // Scale HP with floor level and difficulty
        float baseHp = 200f + floorLevel * 10f;
        // Example: floor 30 at Hard gives (200 + 300) × 1.5 = 750. HP is capped at 4096.
        float scaledHp = Math.min(4096f, baseHp * STAT_MULT[difficultyOrd]);
        // Defense is floor/5 capped at 20, so floor 100 and every floor deeper give 20.
        float defense = Math.min(20f, floorLevel / 5f);

        // Start virtual battle with lead player
        net.minecraft.class_3222 lead = participants.get(0);
        // This is a virtual boss, so no entity is spawned and there is no beacon position;
        // onBossVictory returns early for these battles.
        com.dalraria.turnbattle.BattleManager.tryStartVirtual(
            lead, displayName, mobTypeKey, scaledHp, defense);

        com.dalraria.turnbattle.BattleState state =
            com.dalraria.turnbattle.BattleManager.activeBattles.get(lead.method_5667());

        if (state != null) {
            // Set boss-specific fields
            state.bossMaxLives        = difficultyOrd + 1;
            state.bossLivesRemaining  = difficultyOrd + 1;
            state.bossDifficultyOrdinal = difficultyOrd;
            state.bossHighestLevel    = floorLevel;
            state.depthsFountainKey   = fountainKey;
        }

        // Attach remaining participants
        for (int i = 1; i < participants.size(); i++) {
            // If the virtual start failed, the other participants are never attached.
            if (state != null) {
                com.dalraria.turnbattle.BattleManager.addDepthsParticipant(participants.get(i), state);
            }
        }
    }

    // ── Boss loot ─────────────────────────────────────────────────────────────

    public static int getBossItemCount(int difficultyOrd) {
        // An out-of-range ordinal falls back to the Easy count of 2.
        if (difficultyOrd < 0 || difficultyOrd >= ITEM_COUNTS.length) return 2;
        return ITEM_COUNTS[difficultyOrd];
    }

    /** Returns a reward item appropriate for the fight's max level range. */
    public static net.minecraft.class_1792 getBossLootItem(int level, Random rng) {
        if (level <= 10) {
            return net.minecraft.class_1802.field_8620;
        } else if (level <= 20) {
            return rng.nextFloat() < 0.8f
                ? net.minecraft.class_1802.field_8620
                : net.minecraft.class_1802.field_8477;
        } else if (level <= 30) {
            return rng.nextFloat() < 0.85f
                ? net.minecraft.class_1802.field_8477
                : net.minecraft.class_1802.field_22020;
        } else if (level <= 40) {
            float r = rng.nextFloat();
            if (r < 0.25f) return net.minecraft.class_1802.field_8477;
            if (r < 0.50f) return net.minecraft.class_1802.field_22020;
            if (r < 0.75f) return net.minecraft.class_1802.field_8634;
            return net.minecraft.class_1802.field_8894;
        } else {
            float r = rng.nextFloat();
            if (r < 0.25f) return net.minecraft.class_1802.field_8477;
            if (r < 0.50f) return net.minecraft.class_1802.field_22020;
            if (r < 0.60f) return net.minecraft.class_1802.field_8137;
            if (r < 0.75f) return net.minecraft.class_1802.field_8634;
            if (r < 0.90f) return net.minecraft.class_1802.field_8894;
            // Covers the top roll, 0.90 and up, with the same item as the lowest band, so in this
            // band that item comes up about 35% of the time.
            return net.minecraft.class_1802.field_8477;
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static String getDisplayName(net.minecraft.class_3222 player) {
        BattleData.PlayerProgress prog = BattleData.get(player.method_5682())
            .getOrCreate(player.method_5667());
        String v = prog.vesselName;
        // A non-empty vessel name takes priority over the player's own name.
        return (v != null && !v.isEmpty()) ? v : player.method_5477().getString();
    }
}
