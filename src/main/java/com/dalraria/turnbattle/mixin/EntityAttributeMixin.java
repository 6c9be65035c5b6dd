package com.dalraria.turnbattle.mixin;

import net.minecraft.class_1329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Raises the maximum value of clamped attributes to 100,000 so values like
 * max health and attack damage can go well past vanilla ceilings.
 */
@Mixin(class_1329.class)
public class EntityAttributeMixin {

    /**
     * The cap applies to every clamped attribute with no exceptions. Any minimum still applies.
     */
    @Inject(method = "getMaxValue()D", at = @At("HEAD"), cancellable = true)
    private void raiseMaxValue(CallbackInfoReturnable<Double> cir) {
        // The ceiling is fixed at 100,000 whatever the attribute's own maximum was.
        cir.setReturnValue(100_000.0);
    }
}
