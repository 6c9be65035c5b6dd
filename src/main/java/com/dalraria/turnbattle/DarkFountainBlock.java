/*
 * Defines the Dark Fountain block: placement can never replace it, each position gets a
 * DarkFountainBlockEntity, and a use by a server-side player is handed to
 * DarkFountainManager.onSealPromptRequest.
 */
package com.dalraria.turnbattle;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2338;
import net.minecraft.class_2498;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

public class DarkFountainBlock extends class_2237 {

    public DarkFountainBlock() {
        // Passes -1.0 and 3,600,000 to method_9629 as the hardness and resistance pair, then
        // applies method_9634.
        super(class_4970.class_2251.method_9637()
            .method_9626(class_2498.field_11544)
            .method_9629(-1.0f, 3_600_000.0f)
            .method_9634());
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new DarkFountainBlockEntity(pos, state);
    }

    @Override
    public MapCodec<DarkFountainBlock> method_53969() {
        return method_54094(p -> new DarkFountainBlock());
    }

    @Override
    protected boolean method_9616(class_2680 state, class_1750 ctx) { return false; }

    // ── Sempre solicita senha ─────────────────────────────────────────────────

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        // The prompt is requested only when method_8608 is false and the player is a class_3222;
        // field_5812 is returned on both sides either way.
        if (!world.method_8608() && player instanceof class_3222 sp)
            DarkFountainManager.onSealPromptRequest(sp);
        return class_1269.field_5812;
    }
}
