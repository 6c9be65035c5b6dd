/*
 * Cancels changeLookDirection on class_1297 while TurnBattleClientMod.isWallClimbing is set, but
 * only for the instance referenced by class_310.method_1551().field_1724, so cursor deltas do not
 * turn it then.
 */
package com.dalraria.turnbattle.mixin;

import com.dalraria.turnbattle.TurnBattleClientMod;

import net.minecraft.class_1297;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1297.class)
public abstract class ClimbLookMixin {

    /**
     * Runs before the original body, and cancellable = true is what allows ci.cancel() to skip
     * that body entirely.
     */
    @Inject(method = "changeLookDirection", at = @At("HEAD"), cancellable = true)
    private void turnbattle$cancelLookWhileInterpolating(double cursorDeltaX, double cursorDeltaY, CallbackInfo ci) {
        // The cast to Object permits the reference comparison, so other class_1297 instances keep
        // rotating even while the flag is set.
        if (TurnBattleClientMod.isWallClimbing && ((Object)this) == class_310.method_1551().field_1724) {
            ci.cancel();
        }
    }
}
