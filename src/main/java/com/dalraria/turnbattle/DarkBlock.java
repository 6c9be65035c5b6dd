package com.dalraria.turnbattle;

import net.minecraft.class_1750;
import net.minecraft.class_2248;
import net.minecraft.class_2498;
import net.minecraft.class_2680;
import net.minecraft.class_4970;

/** Unbreakable block that drops nothing and cannot be replaced by placing other blocks. */
public class DarkBlock extends class_2248 {
    public DarkBlock() {
        super(class_4970.class_2251.method_9637()
            .method_9626(class_2498.field_11544)
            .method_9629(-1.0f, 3_600_000.0f)  // unbreakable by survival players
            .method_9634());
    }

    /**
     * Always returning false means placing another block cannot replace this one.
     */
    @Override
    protected boolean method_9616(class_2680 state, class_1750 context) { return false; }
}
