package com.dalraria.turnbattle.mixin;

import com.dalraria.turnbattle.BattleScreen;

import net.minecraft.class_1113;
import net.minecraft.class_1142;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pauses the background music tracker during a battle.
 *
 * When {@link BattleScreen} is the current screen, we stop any currently-playing
 * music and then skip the rest of the music tick via a HEAD cancel.
 */
@Mixin(class_1142.class)
public class MusicTrackerMixin {

    @Shadow private class_1113 field_5574;

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void suppressDuringBattle(CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1755 instanceof BattleScreen) {
            // The playing sound is stopped once and cleared, so later battle ticks skip the stop
            // call.
            if (field_5574 != null) {
                mc.method_1483().method_4870(field_5574);
                field_5574 = null;
            }
            // Cancelled for every tick while the battle screen is open, so no new music starts
            // until it closes.
            ci.cancel();
        }
    }
}
