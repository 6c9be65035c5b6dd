package com.dalraria.turnbattle;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.joml.Vector3f;

/**
 * Core logic for the Dark Fountain + Dark Block system.
 *
 * Flow:
 *  1. Knife of Memory used on a floor block → remembered as the foundation block.
 *  2. Knife of Memory used in an enclosed room → create menu shown.
 *  3. Player confirms → create the dimension, place the Pillar of Fountain,
 *     fill the room with dark blocks.
 *  4. Player walks into a dark block → black fade → teleported into the dark world.
 *  5. Sealing collapses the dark world, returns everyone inside to the room
 *     and removes the dark blocks.
 */
public class DarkFountainManager {

    // ─── Constants ────────────────────────────────────────────────────────────

    private static final int ENCLOSURE_LIMIT  = 1500; // flood-fill block limit
    private static final int ENTRY_COOLDOWN   = 40;   // ticks between re-entry
    private static final int SEAL_WAIT_TICKS    = 20;  // delay after seal confirm before the rising sound
    private static final int SEAL_RISE_TO_FLASH_TICKS = 200; // ticks of rising sound before flash (20→220)
    private static final int SEAL_FLASH_TICKS   = 60;  // ticks of warning flash before exile (220→280)
    /**
     * The seal lasts 20 + 200 + 60 = 280 ticks, which is 14 seconds at 20 ticks per second.
     * Changing any one phase shifts the exile step.
     */
    private static final int SEAL_TOTAL_TICKS   = SEAL_WAIT_TICKS + SEAL_RISE_TO_FLASH_TICKS + SEAL_FLASH_TICKS; // 280
    // ── Dark-Fountain sparkle-burst (Create menu UI) ─────────────────────────
    // Timing unit = 1 server tick.
    static final int CREATE_SPARKLE_PAIR_COUNT          = 10;
    static final int CREATE_SPARKLE1_HOLD_TICKS         = 1;
    static final int CREATE_SPARKLE2_HOLD_TICKS         = 2;
    static final int CREATE_SPARKLE_LEAD_TICKS          = 1;
    static final int CREATE_SPARKLE_PAIR_LIFETIME_TICKS = CREATE_SPARKLE1_HOLD_TICKS + CREATE_SPARKLE2_HOLD_TICKS;
    static final int CREATE_SPARKLE_SPAWN_INTERVAL_TICKS= 2;
    /**
     * The last pair spawns at (10 - 1) * 2 = 18 ticks and lives 1 + 2 = 3 ticks, so the burst ends
     * at tick 21. The create sound and the fade are scheduled for that tick.
     */
    static final int CREATE_SPARKLE_TOTAL_TICKS         = (CREATE_SPARKLE_PAIR_COUNT - 1)
            * CREATE_SPARKLE_SPAWN_INTERVAL_TICKS + CREATE_SPARKLE_PAIR_LIFETIME_TICKS;
    /** Returns true if the given dimension key belongs to a Dark World instance. */
    public static boolean isDarkWorld(class_5321<class_1937> key) {
        // Dark worlds are recognised only by this id prefix.
        String id = key.method_29177().toString();
        return id.startsWith("turnbattle:dark_world_");
    }

    // ─── In-memory state ──────────────────────────────────────────────────────

    /** Player UUID → block id string recorded by Knife of Memory. */
    private static final Map<UUID, String> rememberedBlock = new HashMap<>();
    /** Pending fountain room awaiting confirmation from player. */
    private static final Map<UUID, PendingFountain> pending = new HashMap<>();
    /** Player UUID → last tick they entered a dark block (cooldown). */
    private static final Map<UUID, Long> entryCooldowns = new HashMap<>();

    /**
     * Clearing the cooldown allows entry on the next tick.
     */
    public static void clearEntryCooldown(UUID uid) { entryCooldowns.remove(uid); }
    /** Scheduled tasks (delay in ticks, run once). */
    private static final List<ScheduledTask> scheduled = new ArrayList<>();

    // ─── Public API ───────────────────────────────────────────────────────────

    /** Knife of Memory used on floor block: remember the block below the player. */
    public static void onKnifeRememberBlock(class_3222 player) {
        class_2338 below = player.method_24515().method_10074();
        class_2960 blockId = class_7923.field_41175.method_10221(
                player.method_51469().method_8320(below).method_26204());
        rememberedBlock.put(player.method_5667(), blockId.toString());
        player.method_7353(
                class_2561.method_43470("Remembered " + blockId + " as your Dark World's foundation.")
                        .method_27692(class_124.field_1063), true);
    }

    /** Knife of Memory used in a room — open the "Create Dark World" menu if it is enclosed. */
    public static void onKnifeOpenMenu(class_3222 player) {
        class_2338 feet = player.method_24515();
        EnclosureResult enc = checkEnclosure(player.method_51469(), feet);
        if (!enc.enclosed) {
            player.method_7353(
                    class_2561.method_43470("This area is not fully enclosed...")
                            .method_27692(class_124.field_1063), true);
            return;
        }
        pending.put(player.method_5667(), new PendingFountain(
                enc.center, player.method_37908().method_27983(), enc.airBlocks));
        class_2540 buf = PacketByteBufs.create();
        Net121.sendToClient(player, TurnBattleMod.DARK_WORLD_CREATE_MENU, buf);
    }

    /** Called after the Create screen's Confirm button is pressed. */
    public static void onCreateConfirm(class_3222 player, boolean uniqueColor) {
        // Removing the entry makes a second Confirm packet a no-op. A confirm with no preceding
        // enclosed-room check is ignored.
        PendingFountain pf = pending.remove(player.method_5667());
        if (pf == null) return;

        MinecraftServer server = player.method_5682();
        DarkFountainData data = DarkFountainData.get(server);
        DarkFountainData.DarkWorldInstance inst = data.createInstance();

        inst.roomCenter    = pf.roomCenter;
        inst.roomDimension = pf.dimension.method_29177().toString();
        // This falls back to grass when the player never used the knife on a floor block.
        inst.baseBlockId   = rememberedBlock.getOrDefault(player.method_5667(), "minecraft:grass_block");
        inst.creatorUuid   = player.method_5667();
        inst.tintColor     = uniqueColor
                ? DarkFountainData.rollTint(new Random(
                        player.method_5667().hashCode() ^ System.nanoTime()))
                : -1; // -1 = default colour
        inst.creatorReturnPos = findExitPos(player.method_51469(), pf.roomCenter);
        // The level is clamped to at least 1, so a fresh progress record never yields level 0
        // mobs.
        inst.mobLevel = Math.max(1,
                BattleData.get(server).getOrCreate(player.method_5667()).level);
        // The instance is saved before anything is scheduled, so its id and settings persist even
        // if the server stops during the burst.
        data.method_80();

        // Snapshot nearby players now (within 25 blocks of the room centre in
        // the same dimension) so the group stays fixed for the delayed steps.
        List<class_3222> teleportGroup = new ArrayList<>();
        teleportGroup.add(player);
        for (class_3222 other : server.method_3760().method_14571()) {
            if (other == player) continue;
            if (!other.method_37908().method_27983().equals(pf.dimension)) continue;
            // Distance is Chebyshev, the largest axis difference, so the group area is a 51-block
            // cube around the centre.
            if (blockDist(other.method_24515(), pf.roomCenter) <= 25) {
                teleportGroup.add(other);
            }
        }

        data.method_80();

        // ── Sparkle burst FX (Create menu UI) ─────────────────────────────────
        // Two sparkle points on either side of the player, computed at click time.
        final double SPARKLE_HALF_WIDTH = 1.4;
        float yawRad = (float) Math.toRadians(player.method_36454());
        // This is the horizontal unit vector to the player's right, taken from yaw. At yaw 0 it is
        // (-1, 0).
        double rightDirX = -Math.cos(yawRad);   // horizontal right vector
        double rightDirZ = -Math.sin(yawRad);
        double sparkleCenterX = player.method_23317();
        double sparkleCenterZ = player.method_23321();
        double sparkleLeftX   = sparkleCenterX - rightDirX * SPARKLE_HALF_WIDTH;
        double sparkleLeftZ   = sparkleCenterZ - rightDirZ * SPARKLE_HALF_WIDTH;
        double sparkleRightX  = sparkleCenterX + rightDirX * SPARKLE_HALF_WIDTH;
        double sparkleRightZ  = sparkleCenterZ + rightDirZ * SPARKLE_HALF_WIDTH;
        double sparkleBaseY   = player.method_23318() + player.method_17682() + 0.25;

        for (class_3222 p : teleportGroup) {
            class_2540 sb = PacketByteBufs.create();
            sb.method_52940(sparkleLeftX);
            sb.method_52940(sparkleLeftZ);
            sb.method_52940(sparkleRightX);
            sb.method_52940(sparkleRightZ);
            sb.method_52940(sparkleBaseY);
            Net121.sendToClient(p, TurnBattleMod.DARK_FOUNTAIN_CREATE_SPARKLE, sb);
        }

        // One quick pop per sparkle pair (2 tick spacing).
        for (int i = 0; i < CREATE_SPARKLE_PAIR_COUNT; i++) {
            int spawnTick = i * CREATE_SPARKLE_SPAWN_INTERVAL_TICKS;
            scheduleAt(server, spawnTick, () ->
                player.method_51469().method_8396(null, player.method_24515(),
                        TurnBattleSounds.FOUNTAIN_TARGET, class_3419.field_15250, 1.0f, 1.0f));
        }

        // Room center plays the create sound at burst end.
        scheduleAt(server, CREATE_SPARKLE_TOTAL_TICKS, () -> {
            player.method_51469().method_8396(null, pf.roomCenter,
                    TurnBattleSounds.FOUNTAIN_MAKE, class_3419.field_15250, 1.0f, 1.0f);
            // Fade all nearby players (including the creator)
            for (class_3222 p : teleportGroup) {
                class_2540 fb = PacketByteBufs.create();
                fb.method_52964(true);              // fade-to-black
                fb.method_53002(inst.tintColor);
                // -1 marks the fade as coming from creation rather than from an existing instance.
                fb.method_53002(-1);                // instance id N/A
                fb.method_52964(false);             // not a dark block
                Net121.sendToClient(p, TurnBattleMod.DARK_FOUNTAIN_FADE, fb);
            }
        });

        // 80 ticks after the fade starts: create dimension + fill the room
        final Set<class_2338> airSnapshot = pf.airBlocks;
        final class_5321<class_1937> roomDim = pf.dimension;
        final DarkFountainData.DarkWorldInstance fInst = inst;
        // The dimension is built 80 ticks after the fade begins, so the room fills behind the
        // black screen.
        scheduleAt(server, CREATE_SPARKLE_TOTAL_TICKS + 80, () -> {
            // Create dimension (done on server thread)
            try {
                DarkWorldGenerator.createDimension(server, fInst);
            } catch (Exception e) {
                TurnBattleMod.LOGGER.error("[DarkFountain] Failed to create dimension for instance " + fInst.id, e);
                player.method_7353(class_2561.method_43470("Something went wrong creating your Dark World.")
                        .method_27692(class_124.field_1061), false);
                // A failed dimension drops the half-made instance, so no dark blocks ever point at
                // it.
                data.removeInstance(fInst.id);
                return;
            }
            // Place Pillar of Fountain in new dim
            class_3218 newDarkWorld = server.method_3847(fInst.getWorldKey());
            // The pillar is skipped silently if the new world cannot be found.
            if (newDarkWorld != null) placeFountainPillar(newDarkWorld);

            // Fill room with dark blocks
            class_3218 roomWorld = server.method_3847(roomDim);
            // If the room world is gone, no blocks are placed and the instance is not saved again.
            if (roomWorld == null) return;
            fillRoomWithDarkBlocks(roomWorld, airSnapshot, fInst);
            data.method_80();
        });
    }

    /** Player dismissed the Create screen without pressing Confirm. */
    public static void onCancel(class_3222 player) {
        pending.remove(player.method_5667());
    }

    // ─── Per-tick update (called every server tick) ───────────────────────────

    public static void tick(MinecraftServer server) {
        DarkFountainData data = DarkFountainData.get(server);

        // Check each player for dark block entry
        for (class_3222 player : server.method_3760().method_14571()) {
            UUID uid = player.method_5667();

            // --- Entry check (only for players NOT already in a dark world) ---
            // The player enters when either the feet pos or the head pos is
            // in the darkBlockPositions set.
            if (!isDarkWorld(player.method_37908().method_27983())) {
                long now = player.method_51469().method_8510();
                Long last = entryCooldowns.get(uid);
                // A null entry means this player never entered, so they may enter at once.
                // Otherwise 40 ticks must pass on their current world's clock.
                if (last == null || now - last >= ENTRY_COOLDOWN) {
                    String dimStr = player.method_37908().method_27983()
                            .method_29177().toString();
                    class_2338 feet = player.method_24515();
                    long feetL = feet.method_10063();
                    // The block above the feet is checked too, so touching a dark block at head
                    // height also counts as entry.
                    long headL = feet.method_10084().method_10063();
                    for (DarkFountainData.DarkWorldInstance inst : data.instances.values()) {
                        if (!dimStr.equals(inst.roomDimension)) continue;
                        if (inst.darkBlockPositions.contains(feetL)
                                || inst.darkBlockPositions.contains(headL)) {
                            // The cooldown is stamped before the teleport. This keeps the next
                            // ticks from re-entering while the player still overlaps a dark block.
                            // The break stops a second instance that shares the same cell from
                            // also firing.
                            entryCooldowns.put(uid, now);
                            enterDarkWorld(player, inst, data, server);
                            break;
                        }
                    }
                }
            }

        }

        // Particle emission for Pillars of Fountain (every 4 ticks)
        long overTime = server.method_30002().method_8510();
        for (DarkFountainData.DarkWorldInstance inst : data.instances.values()) {
            class_3218 instWorld = server.method_3847(inst.getWorldKey());
            if (instWorld == null) continue;
            class_2338 pillarPos = new class_2338(0, instWorld.method_31607(), 0);
            if (overTime % 4 == 0) spawnPillarParticles(instWorld, pillarPos);
        }

        // Keep playersInside in sync — remove UUIDs of players who are no
        // longer online (handles crash/timeout cases where exitDarkWorld
        // was never called).
        for (DarkFountainData.DarkWorldInstance inst : data.instances.values()) {
            inst.playersInside.removeIf(uid -> {
                class_3222 sp = server.method_3760().method_14602(uid);
                return sp == null; // player fully disconnected — remove them
            });
        }
        // Re-add online players who are standing in an instance's world but are not
        // listed (e.g. after reconnecting inside a dark world).
        for (class_3222 p : server.method_3760().method_14571()) {
            if (!isDarkWorld(p.method_37908().method_27983())) continue;
            DarkFountainData.DarkWorldInstance inst = data.getInstanceByWorldKey(p.method_37908().method_27983());
            if (inst != null && !inst.playersInside.contains(p.method_5667())) {
                inst.playersInside.add(p.method_5667());
                data.method_80();
            }
        }
        // Every 600 ticks (~30 s): drop players who are no longer in this instance's world
        if (overTime % 600 == 105) {
            for (DarkFountainData.DarkWorldInstance inst : data.instances.values()) {
                inst.playersInside.removeIf(uid -> {
                    class_3222 sp = server.method_3760().method_14602(uid);
                    return sp != null && !inst.getWorldKey().equals(sp.method_37908().method_27983());
                });
            }
        }

        // Passive client fade re-apply: every 60 ticks, players in a dark world
        // get a fade keyframe whose color matches their Fountain instance.
        if (overTime % 60 == 5) {
            for (class_3222 p : server.method_3760().method_14571()) {
                if (!isDarkWorld(p.method_37908().method_27983())) continue;
                DarkFountainData.DarkWorldInstance inst = data.getInstanceByWorldKey(p.method_37908().method_27983());
                // A dark-world dimension with no tracked instance, such as one just sealed, gets
                // no fade.
                if (inst == null) continue; // no matching instance — skip
                class_2540 tb = PacketByteBufs.create();
                tb.method_52964(true);              // toBlack
                tb.method_53002(inst.tintColor);
                tb.method_53002(inst.id);
                tb.method_52964(true);              // isDarkBlock
                Net121.sendToClient(p, TurnBattleMod.DARK_FOUNTAIN_FADE, tb);
            }
        }

    }

    /** Called every tick to run delayed work. */
    public static void tickScheduled(MinecraftServer server) {
        long now = server.method_30002().method_8510();
        // Each task runs once, on the first tick when the overworld time reaches its target, and
        // is dropped in the same pass. scheduleAt uses the same overworld clock, so delays stay
        // consistent even when the task acts on another dimension.
        scheduled.removeIf(t -> {
            if (now >= t.at) { t.task.run(); return true; }
            return false;
        });
    }

    // ─── Enter / return ───────────────────────────────────────────────────────

    private static void enterDarkWorld(
            class_3222 player,
            DarkFountainData.DarkWorldInstance inst,
            DarkFountainData data,
            MinecraftServer server) {

        // The player is recorded as inside before the world lookup. A missing world still leaves
        // them listed until a cleanup pass drops them.
        inst.playersInside.add(player.method_5667());
        data.method_80();

        class_3218 darkWorld = server.method_3847(inst.getWorldKey());
        if (darkWorld == null) return;

        // Fade in
        class_2540 fb = PacketByteBufs.create();
        fb.method_52964(true);      // fade to black
        fb.method_53002(inst.tintColor);
        fb.method_53002(inst.id);
        fb.method_52964(true);      // dark-block entry
        Net121.sendToClient(player, TurnBattleMod.DARK_FOUNTAIN_FADE, fb);

        // Teleport to a safe open-air spot at a fixed column away from the pillar.
        class_2338 spawn = findFountainSpawnPos(darkWorld);
        player.method_14251(darkWorld,
                spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5,
                player.method_36454(), player.method_36455());

        StoryManager.onDarkWorldEnter(player);
    }

    /**
     * Called when a player exits a Dark World. Identifies the instance by the
     * player's current dimension first, then by the player's membership.
     */
    public static void exitDarkWorld(class_3222 player, MinecraftServer server) {
        DarkFountainData data = DarkFountainData.get(server);

        // Identify the instance by the player's CURRENT dimension first
        DarkFountainData.DarkWorldInstance inst =
                data.getInstanceByWorldKey(player.method_37908().method_27983());
        if (inst == null) inst = data.getInstanceForPlayer(player.method_5667());

        // Remove from tracking
        if (inst != null) {
            inst.playersInside.remove(player.method_5667());
            data.method_80();
        }

        // Send the player back to the instance's room dimension (overworld if unknown).
        class_5321<class_1937> returnKey = inst != null
                ? inst.getRoomDimKey()
                : class_1937.field_25179;
        class_3218 returnWorld = server.method_3847(returnKey);
        if (returnWorld == null) returnWorld = server.method_30002();

        class_2338 returnPos = findRoomExitPos(returnWorld, inst);

        // Fade out
        class_2540 fb = PacketByteBufs.create();
        // false fades back from black; tint 0 and id -1 carry no instance.
        fb.method_52964(false);
        fb.method_53002(0);
        fb.method_53002(-1);    // no instance id
        fb.method_52964(false); // not from a dark block
        Net121.sendToClient(player, TurnBattleMod.DARK_FOUNTAIN_FADE, fb);

        // Delay teleport slightly so fade is visible
        final class_3218 fWorld = returnWorld;
        final class_2338 fPos = returnPos;
        // The 20-tick delay lets the fade play before the move. The destination is fixed now, not
        // when the move happens.
        scheduleAt(server, 20, () ->
                player.method_14251(fWorld, fPos.method_10263() + 0.5, fPos.method_10264(),
                        fPos.method_10260() + 0.5, player.method_36454(), player.method_36455()));
    }

    /**
     * Find a safe position outside the dark-block room at the Y level of the
     * room's lowest dark block, scanning outward from the room center.
     * Falls back to the creator's return position or the room center.
     */
    private static class_2338 findRoomExitPos(class_3218 world, DarkFountainData.DarkWorldInstance inst) {
        // With no instance or centre, the world's spawn position is used.
        if (inst == null || inst.roomCenter == null) return world.method_43126();

        int lowestY = Integer.MAX_VALUE;
        for (long packed : inst.darkBlockPositions) {
            int y = class_2338.method_10092(packed).method_10264();
            if (y < lowestY) lowestY = y;
        }
        // No dark blocks recorded: fall back.
        if (lowestY == Integer.MAX_VALUE) {
            // No recorded blocks means no Y level to scan at, so the saved creator spot or the
            // centre is used.
            return inst.creatorReturnPos != null ? inst.creatorReturnPos : inst.roomCenter;
        }

        class_2338 centre = inst.roomCenter;
        // Scan outward from a distance past the room → nearest walkable column.
        for (int dist = 4; dist <= 25; dist++) {
            for (int step = 0; step < 16; step++) {
                double ang = step * Math.PI / 8.0;
                int ex = centre.method_10263() + (int)(dist * Math.cos(ang));
                int ez = centre.method_10260() + (int)(dist * Math.sin(ang));
                class_2338 p = new class_2338(ex, lowestY, ez);
                if (isSafe(world, p)) return p;
            }
        }
        return inst.creatorReturnPos != null ? inst.creatorReturnPos : centre;
    }

    /**
     * Seal/collapse sequence:
     *   t=0    sealing players locked, seal-start packet, great-shine sound
     *   t=20   rising sound
     *   t=220  revival sound
     *   t=280  teleport players out, dark blocks removed, dimension deleted
     */
    private static void collapseDarkWorld(MinecraftServer server,
                                          DarkFountainData.DarkWorldInstance inst,
                                          DarkFountainData data) {
        // ── Resolve return world NOW ───────────────────────────────────────────
        class_3218 returnWorld = server.method_3847(inst.getRoomDimKey());
        if (returnWorld == null) returnWorld = server.method_30002();
        final class_3218 fReturn = returnWorld;

        // This is a copy, so later changes to playersInside do not alter who is locked, hears the
        // sounds, or is exiled.
        final Set<UUID> inside = new HashSet<>(inst.playersInside);
        final List<class_3222> insidePlayers = new ArrayList<>();
        for (UUID uid : inside) {
            class_3222 p = server.method_3760().method_14602(uid);
            if (p != null) insidePlayers.add(p);
        }

        // ── Phase 0 (t=0): lock players + seal-start + sound ──────────────────
        for (class_3222 p : insidePlayers) {
            // Mark as sealing until the exile step
            TurnBattleMod.sealingPlayers.add(p.method_5667());
            // Force reveal mode off
            TurnBattleMod.forceRevealOff(server, p);
        }

        for (class_3222 p : insidePlayers) {
            Net121.sendToClient(p, TurnBattleMod.DARK_FOUNTAIN_SEAL_START,
                    buildSealStartPacket(server, insidePlayers));
            p.method_51469().method_8396(null, p.method_24515(),
                    TurnBattleSounds.GREAT_SHINE, class_3419.field_15250, 1f, 1f);
        }

        // ── Rising sound (t=SEAL_WAIT_TICKS) ──────────────────────────────────
        scheduleAt(server, SEAL_WAIT_TICKS, () -> {
            for (UUID uid : inside) {
                class_3222 online = server.method_3760().method_14602(uid);
                if (online != null)
                    online.method_51469().method_8396(null, online.method_24515(),
                            TurnBattleSounds.USE_FOUNTAIN, class_3419.field_15250, 1f, 1f);
            }
        });

        // ── Flash sound (t=SEAL_WAIT_TICKS+SEAL_RISE_TO_FLASH_TICKS) ──────────
        scheduleAt(server, SEAL_WAIT_TICKS + SEAL_RISE_TO_FLASH_TICKS, () -> {
            for (UUID uid : inside) {
                class_3222 online = server.method_3760().method_14602(uid);
                if (online != null)
                    online.method_51469().method_8396(null, online.method_24515(),
                            TurnBattleSounds.REVIVAL, class_3419.field_15250, 1f, 1f);
            }
        });

        // ── Teleport + cleanup (t=SEAL_TOTAL_TICKS) ──────────────────────────
        // Snapshot the dark blocks, then drop the instance from tracking.
        Set<Long> darkBlocks = new HashSet<>(inst.darkBlockPositions);
        int instanceId = inst.id;
        data.removeInstance(instanceId);

        scheduleAt(server, SEAL_TOTAL_TICKS, () -> {
            // The exit spot is computed before the dark blocks are cleared below. While they are
            // still present, isSafe rejects any spot that stands on them. The instance object
            // keeps its block positions even after it is removed from tracking.
            class_2338 rp = findRoomExitPos(fReturn, inst);

            for (UUID uid : inside) {
                TurnBattleMod.sealingPlayers.remove(uid);
                class_3222 online = server.method_3760().method_14602(uid);
                if (online != null) {
                    online.method_14251(fReturn, rp.method_10263() + 0.5, rp.method_10264(), rp.method_10260() + 0.5,
                            online.method_36454(), online.method_36455());
                } else {
                    // They disconnected during the seal — try again when they reconnect.
                    data.pendingExile.put(uid, rp);
                    data.method_80();
                }
            }

            // Remove all tracked dark-block placements from the room dimension
            for (long packed : darkBlocks) {
                class_2338 bp = class_2338.method_10092(packed);
                // The chunk is forced loaded around each block change so the removal also lands in
                // chunks nobody is near, then released. The shift by 4 turns a block coordinate
                // into a chunk coordinate: x=37 gives chunk 2, and x=-1 gives chunk -1.
                fReturn.method_17988(bp.method_10263() >> 4, bp.method_10260() >> 4, true);
                fReturn.method_8501(bp, class_2246.field_10124.method_9564());
                fReturn.method_17988(bp.method_10263() >> 4, bp.method_10260() >> 4, false);
            }

            // Delete the dark dimension
            DarkWorldGenerator.removeDimension(server, inst);

            TurnBattleMod.LOGGER.info("[DarkFountain] Sealed and removed dimension for instance {}", instanceId);
        });
    }

    /** Builds the seal-start payload: each player's UUID, soul type ordinal and position. */
    private static class_2540 buildSealStartPacket(MinecraftServer server, List<class_3222> insidePlayers) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_53002(insidePlayers.size());
        for (class_3222 p : insidePlayers) {
            BattleData.PlayerProgress prog = BattleData.get(server).getOrCreate(p.method_5667());
            buf.method_10797(p.method_5667());
            buf.method_53002(prog.soulType != null ? prog.soulType.ordinal() : -1);
            buf.method_52940(p.method_23317());
            buf.method_52940(p.method_23318());
            buf.method_52940(p.method_23321());
        }
        return buf;
    }

    // ─── Seal-confirm prompt ──────────────────────────────────────────────────

    /** Player wants the warning screen before sealing. */
    public static void onSealPromptRequest(class_3222 player) {
        if (!isDarkWorld(player.method_37908().method_27983())) return;
        class_2540 buf = PacketByteBufs.create();
        Net121.sendToClient(player, TurnBattleMod.DARK_FOUNTAIN_SEAL_PROMPT, buf);
    }

    /** Player confirmed sealing from the warning screen. */
    public static void onSealConfirm(class_3222 player) {
        MinecraftServer server = player.method_5682();
        DarkFountainData data = DarkFountainData.get(server);
        DarkFountainData.DarkWorldInstance inst =
                data.getInstanceByWorldKey(player.method_37908().method_27983());
        if (inst == null) return;
        collapseDarkWorld(server, inst, data);
    }

    // ─── Dark block helper ────────────────────────────────────────────────────

    /** Fills the room's still-empty air blocks with dark blocks and records them. */
    private static void fillRoomWithDarkBlocks(
            class_3218 world,
            Set<class_2338> airBlocks,
            DarkFountainData.DarkWorldInstance inst) {

        for (class_2338 p : airBlocks) {
            // Only cells still empty are filled and recorded, so blocks placed during the 101-tick
            // wait are kept and never removed on seal.
            if (world.method_8320(p).method_26215()) {
                // Flags 18 combine 2 (send to clients) with 16 (skip neighbour shape updates), so
                // walls next to the dark blocks are not reshaped.
                world.method_8652(p, TurnBattleMod.DARK_BLOCK.method_9564(), 18);
                inst.darkBlockPositions.add(p.method_10063());
            }
        }
    }

    // ─── Enclosure detection (flood-fill) ─────────────────────────────────────

    public record EnclosureResult(boolean enclosed, class_2338 center, Set<class_2338> airBlocks) {}

    /**
     * Flood-fills air outward from {@code startPos}. Returns enclosed=false if
     * the fill reaches the world's top or bottom, or if the visited block count
     * reaches ENCLOSURE_LIMIT.
     */
    public static EnclosureResult checkEnclosure(class_3218 world, class_2338 startPos) {
        // BFS over air blocks
        Set<class_2338> visited = new LinkedHashSet<>();
        Queue<class_2338> queue = new ArrayDeque<>();

        // Start from the position itself if it's air, otherwise from the block above
        class_2338 start = world.method_8320(startPos).method_26215()
                ? startPos
                : startPos.method_10084();
        // If neither the feet block nor the block above it is air, no fill can start, and the area
        // is reported as not enclosed.
        if (!world.method_8320(start).method_26215()) {
            return new EnclosureResult(false, startPos, Collections.emptySet());
        }

        visited.add(start);
        queue.add(start);

        int minY = world.method_31607();
        int maxY = world.method_31600();

        while (!queue.isEmpty()) {
            class_2338 cur = queue.poll();

            // Reaching the world's bottom or top counts as an opening.
            if (cur.method_10264() <= minY || cur.method_10264() >= maxY - 1) {
                return new EnclosureResult(false, startPos, visited);
            }

            // Once 1500 cells are visited, the space counts as open. Larger sealed rooms are
            // therefore rejected too.
            if (visited.size() >= ENCLOSURE_LIMIT) {
                return new EnclosureResult(false, startPos, visited);
            }

            for (int[] d : new int[][]{
                    {1,0,0},{-1,0,0},{0,1,0},{0,-1,0},{0,0,1},{0,0,-1}}) {
                class_2338 nb = cur.method_10069(d[0], d[1], d[2]);
                if (visited.contains(nb)) continue;
                // If a neighbor is NOT air, stop flood-filling in that direction (wall hit)
                if (!world.method_8320(nb).method_26215()) continue;
                visited.add(nb);
                queue.add(nb);
            }
        }

        // Compute center as centroid
        long sx = 0, sy = 0, sz = 0;
        for (class_2338 p : visited) { sx += p.method_10263(); sy += p.method_10264(); sz += p.method_10260(); }
        // visited always holds at least the start cell here; the max only guards the division.
        int n = Math.max(1, visited.size());
        // The centroid uses integer division, which truncates toward zero. For example, x values
        // -3 and 0 give -3/2 = -1, not -2.
        class_2338 centre = new class_2338((int)(sx/n), (int)(sy/n), (int)(sz/n));
        return new EnclosureResult(true, centre, Collections.unmodifiableSet(visited));
    }

    // ─── Pillar of Fountain placement ─────────────────────────────────────────

    /** Fills a disc of radius 3 around (0,0), from bottom to top, with pillar blocks. */
    private static void placeFountainPillar(class_3218 world) {
        int radius = 3;
        int bottom = world.method_31607(), top = world.method_31600();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // The test keeps cells within radius 3 of (0,0): 29 columns, each filled from the
                // bottom of the world to one below the top.
                if (dx * dx + dz * dz > radius * radius) continue;
                for (int y = bottom; y < top; y++) {
                    world.method_8652(new class_2338(dx, y, dz),
                            TurnBattleMod.DARK_FOUNTAIN_BLOCK.method_9564(), 18);
                }
            }
        }
        TurnBattleMod.LOGGER.info("[DarkFountain] Placed Fountain pillar at (0,{}..{},0)", bottom, top);
    }

    // ─── Pillar particles (every 4 ticks) ────────────────────────────────────

    private static final class_2390 BLACK_DUST =
            new class_2390(new Vector3f(0f, 0f, 0f), 4.0f);

    private static void spawnPillarParticles(class_3218 world, class_2338 pillar) {
        double cx = pillar.method_10263() + 0.5;
        double cy = pillar.method_10264();
        double cz = pillar.method_10260() + 0.5;
        // Particles from the pillar's base up to the sky limit
        int topY = Math.min(world.method_31600(), 320);
        // One burst is spawned every 2 blocks of height, each with 6 particles spread 2.5 blocks
        // sideways.
        for (int y = (int) cy; y < topY; y += 2) {
            world.method_14199(BLACK_DUST, cx, y, cz,
                    6, 2.5, 0.0, 2.5, 0.08);
        }
    }

    // ─── Spawn / exit helpers ─────────────────────────────────────────────────

    /** Find a safe open-air feet position near the roomCenter for a returning player.
     *  Scans outward ring by ring; falls back to the room center. */
    private static class_2338 findExitPos(class_3218 world, class_2338 roomCenter) {
        // Spiral outward from center at distance 4..25
        for (int dist = 4; dist <= 25; dist++) {
            for (int step = 0; step < 16; step++) {
                double ang = step * Math.PI / 8.0; // 16 directions
                int ex = roomCenter.method_10263() + (int)(dist * Math.cos(ang));
                int ez = roomCenter.method_10260() + (int)(dist * Math.sin(ang));
                // Scan vertically near room Y to find open air
                for (int ey = roomCenter.method_10264() + 6; ey >= roomCenter.method_10264() - 6; ey--) {
                    class_2338 p = new class_2338(ex, ey, ez);
                    if (isSafe(world, p)) return p;
                }
            }
        }
        return roomCenter;
    }

    private static boolean isSafe(class_3218 world, class_2338 p) {
        // A spot is safe when the feet and head cells are air and the floor is solid. The floor
        // must not be a pillar or dark block, so players never land inside the fountain or
        // straight back on an entry block.
        return world.method_8320(p).method_26215()
                && world.method_8320(p.method_10084()).method_26215()
                && !world.method_8320(p.method_10074()).method_26215()
                && !world.method_8320(p.method_10074()).method_27852(TurnBattleMod.DARK_FOUNTAIN_BLOCK)
                && !world.method_8320(p.method_10074()).method_27852(TurnBattleMod.DARK_BLOCK);
    }

    private static int findSafeY(class_3218 world, int x, int z) {
        // The scan runs from y=100 down to y=6. If nothing fits, y=65 is used even if it is inside
        // rock.
        for (int y = 100; y > 5; y--) {
            class_2338 p = new class_2338(x, y, z);
            if (world.method_8320(p).method_26215()
                    && world.method_8320(p.method_10084()).method_26215()
                    && !world.method_8320(p.method_10074()).method_26215()) return y;
        }
        return 65; // fallback
    }

    private static class_2338 findFountainSpawnPos(class_3218 world) {
        // Open column on the surface, away from the pillar at (0,0)
        int x = 50, z = 0;
        int y = findSafeY(world, x, z);
        return new class_2338(x, y, z);
    }

    // ─── Distance helper ─────────────────────────────────────────────────────

    private static int blockDist(class_2338 a, class_2338 b) {
        return Math.max(Math.abs(a.method_10263() - b.method_10263()),
                Math.max(Math.abs(a.method_10264() - b.method_10264()),
                        Math.abs(a.method_10260() - b.method_10260())));
    }

    // ─── Scheduled task ───────────────────────────────────────────────────────

    private static void scheduleAt(MinecraftServer server, int delayTicks, Runnable task) {
        // Delays are measured on the overworld clock whatever world the task touches. A delay of 0
        // runs on the next tickScheduled call.
        long at = server.method_30002().method_8510() + delayTicks;
        scheduled.add(new ScheduledTask(at, task));
    }

    private record ScheduledTask(long at, Runnable task) {}

    // ─── Internal data record ────────────────────────────────────────────────

    public record PendingFountain(
            class_2338 roomCenter,
            class_5321<class_1937> dimension,
            Set<class_2338> airBlocks) {}
}
