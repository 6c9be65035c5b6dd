/*
 * Targets the same interaction manager class but adds no members.
 */
package com.dalraria.turnbattle.mixin;

import net.minecraft.class_3225;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_3225.class)
public class ItemInteractionMixin {
    // Intentionally empty.
}
