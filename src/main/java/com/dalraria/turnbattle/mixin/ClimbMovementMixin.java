package com.dalraria.turnbattle.mixin;

import com.dalraria.turnbattle.TurnBattleClientMod;

import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While a wall climb is active, freeze entity-side movement entirely.
 *
 * Injects at the HEAD of LivingEntity.travel(Vec3d) and cancels it when
 * isWallClimbing is true and this is the local player.
 */
@Mixin(class_1309.class)
public abstract class ClimbMovementMixin {

    @Inject(method = "travel", at = @At("HEAD"), cancellable = true)
    private void turnbattle$cancelMovementWhileClimbing(class_243 movementInput, CallbackInfo ci) {
        // Only the local player is frozen. Other living entities on the client keep moving.
        if (TurnBattleClientMod.isWallClimbing
                && (class_1309)(Object)this == class_310.method_1551().field_1724) {
            // Cancelling at HEAD skips all of travel, so while climbing neither input nor gravity
            // moves the player.
            ci.cancel();
        }
    }
}
