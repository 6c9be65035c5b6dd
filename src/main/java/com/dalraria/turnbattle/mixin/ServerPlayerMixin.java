package com.dalraria.turnbattle.mixin;

import com.dalraria.turnbattle.BattleManager;
import com.dalraria.turnbattle.WallClimbManager;

import net.minecraft.class_2828;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3244.class)
public abstract class ServerPlayerMixin {

    @Shadow public class_3222 field_14140;

    /**
     * While the player is in an active battle OR actively wall-climbing, ignore
     * incoming movement packets.
     *  - Battle: client can't walk away.
     *  - Climb: server owns position. We still accept look rotation (yaw/pitch)
     *    so the camera follows the mouse.
     */
    @Inject(method = "onPlayerMove", at = @At("HEAD"), cancellable = true)
    private void freezeDuringBattleOrClimb(class_2828 packet, CallbackInfo ci) {
        // Packets can arrive before the player reference is set; they are processed normally in
        // that case.
        if (field_14140 == null) return;
        // A battle takes precedence over climbing: the whole packet, rotation included, is
        // dropped.
        if (BattleManager.isInBattle(field_14140.method_5667())) {
            ci.cancel();
            return;
        }
        if (WallClimbManager.isClimbing(field_14140.method_5667())) {
            // Keep look rotation, drop position.
            field_14140.method_36456(packet.method_12271(field_14140.method_36454()));
            field_14140.method_36457(packet.method_12270(field_14140.method_36455()));
            ci.cancel();
        }
    }
}
