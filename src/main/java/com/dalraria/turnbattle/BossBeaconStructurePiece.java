/*
 * Structure piece whose bounding box is the 3×3 footprint around the base position, spanning the
 * base layer and one layer above. The box is the only state it keeps, so the NBT constructor and
 * fromNbt restore it without extra fields. Placement takes the center from the box's minimum
 * corner, builds the base, clears the column above it and then sets the center block. Each write
 * is made only inside the chunk box being generated.
 */
package com.dalraria.turnbattle;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2794;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3773;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_6625;

/**
 * Places the pedestal and beacon block.
 *   3×3 base at y
 *   Non-air blocks at y+1,2,3 are cleared
 *   Beacon block at y+1
 */
public class BossBeaconStructurePiece extends class_3443 {

    public BossBeaconStructurePiece(class_2338 basePos) {
        // The box spans x-1..x+1, y..y+1 and z-1..z+1 around basePos, so adding 1 to the minimum
        // corner gives the center back.
        super(TurnBattleStructures.BOSS_BEACON_PIECE, 0,
            new class_3341(
                basePos.method_10263() - 1, basePos.method_10264(),     basePos.method_10260() - 1,
                basePos.method_10263() + 1, basePos.method_10264() + 1, basePos.method_10260() + 1
            ));
        method_14926(class_2350.field_11043);
    }

    public BossBeaconStructurePiece(class_3773 type, class_2487 nbt) {
        super(type, nbt);
    }

    public static BossBeaconStructurePiece fromNbt(class_6625 ctx, class_2487 nbt) {
        return new BossBeaconStructurePiece(TurnBattleStructures.BOSS_BEACON_PIECE, nbt);
    }

    /**
     * Nothing extra is written, because all placement data comes from the box.
     */
    @Override protected void method_14943(class_6625 ctx, class_2487 nbt) {}

    @Override
    public void method_14931(class_5281 world, class_5138 accessor,
                              class_2794 chunkGenerator, class_5819 random,
                              class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot) {
        // Min x + 1 and min z + 1 give basePos x and z again; min y is basePos y itself.
        int cx = field_15315.method_35415() + 1;
        int baseY = field_15315.method_35416();
        int cz = field_15315.method_35417() + 1;

        // 3×3 base at baseY
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                class_2338 bp = new class_2338(cx + dx, baseY, cz + dz);
                // Writes are limited to the chunk box, so a piece that crosses chunks is finished
                // over several calls, each touching only its own chunk.
                if (chunkBox.method_14662(bp)) {
                    world.method_8652(bp, class_2246.field_10085.method_9564(), 3);
                }
            }
        }

        // Clear the column at y+1, y+2, y+3
        for (int dy = 1; dy <= 3; dy++) {
            class_2338 cp = new class_2338(cx, baseY + dy, cz);
            // Air cells are left alone; only non-air blocks are replaced.
            if (chunkBox.method_14662(cp) && !world.method_8320(cp).method_26215()) {
                world.method_8652(cp, class_2246.field_10124.method_9564(), 3);
            }
        }

        // Beacon block at y+1
        class_2338 beaconPos = new class_2338(cx, baseY + 1, cz);
        // Placed after the clear, so it overwrites the air written at y+1.
        if (chunkBox.method_14662(beaconPos)) {
            world.method_8652(beaconPos, class_2246.field_10327.method_9564(), 3);
        }
    }
}
