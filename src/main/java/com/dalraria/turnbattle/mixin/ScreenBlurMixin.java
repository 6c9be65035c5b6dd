package com.dalraria.turnbattle.mixin;

import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public class ScreenBlurMixin {
    /** Cancel the post-processing blur — no grey overlay when the screen opens.
     *  Optional so it no-ops if the method signature doesn't match (non-fatal). */
    @Inject(method = "renderBlur", at = @At("HEAD"), cancellable = true, require = 0)
    private void cancelBlur(float tickDelta, CallbackInfo ci) {
        ci.cancel();
    }
}
