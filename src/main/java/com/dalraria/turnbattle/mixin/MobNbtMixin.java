/*
 * Saves a mob's stored level under the "turnbattle_level" key when its custom data is written, and
 * hands the value back to MobLevelManager.restoreLevel when that data is read.
 */
package com.dalraria.turnbattle.mixin;

import com.dalraria.turnbattle.MobLevelManager;

import net.minecraft.class_1308;
import net.minecraft.class_2487;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1308.class)
public abstract class MobNbtMixin {

    @Inject(method = "writeCustomDataToNbt", at = @At("TAIL"))
    private void turnBattle$writeNbt(class_2487 nbt, CallbackInfo ci) {
        class_1308 self = (class_1308)(Object)this;
        int level = MobLevelManager.getStoredLevel(self);
        // Only positive levels are written, so a level of zero or below leaves no key in the saved
        // data.
        if (level > 0) nbt.method_10569("turnbattle_level", level);
    }

    @Inject(method = "readCustomDataFromNbt", at = @At("TAIL"))
    private void turnBattle$readNbt(class_2487 nbt, CallbackInfo ci) {
        class_1308 self = (class_1308)(Object)this;
        // Without the key, restoreLevel is never called and the mob keeps whatever level it would
        // otherwise have.
        if (nbt.method_10545("turnbattle_level")) {
            MobLevelManager.restoreLevel(self, nbt.method_10550("turnbattle_level"));
        }
    }
}
