/*
 * Targets the crafting result class but adds no members.
 */
package com.dalraria.turnbattle.mixin;

import net.minecraft.class_1734;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_1734.class)
public class CraftingResultMixin {
    // Intentionally empty.
}
