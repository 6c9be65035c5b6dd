/*
 * Declares a mixin on class_2636 that adds no members or injections.
 */
package com.dalraria.turnbattle.mixin;

import net.minecraft.class_2636;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_2636.class)
public abstract class MobSpawnerLogicMixin {
}
