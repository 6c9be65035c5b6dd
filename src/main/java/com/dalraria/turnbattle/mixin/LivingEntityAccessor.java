/*
 * Lets other code read and write the hurtTime field of class_1309 through a generated getter and
 * setter.
 */
package com.dalraria.turnbattle.mixin;

import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor for the entity's native hurtTime.
 */
@Mixin(class_1309.class)
public interface LivingEntityAccessor {
    @Accessor("hurtTime")
    void setHurtTime(int hurtTime);

    @Accessor("hurtTime")
    int getHurtTime();
}
