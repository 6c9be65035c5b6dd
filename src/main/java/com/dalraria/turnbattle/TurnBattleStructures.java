/*
 * Registers the Boss Beacon structure piece type and structure type under the "turnbattle"
 * namespace, storing each result in a public static field. Both fields stay null until register()
 * has run.
 */
package com.dalraria.turnbattle;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3773;
import net.minecraft.class_7151;
import net.minecraft.class_7923;

/** Registration entry points for the Boss Beacon structure piece + structure type. */
public class TurnBattleStructures {
    public static class_3773 BOSS_BEACON_PIECE;
    public static class_7151<BossBeaconStructure> BOSS_BEACON_STRUCTURE_TYPE;

    public static void register() {
        // The cast lets the method reference serve as the piece type, which rebuilds pieces
        // through BossBeaconStructurePiece.fromNbt.
        BOSS_BEACON_PIECE = class_2378.method_10230(class_7923.field_41146,
                class_2960.method_60655("turnbattle", "boss_beacon_piece"),
                (class_3773) BossBeaconStructurePiece::fromNbt);

        // The lambda always hands back the shared BossBeaconStructure.CODEC.
        BOSS_BEACON_STRUCTURE_TYPE = class_2378.method_10230(class_7923.field_41147,
                class_2960.method_60655("turnbattle", "boss_beacon"),
                (class_7151<BossBeaconStructure>) () -> BossBeaconStructure.CODEC);
    }
}
