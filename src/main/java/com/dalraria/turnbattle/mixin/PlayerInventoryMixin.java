/*
 * Declares a mixin on class_1661 that adds no members or injections.
 */
package com.dalraria.turnbattle.mixin;

import net.minecraft.class_1661;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_1661.class)
public class PlayerInventoryMixin {
}
