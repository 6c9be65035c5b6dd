/*
 * Runs the server side of a tile-room dungeon descended floor by floor. Live per-player state
 * (pixel position, facing) and per-instance state (enemies, contact delays, stairs votes, boss
 * kills) sit in static maps keyed by UUID or fountain key, while floor, room and membership live
 * in DepthsDescentData. enterDepths registers a player and sends enter, room and roster packets,
 * and onPlayerMove stores clamped positions. Each tick call moves the closest enemy toward the
 * closest player, and 20 calls after contact fireBattle starts a battle. onBattleResolved ejects
 * the group on a loss or unlocks boss stairs and chests on a win, and a stairs vote either seeds
 * the next floor or seals the instance.
 */
package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side manager for the Depths of Descent.
 * Players walk a tile room, enemies chase them directly, and contact starts a battle
 * through the standard BattleManager.
 */
public class DepthsDescentManager {

    // ── State ────────────────────────────────────────────────────────────────
    private static final Map<UUID, String>         playerInstance   = new HashMap<>();
    // Current pixel position per player (tile coordinates * 16)
    private static final Map<UUID, float[]>        playerPos        = new HashMap<>();
    private static final Map<UUID, float[]>        lastTickPos      = new HashMap<>();
    // Last facing direction per player
    private static final Map<UUID, Integer>        playerDir        = new HashMap<>();
    // Players in encounter countdown (ticks remaining)
    private static final Map<UUID, Integer>        encounterCountdown = new HashMap<>();
    // Which players are currently locked in a battle (confirmed encounter in progress).
    // Maps fountain key → set of player UUIDs in battle.
    private static final Map<String, Set<UUID>>    activeEncounters  = new HashMap<>();

    // Boss room defeat keys: "fountainKey#floorNumber".
    // Removed only when the players vote to descend.
    private static final java.util.Set<String> bossDefeatedKeys = new java.util.HashSet<>();
    /**
     * Builds the key under which a boss kill is remembered, e.g. the fountain key followed by
     * "#10" for floor 10; because the floor is part of the key, a kill on one boss floor never
     * unlocks the stairs of a later one.
     */
    private static String bossKey(String fountainKey, int floor) { return fountainKey + "#" + floor; }

    // Enemy list per instance: each entry = float[]{x,y}
    private static final Map<String, List<float[]>> roomEnemies = new HashMap<>();

    /**
     * Step length of an aggroed enemy per tick; at 16 px per tile that is 0.3 tiles a tick, so 3
     * tiles in 10 ticks.
     */
    private static final float ENEMY_SPEED           = 4.8f;   // px/tick
    /**
     * Regular-floor contact distance, under one tile; tick compares it with the distance measured
     * before the enemy's step, and boss floors use 24 px instead.
     */
    private static final float CATCH_RADIUS          = 12f;   // px — contact distance on regular floors
    /**
     * An enemy farther than 96 px (6 tiles) from every player stays still, but contact is still
     * checked each tick.
     */
    private static final float AGGRO_RADIUS          = 96f;   // Euclidean px — enemy activates only within this distance
    /**
     * Count of randomly placed enemies; spawnEnemies always adds one more on the exit stairs, so a
     * regular floor starts with at most two.
     */
    private static final int   NUM_ENEMIES           = 1;     // random enemies spawned per regular floor
    /**
     * While a key is present, tick skips enemy movement and contact checks for that instance and
     * only counts down toward fireBattle.
     */
    private static final Map<String, Integer> battleStartDelay = new HashMap<>(); // key → ticks until fireBattle
    /**
     * Pending continue/seal poll per fountain key; onStairsInteract creates it and onStairsVote
     * removes it once complete.
     */
    private static final Map<String, StairsVote> stairsVotes = new HashMap<>();
    private static final int   ENCOUNTER_DELAY       = 20;
    private static final float ENCOUNTER_DIST_THRESHOLD = 16f;
    private static final Map<UUID, float[]> playerDistWalked = new HashMap<>();

    /**
     * Picks a regular-floor mob uniformly from a pool that depends on the floor band: 1–5 has two
     * types, 6–10 three, 11–20 four, and 21–40, 41–70 and above 70 three each. Floors of zero or
     * below fall into the first band. Example: floor 15 draws rng.nextInt(4), and a result of 2
     * gives a spider.
     */
    static String pickMobType(int floor, java.util.Random rng) {
        if (floor <= 5)  return rng.nextBoolean() ? "minecraft:zombie" : "minecraft:skeleton";
        if (floor <= 10) { int r = rng.nextInt(3); return r == 0 ? "minecraft:zombie" : r == 1 ? "minecraft:skeleton" : "minecraft:spider"; }
        if (floor <= 20) { int r = rng.nextInt(4); return r == 0 ? "minecraft:blaze" : r == 1 ? "minecraft:skeleton" : r == 2 ? "minecraft:spider" : "minecraft:creeper"; }
        if (floor <= 40) { int r = rng.nextInt(3); return r == 0 ? "minecraft:wither_skeleton" : r == 1 ? "minecraft:blaze" : "minecraft:enderman"; }
        if (floor <= 70) { int r = rng.nextInt(3); return r == 0 ? "minecraft:wither_skeleton" : r == 1 ? "minecraft:enderman" : "minecraft:phantom"; }
        int r = rng.nextInt(3); return r == 0 ? "minecraft:wither_skeleton" : r == 1 ? "minecraft:warden" : "minecraft:enderman";
    }

    /**
     * Fixed boss type per floor band with no randomness; floor 25 passes the 20 check and returns
     * a blaze, anything above 90 returns the wither. Used by startEncounterBattle; fireBattle's
     * boss floors go through BossBeaconManager instead.
     */
    static String bossMobType(int floor) {
        if (floor <= 10) return "minecraft:zombie";
        if (floor <= 20) return "minecraft:skeleton";
        if (floor <= 30) return "minecraft:blaze";
        if (floor <= 50) return "minecraft:wither_skeleton";
        if (floor <= 70) return "minecraft:enderman";
        if (floor <= 90) return "minecraft:warden";
        return "minecraft:wither";
    }

    // ── Queries ──────────────────────────────────────────────────────────────

    public static boolean isInDepths(UUID uuid) { return playerInstance.containsKey(uuid); }

    /** Returns the enemy level of the depths instance the player is in, or -1. */
    public static int getFloorEnemyLevel(MinecraftServer server, UUID uuid) {
        // A missing player mapping and a missing persistent instance both give -1, so callers
        // cannot tell the two apart.
        String key = playerInstance.get(uuid);
        if (key == null) return -1;
        DepthsDescentData.Instance inst = DepthsDescentData.get(server).getInstance(key);
        return inst != null ? inst.enemyLevel() : -1;
    }

    /**
     * Returns null when the player is not in any instance.
     */
    public static String getInstanceKey(UUID uuid) { return playerInstance.get(uuid); }

    // ── Player enters ────────────────────────────────────────────────────────

    public static void enterDepths(class_3222 player, String fountainKey) {
        // Without a server there is no persistent data to read, so entry is abandoned before any
        // state changes.
        MinecraftServer server = player.method_5682();
        if (server == null) return;

        // Set to true on entry; exitDepths sets it back to false, as does onPlayerDisconnect when
        // the player is still listed.
        player.method_5684(true);

        // Guard: already in an instance
        if (isInDepths(player.method_5667())) {
            // Re-send room data so the client can rebuild the screen
            DepthsDescentData existingData = DepthsDescentData.get(server);
            // The lookup uses the fountainKey argument rather than the key already stored for this
            // player, and only room data is resent; position, membership and the enter packet are
            // left as they are.
            DepthsDescentData.Instance existingInst = existingData.getInstance(fountainKey);
            if (existingInst != null) {
                sendRoomData(player, existingInst);
            }
            return;
        }

        DepthsDescentData data = DepthsDescentData.get(server);
        // The seed is the key's hash times a constant, widened to long; the same key always yields
        // the same seed, and every room of the instance is seeded from it plus the floor number.
        long seed = fountainKey.hashCode() * 0x5DEECE66DL;
        DepthsDescentData.Instance inst = data.getOrCreate(fountainKey,
            data.globalSealedCount, seed);

        // A sealed instance turns the player away before they are added to playersInside or to any
        // of the static maps.
        if (inst.sealed) {
            player.method_7353(class_2561.method_43470(
                "This Dark World has been sealed."), true);
            return;
        }

        inst.playersInside.add(player.method_5667());
        // method_80 follows the membership change, as it does after other changes to
        // DepthsDescentData in this class.
        data.method_80();

        // The room is built lazily from seed + currentFloor, the same seed resolveStairsVote and
        // tick's spawnEnemies call use, so a given floor of a given instance always has the same
        // layout and enemy placement.
        if (inst.currentRoom == null) {
            inst.currentRoom = new DepthsDescentRoom(inst.seed + inst.currentFloor, inst.currentFloor, inst.isBossFloor());
        }

        playerInstance.put(player.method_5667(), fountainKey);
        // Positions are kept in pixels: start tile (5, 3) becomes (80, 48). This must be stored
        // before sendEnterPacket, which reads it back.
        playerPos.put(player.method_5667(), new float[] {
            inst.currentRoom.playerStartTx * 16f,
            inst.currentRoom.playerStartTy * 16f
        });
        // Direction 2 is the value every reset in this class uses, and broadcastPositions falls
        // back to it as well.
        playerDir.put(player.method_5667(), 2); // default direction

        // Send enter packet
        sendEnterPacket(player, inst);

        // Send room grid data so the client can render immediately
        sendRoomData(player, inst);

        // Broadcast all positions
        broadcastPositions(server, inst, fountainKey);
    }

    // ── Player exits ─────────────────────────────────────────────────────────

    public static void exitDepths(class_3222 player) {
        // All per-player static state is cleared first, so the player no longer counts as inside
        // even if the instance or return lookups below fail.
        UUID uuid = player.method_5667();
        player.method_5684(false);
        // The removed key decides everything after this: a player who was not inside gets no
        // instance cleanup, no teleport and no exit packet.
        String key = playerInstance.remove(uuid);
        playerPos.remove(uuid);
        playerDir.remove(uuid);
        encounterCountdown.remove(uuid);
        playerDistWalked.remove(uuid);

        if (key != null) {
            MinecraftServer server = player.method_5682();
            if (server != null) {
                DepthsDescentData data = DepthsDescentData.get(server);
                DepthsDescentData.Instance inst = data.getInstance(key);
                if (inst != null) {
                    inst.playersInside.remove(uuid);
                    data.method_80();
                }
                // Teleport player back to where they entered the Dark World
                try {
                    // The part of the fountain key before the first colon is parsed as the
                    // DarkFountainData instance id; a non-numeric prefix throws, and the catch
                    // skips the whole return teleport.
                    int instanceId = Integer.parseInt(key.split(":")[0]);
                    DarkFountainData dfData = DarkFountainData.get(server);
                    DarkFountainData.DarkWorldInstance slot = dfData.instances.get(instanceId);
                    if (slot != null) {
                        // Return point preference: the stored creator return position, else 15
                        // blocks along x from the room centre, else no teleport at all.
                        class_2338 rp = slot.creatorReturnPos != null ? slot.creatorReturnPos
                               : slot.roomCenter != null ? slot.roomCenter.method_10069(15, 0, 0)
                               : null;
                        if (rp != null) {
                            class_3218 rw = server.method_3847(slot.getRoomDimKey());
                            // An unknown room dimension falls back to method_30002.
                            if (rw == null) rw = server.method_30002();
                            final class_3218 fRw = rw;
                            // Adding 0.5 on x and z targets the middle of the block; the values
                            // are copied into finals so the lambda can capture them.
                            final double fx = rp.method_10263() + 0.5, fy = rp.method_10264(), fz = rp.method_10260() + 0.5;
                            final class_3222 fp = player;
                            // The teleport is queued through server.execute rather than run
                            // inline, and keeps the player's current yaw and pitch.
                            server.execute(() -> fp.method_14251(fRw, fx, fy, fz,
                                fp.method_36454(), fp.method_36455()));
                        }
                    }
                } catch (Exception ignored) {}
                // Clear entry cooldown so they can interact immediately after leaving
                DarkFountainManager.clearEntryCooldown(uuid);
            }
            // The exit packet has an empty body; it is sent whenever the player had a key, even
            // when the server or instance lookup failed.
            class_2540 buf = PacketByteBufs.create();
            Net121.sendToClient(player, TurnBattleMod.DD_EXIT, buf);
        }
    }

    // ── Player moves ─────────────────────────────────────────────────────────

    public static void onPlayerMove(class_3222 player, float px, float py, int dir) {
        UUID uuid = player.method_5667();
        if (!isInDepths(uuid)) return;
        // No client-controlled movement during an encounter countdown
        if (encounterCountdown.containsKey(uuid)) return;
        String key = playerInstance.get(uuid);
        MinecraftServer server = player.method_5682();
        if (server == null) return;
        DepthsDescentData.Instance inst = DepthsDescentData.get(server).getInstance(key);
        if (inst == null) return;

        // The bounds equal the room grid in pixels: 80 tiles * 16 = 1280 and 56 tiles * 16 = 896,
        // matching the 80x56 grid in sendRoomData. Example: px = -5 clamps to 0 and py = 900 to
        // 896. Only the bounds are enforced; solid tiles are not checked here.
        float maxX = 1280f;
        float maxY = 896f;
        px = Math.max(0f, Math.min(maxX, px));
        py = Math.max(0f, Math.min(maxY, py));
        playerPos.put(uuid, new float[]{px, py});
        playerDir.put(uuid, dir);

        // Every accepted move rebroadcasts the full roster to everyone in the instance.
        broadcastPositions(server, inst, key);
    }

    // ── Encounter ────────────────────────────────────────────────────────────

    private static void triggerEncounter(MinecraftServer server, DepthsDescentData.Instance inst, String key) {
        Set<UUID> group = new HashSet<>(inst.playersInside);
        if (group.isEmpty()) return;
        activeEncounters.put(key, group);
        for (UUID uid : group) {
            class_3222 pp = server.method_3760().method_14602(uid);
            if (pp == null) continue;
            encounterCountdown.put(uid, ENCOUNTER_DELAY);
            class_2540 buf = PacketByteBufs.create();
            buf.method_52964(true); // inEncounter = true
            Net121.sendToClient(pp, TurnBattleMod.DD_ENCOUNTER, buf);
        }
    }

    // ── Tick ─────────────────────────────────────────────────────────────────

    public static void tick(MinecraftServer server) {
        // ── Encounter countdowns: start the battle once a countdown expires ──
        List<UUID> toFire = new ArrayList<>();
        // Decrements every countdown; entries that reach zero are collected instead of removed
        // here, because removing from the map while iterating its entrySet would throw. A
        // countdown stored as 1 is collected on the next call.
        for (Map.Entry<UUID, Integer> e : encounterCountdown.entrySet()) {
            int remaining = e.getValue() - 1;
            if (remaining <= 0) { toFire.add(e.getKey()); continue; }
            e.setValue(remaining);
        }
        // The break lets at most one encounter battle start per tick. Expired players not reached
        // before the break keep their stored value and expire again next tick, unless
        // startEncounterBattle already cleared them as members of the same group.
        for (UUID uuid : toFire) {
            encounterCountdown.remove(uuid);
            String key = playerInstance.get(uuid);
            if (key == null) continue;
            Set<UUID> group = activeEncounters.get(key);
            // A player whose key has no active group, or who is not in it, is dropped from the
            // countdown without a battle.
            if (group != null && group.contains(uuid)) {
                startEncounterBattle(server, key, group);
                break;
            }
        }

        // ── Move enemies + broadcast ─────────────────────────────────────────
        for (String key : new HashSet<>(playerInstance.values())) {
            DepthsDescentData.Instance inst = DepthsDescentData.get(server).getInstance(key);
            if (inst == null || inst.playersInside.isEmpty() || inst.currentRoom == null) continue;

            // Enemies are created on first use and again after a key is removed from roomEnemies;
            // onBattleResolved stores an empty list instead, which stays empty, so nothing
            // respawns until the floor changes.
            List<float[]> enemies = roomEnemies.computeIfAbsent(key,
                    unusedKey -> spawnEnemies(inst.currentRoom, inst.seed + inst.currentFloor, inst.isBossFloor()));

            // Gather live player positions for this room
            List<float[]> playerPositions = new ArrayList<>();
            List<UUID> playerUuids = new ArrayList<>();
            for (UUID uid : inst.playersInside) {
                // Players in the instance with no stored position are left out of chasing and
                // contact.
                float[] pos = playerPos.get(uid);
                if (pos != null) { playerPositions.add(pos); playerUuids.add(uid); }
            }
            if (playerPositions.isEmpty()) continue;

            // Count down the display delay that started when an enemy touched a player
            if (battleStartDelay.containsKey(key)) {
                int delay = battleStartDelay.get(key) - 1;
                if (delay <= 0) {
                    battleStartDelay.remove(key);
                    fireBattle(server, inst, key);
                } else {
                    battleStartDelay.put(key, delay);
                }
                broadcastEnemies(server, inst, key, enemies);
                continue;
            }

            // Touch → delay → battle
            if (enemies.isEmpty()) continue;

            // Find closest enemy-to-player pair
            float[] chaser = null;
            // The target defaults to the first player but is overwritten by the closest pair;
            // chaser stays null only if no distance beats Float.MAX_VALUE.
            float[] target = playerPositions.get(0);
            UUID targetUuid = playerUuids.get(0);
            float bestD = Float.MAX_VALUE;
            // Every enemy is checked against every player and only the single closest pair is
            // kept, so at most one enemy in the room moves each tick.
            for (float[] enemy : enemies) {
                for (int pi = 0; pi < playerPositions.size(); pi++) {
                    float d = dist(enemy, playerPositions.get(pi));
                    if (d < bestD) { bestD = d; chaser = enemy; target = playerPositions.get(pi); targetUuid = playerUuids.get(pi); }
                }
            }
            if (chaser == null) continue;

            // Aggro check (Euclidean) — enemy only moves within AGGRO_RADIUS
            if (bestD <= AGGRO_RADIUS) {
                float dx = target[0] - chaser[0], dy = target[1] - chaser[1];
                float d = (float) Math.sqrt(dx * dx + dy * dy);
                // The step is skipped within half a pixel, which also avoids dividing by a
                // near-zero distance.
                if (d > 0.5f) {
                    // The enemy array is changed in place, so the new position is already held in
                    // roomEnemies without a put.
                    chaser[0] += (dx / d) * ENEMY_SPEED;
                    chaser[1] += (dy / d) * ENEMY_SPEED;
                }
            }

            // Contact (boss floors use a wider radius) — start 20-tick display delay, then fireBattle
            if (bestD < (inst.isBossFloor() ? 24f : CATCH_RADIUS) && !battleStartDelay.containsKey(key)) {
                // Twenty ticks of frozen display pass before fireBattle runs.
                battleStartDelay.put(key, 20);
                // Send encounter packet to all players so they freeze on screen
                for (UUID uid : inst.playersInside) {
                    class_3222 pp = server.method_3760().method_14602(uid);
                    if (pp == null) continue;
                    class_2540 encounterBuf = PacketByteBufs.create();
                    encounterBuf.method_52964(true);
                    Net121.sendToClient(pp, TurnBattleMod.DD_ENCOUNTER, encounterBuf);
                    // Clear enemies from this room (they've been touched)
                    class_2540 enemyBuf = PacketByteBufs.create();
                    // An enemy count of zero tells the client the room is now empty.
                    enemyBuf.method_53002(0);
                    Net121.sendToClient(pp, TurnBattleMod.DD_ENEMIES_SYNC, enemyBuf);
                }
                // Clears every enemy in the room, not only the chaser; the empty list stays in
                // roomEnemies, so computeIfAbsent does not respawn them.
                enemies.clear(); // remove touched enemy immediately
            }

            // Broadcast enemy positions
            if (!enemies.isEmpty()) broadcastEnemies(server, inst, key, enemies);
        }
    }

    /**
     * Straight-line pixel distance; (0, 0) and (3, 4) are 5 apart.
     */
    private static float dist(float[] a, float[] b) {
        float dx = a[0] - b[0], dy = a[1] - b[1];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** Opens the battle after the contact delay. */
    private static void fireBattle(MinecraftServer server, DepthsDescentData.Instance inst, String key) {
        // The lead is the first online player in playersInside iteration order; with nobody online
        // no battle starts, and the room keeps its cleared enemy list.
        class_3222 lead = null;
        for (UUID uid : inst.playersInside) {
            class_3222 pp = server.method_3760().method_14602(uid);
            if (pp != null) { lead = pp; break; }
        }
        if (lead == null) return;

        if (inst.isBossFloor()) {
            // ── Boss floor: enemy touched player → multi-player boss battle ───────
            List<class_3222> group = new ArrayList<>();
            for (UUID uid : inst.playersInside) {
                class_3222 pp = server.method_3760().method_14602(uid);
                if (pp != null) group.add(pp);
            }
            // Boss difficulty comes from difficultyForFloor, e.g. floor 40 gives 2.
            int diffOrd = difficultyForFloor(inst.currentFloor);
            BossBeaconManager.startDepthsBoss(server, group, inst.currentFloor, diffOrd, key);
            // Only track the encounter if boss battle genuinely started
            class_3222 checkLead = group.isEmpty() ? null : group.get(0);
            // Success is judged by whether the first collected player now has an entry in
            // BattleManager.activeBattles.
            boolean started = checkLead != null && BattleManager.activeBattles.containsKey(checkLead.method_5667());
            if (started) {
                // Recording the group under the fountain key is what lets onBattleResolved act on
                // this battle; without it onBattleResolved returns early.
                activeEncounters.put(key, new HashSet<>(inst.playersInside));
            } else {
                // Battle didn't start — clean up state so
                // the player can retry touching the boss rather than being stuck
                roomEnemies.remove(key);
                battleStartDelay.remove(key);
            }
        } else {
            // Regular floor: random mob battle
            String mobType = pickMobType(inst.currentFloor, new java.util.Random());
            // Regular mobs take their HP from calcBossHp as well, e.g. a zombie on floor 10 gets
            // 100 + 150 = 250.
            float maxHp = calcBossHp(mobType, inst.currentFloor);
            BattleManager.tryStartVirtual(lead, mobDisplayName(mobType), mobSpriteKey(mobType),
                maxHp, calcArmor(inst.currentFloor));
            // Tagging depthsFountainKey ties the battle to this instance; if no state exists, the
            // battle did not start and no encounter is recorded.
            BattleState state = BattleManager.activeBattles.get(lead.method_5667());
            if (state != null) {
                state.depthsFountainKey = key;
                activeEncounters.put(key, new HashSet<>(inst.playersInside));
                for (UUID uid : inst.playersInside) {
                    if (uid.equals(lead.method_5667())) continue;
                    class_3222 other = server.method_3760().method_14602(uid);
                    // The other online players in the instance join the lead's battle state.
                    if (other != null) BattleManager.addDepthsParticipant(other, state);
                }
            }
        }
    }

    private static List<float[]> spawnEnemies(DepthsDescentRoom room, long seed) {
        return spawnEnemies(room, seed, false);
    }

    /**
     * Boss floors get exactly one enemy on the stairs tile; other floors get up to NUM_ENEMIES
     * seeded random enemies plus one on the stairs. The same room and seed always give the same
     * placement.
     */
    private static List<float[]> spawnEnemies(DepthsDescentRoom room, long seed, boolean bossFloor) {
        if (bossFloor) {
            // Boss enemy spawns at the same position as the exit stairs
            float px = room.stairsTx * 16f, py = room.stairsTy * 16f;
            List<float[]> list = new ArrayList<>();
            list.add(new float[]{px, py});
            return list;
        }
        // Regular floor: random enemy on a free tile inside the border
        Random rng = new Random(seed);
        List<float[]> list = new ArrayList<>();
        int attempts = 0;
        // The 200-attempt cap ends the search, so a room with no valid tile ends with only the
        // stairs enemy.
        while (list.size() < NUM_ENEMIES && attempts < 200) {
            attempts++;
            // The ranges 1..78 and 1..54 keep spawns off the outer rows and columns of the 80x56
            // grid.
            int tx = 1 + rng.nextInt(78), ty = 1 + rng.nextInt(54);
            if (room.isSolid(tx, ty)) continue;
            float px = tx * 16, py = ty * 16;
            // spawn more than 80px away from player start
            float startX = room.playerStartTx * 16, startY = room.playerStartTy * 16;
            float d = (float) Math.sqrt(Math.pow(px - startX, 2) + Math.pow(py - startY, 2));
            // Example: start tile (5, 5) is at (80, 80); tile (9, 5) at (144, 80) is 64 px away
            // and rejected, while tile (11, 5) at (176, 80) is 96 px away and kept.
            if (d > 80) {
                list.add(new float[]{px, py});
            }
        }
        // Always add an enemy at the exit stairs
        float exitX = room.stairsTx * 16f, exitY = room.stairsTy * 16f;
        list.add(new float[]{exitX, exitY});
        return list;
    }

    private static void broadcastEnemies(MinecraftServer server, DepthsDescentData.Instance inst,
                                          String key, List<float[]> enemies) {
        for (UUID uid : inst.playersInside) {
            class_3222 pp = server.method_3760().method_14602(uid);
            if (pp == null) continue;
            class_2540 buf = PacketByteBufs.create();
            // Layout: an int count, then an x, y float pair per enemy.
            buf.method_53002(enemies.size());
            for (float[] e : enemies) { buf.method_52941(e[0]); buf.method_52941(e[1]); }
            Net121.sendToClient(pp, TurnBattleMod.DD_ENEMIES_SYNC, buf);
        }
    }

    private static void startEncounterBattle(MinecraftServer server, String key, Set<UUID> group) {
        DepthsDescentData data = DepthsDescentData.get(server);
        DepthsDescentData.Instance inst = data.getInstance(key);
        // When the instance is gone, the encounter is dropped and the group's countdown and
        // distance entries are cleared.
        if (inst == null) { activeEncounters.remove(key); for (UUID uid : group) { encounterCountdown.remove(uid); playerDistWalked.remove(uid); } return; }

        // Boss floors take the fixed type for their floor, other floors a random one from
        // pickMobType.
        String mobType = inst.isBossFloor() ? bossMobType(inst.currentFloor) : pickMobType(inst.currentFloor, new java.util.Random());
        class_3222 lead = null;
        for (UUID uid : group) {
            class_3222 pp = server.method_3760().method_14602(uid);
            if (pp != null) { lead = pp; break; }
        }
        if (lead == null) { activeEncounters.remove(key); for (UUID uid : group) { encounterCountdown.remove(uid); playerDistWalked.remove(uid); } return; }

        String displayName = mobDisplayName(mobType);
        String typeKey     = mobSpriteKey(mobType);
        float maxHp        = calcBossHp(mobType, inst.currentFloor);
        int armor          = calcArmor(inst.currentFloor);

        // Unlike fireBattle, only the lead is put into the battle; the rest of the group is not
        // added as participants.
        BattleManager.tryStartVirtual(lead, displayName, typeKey, maxHp, armor);

        // Tag state so onBattleResolved can find this encounter
        BattleState state = BattleManager.activeBattles.get(lead.method_5667());
        if (state != null) {
            state.depthsFountainKey = key;
        } else {
            // Battle didn't start — cancel encounter
            activeEncounters.remove(key);
        }
        // The group's countdowns are cleared whether or not the battle started.
        for (UUID uid : group) { encounterCountdown.remove(uid); playerDistWalked.remove(uid); }
    }

    /** Called by BattleManager when a Depths encounter battle ends. */
    public static void onBattleResolved(MinecraftServer server, String fountainKey, boolean won) {
        // Because the group is removed first, a second resolution for the same key finds nothing
        // and returns.
        Set<UUID> group = activeEncounters.remove(fountainKey);
        if (group != null) for (UUID uid : group) encounterCountdown.remove(uid);

        if (group == null) return; // not a tracked encounter

        DepthsDescentData data = DepthsDescentData.get(server);
        DepthsDescentData.Instance inst = data.getInstance(fountainKey);
        if (inst == null) return;

        // Clear enemies from the room so they don't re-trigger immediately
        roomEnemies.put(fountainKey, new ArrayList<>());
        // Together with the empty enemy list stored just above, this leaves the room without
        // enemies or pending contact until the floor changes.
        battleStartDelay.remove(fountainKey);

        // Tell every player in the instance the encounter is over
        for (UUID uid : inst.playersInside) {
            class_3222 encounterMember = server.method_3760().method_14602(uid);
            if (encounterMember == null) continue;
            class_2540 enc = PacketByteBufs.create();
            enc.method_52964(false);
            Net121.sendToClient(encounterMember, TurnBattleMod.DD_ENCOUNTER, enc);
        }

        // A loss ejects only the battle group, through exitDepths, which clears their state and
        // sends the exit packet.
        if (!won) {
            for (UUID uid : group) {
                class_3222 pp = server.method_3760().method_14602(uid);
                if (pp != null) exitDepths(pp);
            }
            return;
        }

        // Won — clear distance tracking for the group
        for (UUID uid : group) playerDistWalked.remove(uid);

        // Unlock stairs and place reward chests
        if (inst.isBossFloor() && inst.currentRoom != null) {
            // Adding the boss key is what lets onStairsInteract open the poll on this floor.
            bossDefeatedKeys.add(bossKey(fountainKey, inst.currentFloor)); // stairs now open, chest appears
            // Earlier chests are replaced by three reward chests two tiles left of the stairs:
            // level with it, one below and one above. Example: stairs at (40, 20) give (38, 20),
            // (38, 21) and (38, 19), each with third value 0.
            inst.currentRoom.chestPositions.clear();
            int sx = inst.currentRoom.stairsTx, sy = inst.currentRoom.stairsTy;
            inst.currentRoom.chestPositions.add(new int[]{sx - 2, sy,     0});
            inst.currentRoom.chestPositions.add(new int[]{sx - 2, sy + 1, 0});
            inst.currentRoom.chestPositions.add(new int[]{sx - 2, sy - 1, 0});
        }

        // All battle participants rejoin the instance
        for (UUID uid : group) {
            class_3222 pp = server.method_3760().method_14602(uid);
            if (pp == null) continue;
            if (!isInDepths(uid)) {
                playerInstance.put(uid, fountainKey);
                inst.playersInside.add(uid);
                // A stored position is kept; otherwise the player restarts on the room's start
                // tile.
                if (!playerPos.containsKey(uid) && inst.currentRoom != null) {
                    playerPos.put(uid, new float[]{
                        inst.currentRoom.playerStartTx * 16f,
                        inst.currentRoom.playerStartTy * 16f
                    });
                }
                playerDir.put(uid, 2);
            }
            // Room data is resent to every online group member, carrying the new chests after a
            // boss win.
            sendRoomData(pp, inst);
            class_2540 encBuf = PacketByteBufs.create();
            encBuf.method_52964(false); // inEncounter = false
            Net121.sendToClient(pp, TurnBattleMod.DD_ENCOUNTER, encBuf);
        }

        broadcastPositions(server, inst, fountainKey);
        // Saves persistent changes such as re-added players and new chest positions.
        data.method_80();
    }

    // ── Chest opened ─────────────────────────────────────────────────────────

    public static void onChestOpen(class_3222 player, int chestIdx) {
        UUID uuid = player.method_5667();
        String key = playerInstance.get(uuid);
        if (key == null) return;
        MinecraftServer server = player.method_5682();
        if (server == null) return;
        DepthsDescentData data = DepthsDescentData.get(server);
        DepthsDescentData.Instance inst = data.getInstance(key);
        if (inst == null || inst.currentRoom == null) return;
        // Indices outside the current room's chest list get no reply.
        if (chestIdx < 0 || chestIdx >= inst.currentRoom.chestPositions.size()) return;

        // Individual loot tracking with floor number
        String chestKey = uuid + "#" + inst.currentFloor;
        if (inst.chestOpenedByPlayers.contains(chestKey)) {
            player.method_7353(class_2561.method_43470(
                "You attempt to open the chest, but you've already opened a chest on this floor before!"), true);
            return;
        }

        // Random loot scaled by floor
        java.util.Random rng = new java.util.Random();
        // Loot uses an unseeded Random, so two players opening the same chest get independent
        // rolls.
        class_1799 loot = generateLoot(inst.currentFloor, rng);

        // Check if player has a free inventory slot before adding
        boolean hasRoom = player.method_31548().method_7376() >= 0;

        // Send the result packet
        class_2540 buf = PacketByteBufs.create();
        // Reply layout: int chest index, boolean hasRoom, then only when hasRoom is true the
        // item's name string (up to 64 chars) and the stack count.
        buf.method_53002(chestIdx);
        buf.method_52964(hasRoom);
        if (hasRoom) {
            buf.method_10788(loot.method_7909().method_7848().getString(), 64);
            buf.method_53002(loot.method_7947());
            // Copies are inserted; if method_7394 returns false, a copy goes to method_7328
            // instead.
            if (!player.method_31548().method_7394(loot.method_7972()))
                player.method_7328(loot.method_7972(), false);
        }
        Net121.sendToClient(player, TurnBattleMod.DD_CHEST_RESULT, buf);

        // The chest counts as opened even when hasRoom was false and nothing was given.
        inst.chestOpenedByPlayers.add(chestKey);
        data.method_80();
    }

    static class_1799 generateLoot(int floor, java.util.Random rng) {
        // Tier is floor / 20 capped at 5. Floor 45 gives tier 2, and the pool then holds 6 base, 4
        // mid and 4 high entries, 14 in all, each picked with chance 1/14. Floor 19 is still tier
        // 0, and tier 5 starts at floor 100.
        int tier = Math.min(5, floor / 20); // 0–5, scales with depth
        // Build the pool; higher tiers add more items
        List<class_1799> pool = new ArrayList<>();
        // Every stack and its count are rolled before the pick, so the number of rng calls grows
        // with the tier.
        pool.add(new class_1799(class_1802.field_8695, 1 + rng.nextInt(3)));
        pool.add(new class_1799(class_1802.field_8620, 2 + rng.nextInt(4)));
        pool.add(new class_1799(class_1802.field_8713, 4 + rng.nextInt(6)));
        pool.add(new class_1799(class_1802.field_8229, 2 + rng.nextInt(3)));
        pool.add(new class_1799(class_1802.field_8176, 1 + rng.nextInt(3)));
        pool.add(new class_1799(class_1802.field_8107, 4 + rng.nextInt(8)));
        // Mid-tier
        if (tier >= 1) {
            pool.add(new class_1799(class_1802.field_8477, 1 + rng.nextInt(2)));
            pool.add(new class_1799(class_1802.field_8687, 1 + rng.nextInt(3)));
            pool.add(new class_1799(class_1802.field_8371, 1));
            pool.add(new class_1799(class_1802.field_8523, 1));
        }
        // High-tier
        if (tier >= 2) {
            pool.add(new class_1799(class_1802.field_8463, 1));
            pool.add(new class_1799(class_1802.field_8802, 1));
            pool.add(new class_1799(class_1802.field_8058, 1));
            pool.add(new class_1799(class_1802.field_8634, 1 + rng.nextInt(3)));
        }
        // Top-tier
        if (tier >= 3) {
            pool.add(new class_1799(class_1802.field_22021, 1));
            pool.add(new class_1799(class_1802.field_8367, 1));
            pool.add(new class_1799(class_1802.field_8894, 2 + rng.nextInt(4)));
            pool.add(new class_1799(class_1802.field_8070, 1 + rng.nextInt(2)));
        }
        // Endgame
        if (tier >= 4) {
            pool.add(new class_1799(class_1802.field_22020, 1));
            pool.add(new class_1799(class_1802.field_8288, 1));
            pool.add(new class_1799(class_1802.field_8833, 1));
        }
        // Rare
        if (tier >= 5) {
            pool.add(new class_1799(class_1802.field_8137, 1));
            pool.add(new class_1799(class_1802.field_8668, 1));
        }
        // The returned stack is chosen uniformly from the pool; at tier 5 the pool has 23 entries.
        return pool.get(rng.nextInt(pool.size()));
    }

    // ── Stairs interaction ───────────────────────────────────────────────────

    public static void onStairsInteract(class_3222 player) {
        UUID uuid = player.method_5667();
        String key = playerInstance.get(uuid);
        if (key == null) return;
        MinecraftServer server = player.method_5682();
        if (server == null) return;

        DepthsDescentData.Instance inst = DepthsDescentData.get(server).getInstance(key);
        if (inst == null) return;

        // Stairs blocked until the boss is defeated on boss floors
        if (inst.isBossFloor()) {
            // Before the boss is beaten, the interaction is ignored without any message.
            if (!bossDefeatedKeys.contains(bossKey(key, inst.currentFloor))) return;
            // Boss floor after win: skip last-stand, go straight to continue/seal poll
            StairsVote vote = stairsVotes.get(key);
            // A pending poll is reused only if its total equals the current player count (at least
            // 1); otherwise a new one replaces it, and earlier ballots are discarded.
            if (vote == null || vote.total != Math.max(1, inst.playersInside.size()))
                vote = new StairsVote(inst.playersInside.size());
            stairsVotes.put(key, vote);
            class_2540 buf = PacketByteBufs.create();
            buf.method_53002(inst.currentFloor);
            buf.method_52964(true);  // isBossFloor
            buf.method_52964(false); // isLastStand
            // On boss floors only the interacting player receives the prompt.
            Net121.sendToClient(player, TurnBattleMod.DD_STAIRS_PROMPT, buf);
            return;
        }

        // Regular floor — check last-stand condition before the normal continue/seal poll
        boolean exhausted = false;
        // Last stand applies when any online player in the instance has a method_6032 value of 0.5
        // or less; then only the interacting player gets a last-stand prompt, and no poll is
        // created.
        for (UUID uid : inst.playersInside) {
            class_3222 pp = server.method_3760().method_14602(uid);
            if (pp != null && pp.method_6032() <= 0.5f) { exhausted = true; break; }
        }
        if (exhausted) {
            class_2540 buf = PacketByteBufs.create();
            buf.method_53002(inst.currentFloor);
            buf.method_52964(false); // isBossFloor
            buf.method_52964(true);  // isLastStand
            Net121.sendToClient(player, TurnBattleMod.DD_STAIRS_PROMPT, buf);
            return;
        }

        // Normal stairs — start a fresh stairs vote
        StairsVote vote = new StairsVote(inst.playersInside.size());
        stairsVotes.put(key, vote);

        for (UUID uid : inst.playersInside) {
            class_3222 pp = server.method_3760().method_14602(uid);
            if (pp == null) continue;
            class_2540 buf = PacketByteBufs.create();
            buf.method_53002(inst.currentFloor);
            buf.method_52964(false); // isBossFloor
            buf.method_52964(false); // isLastStand
            Net121.sendToClient(pp, TurnBattleMod.DD_STAIRS_PROMPT, buf);
        }
    }

    static int difficultyForFloor(int floor) {
        // Floor 15 still gives 0, floor 16 gives 1, and anything above 75 gives 4.
        if (floor <= 15) return 0;
        if (floor <= 35) return 1;
        if (floor <= 50) return 2;
        if (floor <= 75) return 3;
        return 4;
    }

    public static void onStairsVote(class_3222 player, boolean seal) {
        UUID uuid = player.method_5667();
        String key = playerInstance.get(uuid);
        if (key == null) return;
        MinecraftServer server = player.method_5682();
        if (server == null) return;

        StairsVote vote = stairsVotes.get(key);
        // Ballots without a pending poll, such as after a last-stand prompt, are ignored.
        if (vote == null) return;

        vote.cast(uuid, seal);

        if (vote.isComplete()) {
            // The poll is removed before resolving, so ballots that arrive during resolution find
            // no poll.
            stairsVotes.remove(key);
            resolveStairsVote(server, key, vote.shouldSeal());
        }
    }

    private static void resolveStairsVote(MinecraftServer server, String key, boolean seal) {
        DepthsDescentData data = DepthsDescentData.get(server);
        DepthsDescentData.Instance inst = data.getInstance(key);
        if (inst == null) return;

        if (seal) {
            // Sealing raises the global count, which enterDepths passes to getOrCreate.
            data.globalSealedCount++;
            data.method_80();
            // Iterates a copy because exitDepths removes each player from playersInside.
            for (UUID uid : new HashSet<>(inst.playersInside)) {
                class_3222 pp = server.method_3760().method_14602(uid);
                if (pp != null) exitDepths(pp);
            }
        } else {
            // Clear boss defeat tracking for this floor
            bossDefeatedKeys.remove(bossKey(key, inst.currentFloor));
            // Next floor for all players
            roomEnemies.remove(key);
            battleStartDelay.remove(key);
            inst.currentFloor++;
            // The new room uses seed + new floor, the same seed enterDepths would use for that
            // floor.
            inst.currentRoom = new DepthsDescentRoom(inst.seed + inst.currentFloor, inst.currentFloor, inst.isBossFloor());
            data.method_80();
            for (UUID uid : inst.playersInside) {
                class_3222 pp = server.method_3760().method_14602(uid);
                if (pp == null) continue;
                float spawnPx = inst.currentRoom.playerStartTx * 16f;
                float spawnPy = inst.currentRoom.playerStartTy * 16f;
                playerPos.put(uid, new float[]{spawnPx, spawnPy});
                playerDir.put(uid, 2);
                class_2540 buf = PacketByteBufs.create();
                // Next-floor layout: int floor, then the spawn x and y as floats; the full room
                // follows in its own packet.
                buf.method_53002(inst.currentFloor);
                buf.method_52941(spawnPx);
                buf.method_52941(spawnPy);
                Net121.sendToClient(pp, TurnBattleMod.DD_NEXT_FLOOR, buf);
                sendRoomData(pp, inst);
            }
            broadcastPositions(server, inst, key);
        }
    }

    // ── Internal helpers ─────────────────────────────────────────────────────

    private static void sendEnterPacket(class_3222 player, DepthsDescentData.Instance inst) {
        // Layout: fountain key string (up to 128), int floor, boolean boss floor, x and y floats,
        // boolean has-soul and, if true, the soul type's ordinal. With no stored position it falls
        // back to the room start tile in pixels.
        class_2540 buf = PacketByteBufs.create();
        buf.method_10788(inst.fountainKey, 128);
        buf.method_53002(inst.currentFloor);
        buf.method_52964(inst.isBossFloor());
        float[] pos = playerPos.get(player.method_5667());
        buf.method_52941(pos != null ? pos[0] : inst.currentRoom.playerStartTx * 16f);
        buf.method_52941(pos != null ? pos[1] : inst.currentRoom.playerStartTy * 16f);
        BattleData data = BattleData.get(player.method_5682());
        SoulType soul = data.getOrCreate(player.method_5667()).soulType;
        buf.method_52964(soul != null);
        if (soul != null) buf.method_53002(soul.ordinal());
        Net121.sendToClient(player, TurnBattleMod.DD_ENTER, buf);
    }

    /** Sends the full room tile grid + chest list to a player. */
    static void sendRoomData(class_3222 player, DepthsDescentData.Instance inst) {
        // Writes 56 rows of 80 tiles with two values per tile, tile then floor texture, row by
        // row, then the chest count with three ints per chest, then the stairs tile; the client
        // must read in exactly this order. A null room sends nothing.
        if (inst.currentRoom == null) return;
        DepthsDescentRoom room = inst.currentRoom;
        class_2540 buf = PacketByteBufs.create();
        for (int y = 0; y < 56; y++)
            for (int x = 0; x < 80; x++) {
                buf.method_52997(room.tiles[y][x]);
                buf.method_52997(room.floorTexture[y][x]);
            }
        buf.method_53002(room.chestPositions.size());
        for (int[] c : room.chestPositions) { buf.method_53002(c[0]); buf.method_53002(c[1]); buf.method_53002(c[2]); }
        buf.method_53002(room.stairsTx);
        buf.method_53002(room.stairsTy);
        Net121.sendToClient(player, TurnBattleMod.DD_ROOM_DATA, buf);
    }

    static void broadcastPositions(MinecraftServer server, DepthsDescentData.Instance inst, String key) {
        // A snapshot list fixes the roster and its order for every recipient in this call.
        List<UUID> uids = new ArrayList<>(inst.playersInside);
        for (UUID uid : uids) {
            class_3222 pp = server.method_3760().method_14602(uid);
            if (pp == null) continue;
            // Each recipient gets the full roster: int count, then per player the UUID, x and y
            // floats, int direction, boolean showScreen, a name string up to 32 chars, boolean
            // has-soul and the optional soul ordinal.
            class_2540 buf = PacketByteBufs.create();
            buf.method_53002(uids.size());
            for (UUID other : uids) {
                buf.method_10797(other);
                // A missing position falls back to (16, 16), and a missing direction to 2.
                float[] pos = playerPos.getOrDefault(other, new float[]{16f, 16f});
                buf.method_52941(pos[0]);
                buf.method_52941(pos[1]);
                buf.method_53002(playerDir.getOrDefault(other, 2));
                buf.method_52964(encounterCountdown.containsKey(other)); // showScreen
                // Send vessel name from BattleData, fall back to the player name
                BattleData bdata = BattleData.get(server);
                String vname = bdata.getOrCreate(other).vesselName;
                // A null or blank vessel name falls back to the player's name, or "?" when that
                // player is not online.
                if (vname == null || vname.isBlank()) {
                    class_3222 op = server.method_3760().method_14602(other);
                    vname = op != null ? op.method_5477().getString() : "?";
                }
                buf.method_10788(vname, 32);
                // Each player's own soul type
                SoulType soul = bdata.getOrCreate(other).soulType;
                buf.method_52964(soul != null);
                if (soul != null) buf.method_53002(soul.ordinal());
            }
            Net121.sendToClient(pp, TurnBattleMod.DD_PLAYERS_SYNC, buf);
        }
    }

    private static float calcBossHp(String mobType, int floor) {
        // HP is 100 + 15 per floor, doubled for any type containing "wither" (wither_skeleton
        // included) and multiplied by 1.5 for the warden, capped at 4096. Example: wither_skeleton
        // on floor 40 gives (100 + 600) * 2 = 1400; the wither on floor 200 would reach 6200 and
        // is capped.
        float base = 100f + floor * 15f;
        if (mobType.contains("wither")) base *= 2f; if (mobType.contains("warden")) base *= 1.5f;
        return Math.min(4096f, base);
    }

    private static int calcArmor(int floor) {
        // One armor point per five floors, capped at 20: floor 37 gives 7, and floor 100 or beyond
        // gives 20.
        return Math.min(20, floor / 5);
    }

    private static String mobDisplayName(String typeKey) {
        // Strips the namespace, turns underscores into spaces and capitalises only the first
        // letter, so "minecraft:wither_skeleton" becomes "Wither skeleton".
        String name = typeKey.replace("minecraft:", "").replace("_", " ");
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private static String mobSpriteKey(String typeKey) {
        // Only the namespace is removed, e.g. "minecraft:blaze" becomes "blaze".
        return typeKey.replace("minecraft:", "");
    }

    // ── Stairs vote tracker ──────────────────────────────────────────────────

    private static class StairsVote {
        /**
         * Ballots needed for completion, fixed when the poll is created.
         */
        final int total;
        int sealVotes     = 0;
        int continueVotes = 0;
        /**
         * Records who has voted, so only each player's first ballot is counted.
         */
        final java.util.Set<UUID> voted = new java.util.HashSet<>();

        /**
         * A poll created for an empty instance still needs one ballot.
         */
        StairsVote(int total) { this.total = Math.max(1, total); }

        void cast(UUID uid, boolean seal) {
            if (voted.add(uid)) {
                if (seal) sealVotes++; else continueVotes++;
            }
        }

        /**
         * Complete once as many distinct players have voted as total requires; ballots from
         * players who joined after creation also count toward it.
         */
        boolean isComplete() { return voted.size() >= total; }
        /**
         * Sealing needs a strict majority: with 2 players, 1 seal and 1 continue resolves to
         * continue.
         */
        boolean shouldSeal()  { return sealVotes > continueVotes; }
    }

    // ── Disconnect cleanup ───────────────────────────────────────────────────

    public static void onPlayerDisconnect(UUID uuid, MinecraftServer server) {
        String key = playerInstance.get(uuid);
        if (key == null) return;
        // Clear the flag set on entry
        class_3222 pp = server.method_3760().method_14602(uuid);
        // The entry flag is cleared only if the player can still be found in the player list.
        if (pp != null) pp.method_5684(false);
        playerInstance.remove(uuid);
        playerPos.remove(uuid);
        lastTickPos.remove(uuid);
        playerDir.remove(uuid);
        encounterCountdown.remove(uuid);
        playerDistWalked.remove(uuid);
        DepthsDescentData data = DepthsDescentData.get(server);
        DepthsDescentData.Instance inst = data.getInstance(key);
        if (inst != null) {
            inst.playersInside.remove(uuid);
            data.method_80();
            // The remaining players get a roster without the departed player; unlike exitDepths
            // there is no teleport and no exit packet.
            broadcastPositions(server, inst, key);
        }
    }

}
