package com.dalraria.turnbattle.mixin;

import com.dalraria.turnbattle.BattleScreen;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Removes the FPS limiter while a BattleScreen is open when the max-FPS option
 * is set to unlimited, and keeps the window treated as focused during battle.
 */
@Mixin(class_310.class)
public class BattleFramerateMixin {

    @Shadow private boolean field_1734;

    /**
     * This only replaces the limit while a BattleScreen is open. Every other screen keeps the
     * vanilla limit.
     */
    @Inject(method = "getFramerateLimit", at = @At("HEAD"), cancellable = true)
    private void unlockBattleFps(CallbackInfoReturnable<Integer> cir) {
        class_310 mc = (class_310)(Object)this;
        // field_1755 is the current screen. When it is null the instanceof check is false.
        if (mc.field_1755 instanceof BattleScreen) {
            // A configured limit of 260 or more counts as unlimited
            int limit = mc.field_1690.method_42524().method_41753();
            // Integer.MAX_VALUE stands in for "no cap". Any value below 260 is passed through
            // unchanged.
            cir.setReturnValue(limit >= 260 ? Integer.MAX_VALUE : limit);
        }
    }

    /**
     * Treat the game window as always focused while a BattleScreen is open.
     */
    @Inject(method = "isWindowFocused", at = @At("HEAD"), cancellable = true)
    private void treatBattleAsAlwaysFocused(CallbackInfoReturnable<Boolean> cir) {
        class_310 mc = (class_310)(Object)this;
        // Returning true even when the window is unfocused keeps code that checks focus behaving
        // as if the window were focused.
        if (mc.field_1755 instanceof BattleScreen) {
            cir.setReturnValue(true);
        }
    }
}
