/*
 * Replaces a server player's name and display name with the stored vesselName once vanilla has
 * computed its value. Both hooks look up the player's progress by UUID, and anything other than a
 * non-empty vesselName leaves vanilla's result.
 */
package com.dalraria.turnbattle.mixin;

import com.dalraria.turnbattle.BattleData;

import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces server player names (getName and getDisplayName) with their
 * Vessel Name when one is set.
 */
@Mixin(class_1297.class)
public abstract class EntityNameMixin {

    /**
     * Injecting at RETURN lets vanilla build its text first, then overrides the result.
     */
    @Inject(method = "getName()Lnet/minecraft/text/Text;",
            at = @At("RETURN"), cancellable = true)
    private void turnBattle$getName(CallbackInfoReturnable<class_2561> cir) {
        // Entities other than server players are left unchanged.
        if (!((Object)this instanceof class_3222 player)) return;
        MinecraftServer server = player.method_5682();
        if (server == null) return;
        BattleData.PlayerProgress prog =
            BattleData.get(server).players().get(player.method_5667());
        // A missing progress entry, a null name or an empty name keeps the vanilla name.
        if (prog != null && prog.vesselName != null && !prog.vesselName.isEmpty())
            cir.setReturnValue(class_2561.method_43470(prog.vesselName));
    }

    /**
     * Same logic as getName; both hooks must change together to stay consistent.
     */
    @Inject(method = "getDisplayName()Lnet/minecraft/text/Text;",
            at = @At("RETURN"), cancellable = true)
    private void turnBattle$getDisplayName(CallbackInfoReturnable<class_2561> cir) {
        if (!((Object)this instanceof class_3222 player)) return;
        MinecraftServer server = player.method_5682();
        if (server == null) return;
        BattleData.PlayerProgress prog =
            BattleData.get(server).players().get(player.method_5667());
        if (prog != null && prog.vesselName != null && !prog.vesselName.isEmpty())
            cir.setReturnValue(class_2561.method_43470(prog.vesselName));
    }
}
