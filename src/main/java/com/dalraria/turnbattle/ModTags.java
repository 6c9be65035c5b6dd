/*
 * Defines a single constant item tag key, turnbattle:weapons, built once at class load for other
 * code to reference.
 */
package com.dalraria.turnbattle;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

public final class ModTags {
    private ModTags() {}

    /** Item tag turnbattle:weapons. */
    public static final class_6862<class_1792> WEAPONS = class_6862.method_40092(
            class_7924.field_41197,
            class_2960.method_60655("turnbattle", "weapons")
    );
}
