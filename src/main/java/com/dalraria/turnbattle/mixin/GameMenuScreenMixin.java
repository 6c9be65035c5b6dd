/*
 * Adds a "Leave Dark World" button to the top of the pause menu, only while the client's current
 * world id starts with turnbattle:dark_world_. Clicking it sends an empty DARK_WORLD_LEAVE packet
 * to the server and closes the menu at once.
 */
package com.dalraria.turnbattle.mixin;

import com.dalraria.turnbattle.Net121;
import com.dalraria.turnbattle.TurnBattleMod;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_433.class)
public abstract class GameMenuScreenMixin extends class_437 {

    protected GameMenuScreenMixin(class_2561 title) {
        super(title);
    }

    /**
     * Runs at TAIL, after vanilla has added its own buttons.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void darkWorld$addLeaveButton(CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        // Without a loaded world there is no dimension to check.
        if (client.field_1687 == null) return;

        // Only show the button if we're actually in a dark world dimension
        String dimId = client.field_1687.method_27983().method_29177().toString();
        if (!dimId.startsWith("turnbattle:dark_world_")) return;

        int btnW = 140;
        int btnH = 20;
        // Centered horizontally: width 400 gives (400 - 140) / 2 = 130, fixed 10 pixels from the
        // top.
        int btnX = (this.field_22789 - btnW) / 2;
        int btnY = 10;

        this.method_37063(
            class_4185.method_46430(
                    class_2561.method_43470("Leave Dark World").method_27692(class_124.field_1076),
                    b -> {
                        // Empty payload; the packet itself is the request.
                        Net121.sendToServer(TurnBattleMod.DARK_WORLD_LEAVE, PacketByteBufs.empty());
                        // Close the pause menu immediately
                        client.method_1507(null);
                    })
                .method_46434(btnX, btnY, btnW, btnH)
                .method_46431()
        );
    }
}
