/*
 * World-gen structure that samples the ground height at the middle of each chunk from a heightmap.
 * When that height is in range, it yields one BossBeaconStructurePiece built at that spot. CODEC
 * rebuilds it from the shared structure settings alone.
 */
package com.dalraria.turnbattle;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_3195;
import net.minecraft.class_7151;

/**
 * World-gen structure for the Boss Beacon. Spawns on the surface.
 * The structure piece handles actual block placement; this class just validates position.
 */
public class BossBeaconStructure extends class_3195 {

    public static final MapCodec<BossBeaconStructure> CODEC =
        RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                class_3195.method_42697(instance)
            ).apply(instance, BossBeaconStructure::new));

    public BossBeaconStructure(class_3195.class_7302 config) {
        super(config);
    }

    @Override
    public Optional<class_3195.class_7150> method_38676(class_3195.class_7149 context) {
        // Offset 8 from the chunk's starting block moves the sample to its middle column.
        int x = context.comp_568().method_8326() + 8;
        int z = context.comp_568().method_8328() + 8;
        int y = context.comp_562().method_16397(
            x, z,
            class_2902.class_2903.field_13194,
            context.comp_569(),
            context.comp_564()
        );
        // Heights below 5 or above 230 give no structure in this chunk.
        if (y < 5 || y > 230) return Optional.empty();

        class_2338 basePos = new class_2338(x, y, z);
        return Optional.of(new class_3195.class_7150(basePos,
            collector -> collector.method_35462(new BossBeaconStructurePiece(basePos))));
    }

    @Override
    public class_7151<?> method_41618() {
        return TurnBattleStructures.BOSS_BEACON_STRUCTURE_TYPE;
    }
}
