/*
 * Runs server-side wall climbing as a per-player state machine held in one static map keyed by
 * UUID. tryGrab creates a ClimbState, onInput refreshes its held-key flags from a client bitmask,
 * and tick, once per server tick, passes each climber through tickChargeJump and then, unless a
 * charge is held, tickStepping. Steps and charge jumps move grabPos by sliding the player between
 * block positions over several ticks, while a vault ends the climb on top of the wall. Sneak,
 * release and forceRelease remove the entry, and every change is pushed to the client over the
 * climb-state and telegraph channels.
 */
package com.dalraria.turnbattle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side wall climbing. While a player is climbing, gravity is off and
 * movement is locked; the player snaps from one wall block to an adjacent
 * one as they hold a direction key.
 */
public class WallClimbManager {
    /**
     * Step timing in server ticks: a normal step slides for 9 ticks and waits 2 more before the
     * next may start; while boosted a step takes 4 ticks with no wait.
     */
    private static final int STEP_TICKS = 9;
    private static final int STEP_REPEAT_DELAY = 2;
    private static final int BOOST_STEP_TICKS = 4;
    private static final int BOOST_REPEAT_DELAY = 0;
    /**
     * Charge thresholds: under 8 held ticks is phase 1, under 16 is phase 2, 16 or more is phase
     * 3, and phase 3 replays its sound every 22 ticks.
     */
    private static final int PHASE1_TICKS = 8;
    private static final int PHASE2_TICKS = 16;
    private static final int PHASE3_LOOP_TICKS = 22;
    /**
     * Indexed by jump phase 1 to 3, so index 0 is never read; a phase-3 jump boosts steps for 40
     * ticks counted from takeoff.
     */
    private static final int[] BOOST_DURATION_TICKS = {0, 10, 20, 40};
    private static final int JUMP_SLIDE_TICKS = 6;
    private static final int VAULT_SLIDE_TICKS = 8;
    /**
     * Horizontal push from the block centre toward the open side, so the player stands 0.9 out
     * from the grabbed block's centre, 0.4 past its face.
     */
    private static final double WALL_OFFSET = 0.9;

    /**
     * Mutable record for one climber. grabPos is the wall block being held, wallOut points from it
     * into open air, and wallRight and wallLeft are the sideways directions as seen when facing
     * the wall.
     */
    static class ClimbState {
        class_2338 grabPos;
        class_2350 wallOut;
        class_2350 wallRight;
        class_2350 wallLeft;
        boolean inForward, inBack, inLeft, inRight, inSprint, inSneak, inJump;
        boolean stepping = false;
        class_2338 stepFrom;
        class_2338 stepTo;
        long stepStartTick;
        int stepDurationTicks;
        /**
         * Starts far in the past, halved so that subtracting it from now cannot overflow, letting
         * the first step pass the repeat-delay check at once.
         */
        long lastStepEndTick = Long.MIN_VALUE / 2;
        boolean vaulting = false;
        class_243 vaultFrom;
        class_243 vaultTo;
        // True while sprint is held to charge a jump.
        boolean charging = false;
        long chargeStartTick;
        // Tick at which CHARGEJUMP_3 was first played for the current charge.
        long lastPhase3SoundTick = Long.MIN_VALUE;
        // Set when this step is the landing of a charge jump; used to
        // fire CLIMB_NOISE on arrival.
        boolean jumpLanding = false;
        // While now < boostUntilTick, steps use BOOST_STEP_TICKS /
        // BOOST_REPEAT_DELAY.
        long boostUntilTick = Long.MIN_VALUE;
    }

    /**
     * A player counts as climbing exactly while a key is present here; the map is static, so one
     * instance serves every player.
     */
    private static final Map<UUID, ClimbState> climbing = new HashMap<>();

    public static boolean isClimbing(UUID uuid) {
        return climbing.containsKey(uuid);
    }

    private static final String[] CLIMBABLE_IDS = {"stone", "cobblestone", "deepslate", "smooth_stone",
            "infested_stone", "infested_cobblestone", "netherrack"};

    /**
     * Stone-like blocks, matched by registry path. Sandstone, blackstone,
     * end stone and redstone blocks are excluded.
     */
    static boolean isClimbableStone(class_2680 state) {
        // Air is rejected before the registry lookup.
        if (state.method_26215()) return false;
        String path = class_7923.field_41175.method_10221(state.method_26204()).method_12832();
        // Exclusions run first because every one of these names contains "stone" and would
        // otherwise match the list below.
        if (path.contains("sandstone") || path.contains("blackstone")
                || path.contains("end_stone") || path.contains("redstone")) return false;
        // Substring match, so "stone" alone also admits paths such as mossy_cobblestone or
        // polished_deepslate.
        for (String s : CLIMBABLE_IDS) {
            if (path.contains(s)) return true;
        }
        return false;
    }

    /**
     * True if the two blocks in front of the grabbed face (where the
     * player's head and feet go) are not solid.
     */
    private static boolean isSpaceClear(class_1937 world, class_2338 grabPos, class_2350 wallOut) {
        // Head space is the block straight out from the grabbed face and feet space the one under
        // it, matching positionOnWall, which puts the feet one block below grabPos.
        class_2338 headSpace = grabPos.method_10093(wallOut);
        class_2338 feetSpace = headSpace.method_10074();
        // A spot is blocked only by a solid block, a looser test than the air check used before a
        // vault.
        return !world.method_8320(headSpace).method_26212(world, headSpace)
                && !world.method_8320(feetSpace).method_26212(world, feetSpace);
    }

    /**
     * Try to grab a wall for the given face.
     * Returns true on success.
     */
    public static boolean tryGrab(class_3222 player, class_3965 hit) {
        // Grabbing needs an empty main hand.
        if (!player.method_6047().method_7960()) return false;
        class_2350 side = hit.method_17780();
        // Top and bottom faces are refused, so only a horizontal side can be grabbed.
        if (side.method_10166() == class_2350.class_2351.field_11052) return false;

        class_1937 world = player.method_37908();
        // The grabbed block is one step into the wall from the player's head block, against the
        // clicked face; the hit block position itself is not used.
        class_2338 headBlockPos = class_2338.method_49637(
                player.method_23317(), player.method_23318() + 1.0, player.method_23321());
        class_2338 grabPos = headBlockPos.method_10093(side.method_10153());
        if (!isClimbableStone(world.method_8320(grabPos))) return false;
        if (!isSpaceClear(world, grabPos, side)) return false;

        ClimbState state = new ClimbState();
        state.grabPos = grabPos;
        state.wallOut = side;
        // Facing the wall means looking along wallOut's opposite; rotating that clockwise gives
        // the player's right and counter-clockwise their left.
        state.wallRight = side.method_10153().method_10170();
        state.wallLeft = side.method_10153().method_10160();
        // Stored before positionOnWall, which looks the state up by UUID and does nothing without
        // it.
        climbing.put(player.method_5667(), state);

        positionOnWall(player, state.grabPos);
        // Zeroes velocity, flags it for the client, turns gravity off and clears fall distance, so
        // hanging cannot build up fall damage.
        player.method_18799(class_243.field_1353);
        player.field_6037 = true;
        player.method_5875(true);
        player.field_6017 = 0.0F;
        world.method_8396(null, player.method_24515(), TurnBattleSounds.CLIMB_NOISE,
                class_3419.field_15248, 1.0F, 1.0F);
        sendClimbState(player, true);
        return true;
    }

    /** Release the player from climbing, restoring normal physics. */
    public static void release(class_3222 player) {
        // Removing first makes a repeat call a no-op that sends nothing.
        ClimbState s = climbing.remove(player.method_5667());
        if (s == null) return;
        player.method_5875(false);
        player.field_6017 = 0.0F;
        sendClimbState(player, false);
        // Also hides any charge telegraph, in case the player lets go mid-charge.
        sendTelegraph(player, false, null, null, false);
    }

    /** Stores the held-key bitmask for a climbing player. */
    public static void onInput(UUID uuid, byte mask) {
        // Input for players who are not climbing is dropped, so after a grab all flags stay false
        // until the next input packet arrives.
        ClimbState s = climbing.get(uuid);
        if (s == null) return;
        // Bit 0 forward, 1 back, 2 left, 3 right, 4 sprint, 5 sneak, 6 jump; mask 0x11 means
        // forward plus sprint.
        s.inForward = (mask & 1) != 0;
        s.inBack    = (mask & 2) != 0;
        s.inLeft    = (mask & 4) != 0;
        s.inRight   = (mask & 8) != 0;
        s.inSprint  = (mask & 16) != 0;
        s.inSneak   = (mask & 32) != 0;
        s.inJump    = (mask & 64) != 0;
    }

    /** Server tick hook. */
    public static void tick(MinecraftServer server) {
        if (climbing.isEmpty()) return;
        // One clock value per tick is shared by all climbers and compared with the tick stamps
        // kept in ClimbState.
        long now = server.method_30002().method_8510();

        // Iterates a copy of the keys because release and vault completion remove entries during
        // the loop.
        for (UUID uuid : new HashSet<>(climbing.keySet())) {
            ClimbState s = climbing.get(uuid);
            class_3222 player = server.method_3760().method_14602(uuid);
            // Players no longer found on the server lose their state without any packet being
            // sent.
            if (player == null || s == null) {
                climbing.remove(uuid);
                continue;
            }

            // Sneak outranks every other key.
            if (s.inSneak) {
                release(player);
                continue;
            }
            tickChargeJump(server, player, s, now);
            // On the tick a charge is released charging is already false, so a jump slide set up
            // just now starts at once at t = 0.
            if (!s.charging) tickStepping(server, player, s, now);
        }
    }

    /**
     * Charge jump: holding sprint charges through three phases, with a sound
     * at each and a telegraph on the target block. Releasing sprint jumps
     * 1-3 blocks along the held direction if the target can be grabbed.
     */
    private static void tickChargeJump(MinecraftServer server, class_3222 player, ClimbState s, long now) {
        class_1937 world = player.method_37908();

        // Each tick with sprint held starts or continues a charge and returns early, so the jump
        // code below runs only on the first tick without sprint.
        if (s.inSprint) {
            if (!s.charging) {
                s.charging = true;
                s.chargeStartTick = now;
                s.lastPhase3SoundTick = Long.MIN_VALUE;
                world.method_8396(null, player.method_24515(), TurnBattleSounds.CHARGEJUMP_1,
                        class_3419.field_15248, 1.0F, 1.0F);
            } else {
                // Equality tests fire each sound once because elapsed grows by one per tick;
                // CHARGEJUMP_3 plays at 16, 38, 60 and so on.
                long elapsed = now - s.chargeStartTick;
                // Phase 3 keeps repeating its sound while the charge is held.
                if (elapsed == PHASE1_TICKS) {
                    world.method_8396(null, player.method_24515(), TurnBattleSounds.CHARGEJUMP_2,
                            class_3419.field_15248, 1.0F, 1.0F);
                } else if (elapsed == PHASE2_TICKS) {
                    world.method_8396(null, player.method_24515(), TurnBattleSounds.CHARGEJUMP_3,
                            class_3419.field_15248, 1.0F, 1.0F);
                    s.lastPhase3SoundTick = now;
                } else if (elapsed > PHASE2_TICKS && (elapsed - PHASE2_TICKS) % PHASE3_LOOP_TICKS == 0) {
                    world.method_8396(null, player.method_24515(), TurnBattleSounds.CHARGEJUMP_3,
                            class_3419.field_15248, 1.0F, 1.0F);
                }
            }
            // Recomputed every tick so the telegraph follows both the phase and the held
            // direction; after 16 ticks with no direction held the target is three blocks above
            // grabPos.
            long elapsed = now - s.chargeStartTick;
            int phase = computePhase(elapsed);
            class_2350 jumpDir = computeJumpDir(s);
            class_2338 target = s.grabPos.method_10079(jumpDir, phase);
            boolean valid = isClimbableStone(world.method_8320(target)) && isSpaceClear(world, target, s.wallOut);
            sendTelegraph(player, true, target, s.wallOut, valid);
            // Velocity is zeroed every charging tick to keep the player pinned in place.
            player.method_18799(class_243.field_1353);
            player.field_6037 = true;
            return;
        }
        if (!s.charging) return;

        long elapsed = now - s.chargeStartTick;
        s.charging = false;
        sendTelegraph(player, false, null, null, false);
        // Distance comes from the phase reached at release: releasing after 10 ticks gives phase
        // 2, a two-block jump and a 20-tick boost.
        int phase = computePhase(elapsed);
        class_2350 jumpDir = computeJumpDir(s);
        class_2338 target = s.grabPos.method_10079(jumpDir, phase);
        // An invalid target cancels the jump without sound; the charge is spent and the player
        // stays on grabPos.
        if (isClimbableStone(world.method_8320(target)) && isSpaceClear(world, target, s.wallOut)) {
            s.stepping = true;
            s.jumpLanding = true;
            s.stepFrom = s.grabPos;
            s.stepTo = target;
            s.stepStartTick = now;
            // Every jump slides in 6 ticks whatever its length, so longer jumps move faster.
            s.stepDurationTicks = JUMP_SLIDE_TICKS;
            player.method_18799(class_243.field_1353);
            player.field_6037 = true;
            // The boost window opens at takeoff, so the slide uses part of it; a phase-1 jump
            // leaves 4 boosted ticks after landing.
            s.boostUntilTick = now + BOOST_DURATION_TICKS[phase];
        }
    }

    private static void tickStepping(MinecraftServer server, class_3222 player, ClimbState s, long now) {
        class_1937 world = player.method_37908();
        // Boost is read when a step starts and its duration is stored, so a step begun while
        // boosted keeps its 4 ticks even if the boost ends mid-slide.
        boolean boosted = now < s.boostUntilTick;
        int stepDuration = boosted ? BOOST_STEP_TICKS : STEP_TICKS;
        int repeatDelay  = boosted ? BOOST_REPEAT_DELAY : STEP_REPEAT_DELAY;
        if (s.stepping) {
            long elapsed = now - s.stepStartTick;
            // Progress fraction capped at 1; a 9-tick step at elapsed 3 gives t = 1/3.
            float t = Math.min(1.0f, (float) elapsed / s.stepDurationTicks);
            if (s.vaulting) {
                // First half rises straight up, second half moves over the top.
                double px, py, pz;
                // At t = 0.25 the player is halfway up above the start point; at t = 0.75 at full
                // height and halfway across.
                if (t < 0.5f) {
                    float tt = t / 0.5f;
                    px = s.vaultFrom.field_1352; py = s.vaultFrom.field_1351 + (s.vaultTo.field_1351 - s.vaultFrom.field_1351) * tt; pz = s.vaultFrom.field_1350;
                } else {
                    float tt = (t - 0.5f) / 0.5f;
                    px = s.vaultFrom.field_1352 + (s.vaultTo.field_1352 - s.vaultFrom.field_1352) * tt;
                    py = s.vaultTo.field_1351;
                    pz = s.vaultFrom.field_1350 + (s.vaultTo.field_1350 - s.vaultFrom.field_1350) * tt;
                }
                player.method_14251((class_3218) player.method_37908(), px, py, pz,
                        player.method_36454(), player.method_36455());
            } else {
                positionOnWallInterpolated(player, s.stepFrom, s.stepTo, t);
            }
            player.method_18799(class_243.field_1353);
            player.field_6037 = true;
            // Completion is handled on the tick t reaches 1, after the final position has already
            // been applied.
            if (t >= 1.0f) {
                if (s.vaulting) {
                    // Vault completes: stop climbing and give gravity back.
                    climbing.remove(player.method_5667());
                    player.method_5875(false);
                    sendClimbState(player, false);
                } else {
                    s.stepping = false;
                    // grabPos only changes when a slide finishes, so each new target is measured
                    // from the last completed position.
                    s.grabPos = s.stepTo;
                    s.lastStepEndTick = now;
                    if (s.jumpLanding) {
                        s.jumpLanding = false;
                        world.method_8396(null, player.method_24515(), TurnBattleSounds.CLIMB_NOISE,
                                class_3419.field_15248, 1.0F, 1.0F);
                    }
                }
            }
            return;
        }
        // With the normal delay of 2, a step ending at tick 100 allows the next at tick 102; the
        // boosted delay of 0 allows one at tick 101.
        if (now - s.lastStepEndTick < repeatDelay) return;

        // If jump is held with space above, vault up.
        if (s.inJump) {
            // A vault needs both blocks above the grabbed block to be air, room for the player to
            // stand on top.
            class_2338 above1 = s.grabPos.method_10084();
            class_2338 above2 = s.grabPos.method_10086(2);
            if (world.method_8320(above1).method_26215() && world.method_8320(above2).method_26215()) {
                vaultUp(player, s, now);
            } else {
                // Jump held without room: hold still and ignore direction keys this tick.
                player.method_18799(class_243.field_1353);
                player.field_6037 = true;
            }
            return;
        }

        class_2350 dir = null;
        // Priority is forward, back, left, right; forward always climbs up and back always climbs
        // down.
        if      (s.inForward) dir = class_2350.field_11036;
        else if (s.inBack)    dir = class_2350.field_11033;
        else if (s.inLeft)    dir = s.wallLeft;
        else if (s.inRight)   dir = s.wallRight;
        if (dir == null) { player.method_18799(class_243.field_1353); player.field_6037 = true; return; }

        class_2338 target = s.grabPos.method_10093(dir);
        // Same tests as a grab: the target must be climbable stone with clear space on the same
        // wall side.
        if (isClimbableStone(world.method_8320(target)) && isSpaceClear(world, target, s.wallOut)) {
            s.stepping = true;
            // Ordinary steps never trigger the landing noise.
            s.jumpLanding = false;
            s.stepFrom = s.grabPos;
            s.stepTo = target;
            s.stepStartTick = now;
            s.stepDurationTicks = stepDuration;
            world.method_8396(null, player.method_24515(), TurnBattleSounds.CLIMB_STEP, class_3419.field_15248, 1.0F, 1.0F);
            return;
        }
        // Step blocked — hold position.
        player.method_18799(class_243.field_1353);
        player.field_6037 = true;
    }

    private static void vaultUp(class_3222 player, ClimbState s, long now) {
        s.vaulting = true;
        s.stepping = true;
        // Starts from the player's actual position instead of a computed wall spot.
        s.vaultFrom = player.method_19538();
        // Endpoint: standing on top of the grabbed block.
        s.vaultTo = new class_243(s.grabPos.method_10263() + 0.5, s.grabPos.method_10264() + 1.0, s.grabPos.method_10260() + 0.5);
        s.stepStartTick = now;
        s.stepDurationTicks = VAULT_SLIDE_TICKS;
        player.method_18799(class_243.field_1353);
        player.field_6037 = true;
    }

    private static void positionOnWall(class_3222 player, class_2338 grabPos) {
        positionOnWallInterpolated(player, grabPos, grabPos, 1.0f);
    }

    private static void positionOnWallInterpolated(class_3222 player, class_2338 from, class_2338 to, float t) {
        // Needs the map entry for wallOut, which is why tryGrab stores the state first.
        ClimbState s = climbing.get(player.method_5667());
        if (s == null) return;
        // Feet one block below the grabbed block, pushed out from the wall.
        double fx = from.method_10263() + 0.5;
        double fy = from.method_10264() - 1.0;
        double fz = from.method_10260() + 0.5;
        double tx = to.method_10263() + 0.5;
        double ty = to.method_10264() - 1.0;
        double tz = to.method_10260() + 0.5;
        // Linear blend between block positions: stepping from y 64 to 65 at t = 0.5 puts the feet
        // at y 63.5.
        double x = fx + (tx - fx) * t;
        double y = fy + (ty - fy) * t;
        double z = fz + (tz - fz) * t;
        // For a wallOut with x offset 1 the player stands at block x + 1.4, inside the clear
        // column in front of the face.
        x += s.wallOut.method_10148() * WALL_OFFSET;
        z += s.wallOut.method_10165() * WALL_OFFSET;
        player.method_14251((class_3218) player.method_37908(), x, y, z, player.method_36454(), player.method_36455());
    }

    private static void sendClimbState(class_3222 player, boolean active) {
        // Payload is a single boolean.
        class_2540 buf = PacketByteBufs.create();
        buf.method_52964(active);
        Net121.sendToClient(player, TurnBattleMod.WALL_CLIMB_STATE, buf);
    }

    /**
     * Elapsed 7 gives 1, 8 gives 2, 16 or more gives 3; the value is both the jump distance in
     * blocks and the BOOST_DURATION_TICKS index.
     */
    private static int computePhase(long elapsed) {
        if (elapsed < PHASE1_TICKS) return 1;
        if (elapsed < PHASE2_TICKS) return 2;
        return 3;
    }

    /** Jump direction from the held keys; UP unless back, left or right is held. */
    private static class_2350 computeJumpDir(ClimbState s) {
        // Forward is never checked, so forward or no key jumps up, and back outranks the sideways
        // keys.
        if (s.inBack) return class_2350.field_11033;
        if (s.inLeft) return s.wallLeft;
        if (s.inRight) return s.wallRight;
        return class_2350.field_11036;
    }

    private static void sendTelegraph(class_3222 player, boolean active, class_2338 target, class_2350 wallOut, boolean valid) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_52964(active);
        // Inactive packets carry only the flag; active ones add target position, wallOut ordinal
        // and validity in that order, which the reader must match.
        if (active) {
            buf.method_10807(target);
            buf.method_53002(wallOut.ordinal());
            buf.method_52964(valid);
        }
        Net121.sendToClient(player, TurnBattleMod.WALL_CLIMB_TELEGRAPH, buf);
    }

    /**
     * Drops the player's climbing state, restores gravity and tells the
     * client, whose movement and look stay locked until WALL_CLIMB_STATE false.
     */
    public static void forceRelease(class_3222 player) {
        // Sends no telegraph clear and leaves fall distance untouched.
        if (climbing.remove(player.method_5667()) != null) {
            player.method_5875(false);
            sendClimbState(player, false);
        }
    }
}
