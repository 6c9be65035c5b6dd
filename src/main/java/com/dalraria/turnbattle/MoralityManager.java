/*
 * Tracks a per-player kill-or-spare route stored in BattleData progress and pushes morality events
 * to the client on the MORALITY_EVENT channel. onBattleEnd updates the route. A spare marks the
 * route spared and cancels the ruthless path, while kills count toward a warning at 10 and the
 * ruthless state at 15, unless the route was spared or cancelled first. Each event packet carries
 * an event name followed by a boolean flag.
 */
package com.dalraria.turnbattle;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_3222;

public class MoralityManager {

    public static final String EVT_KILL_WARNING = "KILL_WARNING";
    public static final String EVT_RUTHLESS      = "RUTHLESS";
    public static final String EVT_SPARE_CANCEL  = "SPARE_CANCEL";

    /** Call this after every battle end. */
    public static void onBattleEnd(class_3222 player, String result) {
        BattleData data = BattleData.get(player.method_5682());
        BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());

        boolean wasKill = "win".equals(result);
        boolean wasSpare = "mercy".equals(result);

        // Result is compared by calling equals on the literal, so a null result counts as neither
        // outcome and returns here.
        if (!wasKill && !wasSpare) return; // any other outcome — no morality change

        // ── Spare ────────────────────────────────────────────────────
        if (wasSpare) {
            prog.routeSpared = true;
            // Cancel ruthless route (notified only between kills 10-14)
            if (!prog.ruthlessCancelled && !prog.isRuthless) {
                // Example: a spare at 12 kills cancels the route and sends SPARE_CANCEL, while a
                // spare at 3 kills cancels silently in the else branch.
                if (prog.routeKills >= 10 && prog.routeKills < 15) {
                    prog.ruthlessCancelled = true;
                    data.method_80(); // persist before mercy branch returns
                    send(player, EVT_SPARE_CANCEL, false);
                    return;
                } else if (prog.routeKills < 15) {
                    prog.ruthlessCancelled = true; // mark as cancelled before 10 kills
                }
            }
            data.method_80(); return;
        }

        // ── Kill ──────────────────────────────────────────────────────
        if (!prog.ruthlessCancelled && !prog.isRuthless) {
            // A kill after any spare still counts but sets ruthlessCancelled, so later kills go
            // through the final branch instead.
            if (prog.routeSpared) {
                // Can't reach ruthless if spared at any point
                prog.ruthlessCancelled = true;
                prog.routeKills++;
                data.method_80(); return;
            }
            prog.routeKills++;
            data.method_80();

            // The warning fires only on exactly the 10th kill and once per player, and kills 11 to
            // 14 send nothing. The 15th sets isRuthless, after which the outer check keeps this
            // branch from running again.
            if (prog.routeKills == 10 && !prog.shownKillWarning) {
                prog.shownKillWarning = true;
                data.method_80();
                send(player, EVT_KILL_WARNING, false);
            } else if (prog.routeKills >= 15) {
                prog.isRuthless = true;
                data.method_80();
                send(player, EVT_RUTHLESS, true);
            }
            return;
        }

        // Kills still count after cancellation, but not once ruthless
        if (!prog.isRuthless) prog.routeKills++;
        data.method_80();
    }

    /** Sends the ruthless state to the client. */
    public static void syncToPlayer(class_3222 player) {
        BattleData data = BattleData.get(player.method_5682());
        BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
        // Players who are not ruthless get no packet at all.
        if (!prog.isRuthless) return; // only sync if ruthless
        class_2540 buf = PacketByteBufs.create();
        // Same layout as send: the event name SYNC followed by the flag true.
        buf.method_10814("SYNC");
        buf.method_52964(true);
        Net121.sendToClient(player, TurnBattleMod.MORALITY_EVENT, buf);
    }

    private static void send(class_3222 player, String type, boolean extra) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(type);
        buf.method_52964(extra);
        Net121.sendToClient(player, TurnBattleMod.MORALITY_EVENT, buf);
    }
}
