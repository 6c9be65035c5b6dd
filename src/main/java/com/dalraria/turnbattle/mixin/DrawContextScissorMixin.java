/*
 * Cancels both scissor enable and disable calls while BattleEntityRenderer reports that it is
 * rendering an entity. Because both calls are skipped under the same flag, any calls made while
 * the flag stays set are skipped together, leaving the outer scissor state as it was.
 */
package com.dalraria.turnbattle.mixin;

import com.dalraria.turnbattle.BattleEntityRenderer;

import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While BattleEntityRenderer is rendering an entity, skip enabling and
 * disabling scissor areas so the model is not clipped.
 */
@Mixin(class_332.class)
public class DrawContextScissorMixin {

    /**
     * Checked each time a scissor call is made, so the effect ends as soon as the flag clears.
     */
    @Inject(method = "enableScissor", at = @At("HEAD"), cancellable = true)
    private void noClipDuringBattleRender(int x1, int y1, int x2, int y2, CallbackInfo ci) {
        if (BattleEntityRenderer.isRenderingEntity()) {
            ci.cancel();
        }
    }

    @Inject(method = "disableScissor", at = @At("HEAD"), cancellable = true)
    private void noUnclipDuringBattleRender(CallbackInfo ci) {
        if (BattleEntityRenderer.isRenderingEntity()) {
            ci.cancel();
        }
    }
}
