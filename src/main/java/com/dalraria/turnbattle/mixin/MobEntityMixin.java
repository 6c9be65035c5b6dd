/*
 * Holds in place mobs whose entity id is in BattleManager.frozenEntityIds. tick zeroes their
 * velocity, and mobTick cancels their AI. Unfrozen mobs instead clear a player target that is in
 * an active battle or for which method_5655 returns true.
 */
package com.dalraria.turnbattle.mixin;

import com.dalraria.turnbattle.BattleManager;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1355;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1308.class)
public abstract class MobEntityMixin {

    @Shadow protected class_1355 field_6201;
    @Shadow protected class_1355 field_6185;

    /** Stop individually-marked mobs from moving. */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void turnBattle$tick(CallbackInfo ci) {
        class_1308 self = (class_1308)(Object)this;
        if (!BattleManager.frozenEntityIds.contains(self.method_5628())) return;
        // The tick is not cancelled. Velocity is zeroed at the start and the rest of the tick
        // still runs.
        self.method_18800(0, 0, 0);
    }

    /** Frozen mobs skip their AI; other mobs drop player targets that are in an active TurnBattle. */
    @Inject(method = "mobTick", at = @At("HEAD"), cancellable = true, require = 0)
    private void turnBattle$mobTick(CallbackInfo ci) {
        class_1308 self = (class_1308)(Object)this;
        if (BattleManager.frozenEntityIds.contains(self.method_5628())) {
            // Cancelling skips all of mobTick for frozen mobs, so the target check below never
            // runs for them.
            ci.cancel();
            return;
        }
        class_1309 target = self.method_5968();
        if (target instanceof class_3222 player) {
            if (BattleManager.activeBattles.containsKey(player.method_5667())
                    || player.method_5655()) {
                // Clearing the target makes the mob stop pursuing a player who is in a battle or
                // matches method_5655.
                self.method_5980(null);
            }
        }
    }
}
