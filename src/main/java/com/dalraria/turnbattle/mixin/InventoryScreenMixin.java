/*
 * Draws four framed boxes down one column of a 176 by 166 panel after the injected screen renders,
 * covering what was drawn there.
 */
package com.dalraria.turnbattle.mixin;

import net.minecraft.class_332;
import net.minecraft.class_490;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Paints plain boxes over the vanilla armour slot column after rendering.
 */
@Mixin(class_490.class)
public class InventoryScreenMixin {

    /**
     * TAIL runs after the original render body, so these boxes paint over its output.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void hideArmorSlots(class_332 ctx, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        class_490 self = (class_490) (Object) this;
        // Centres a 176-wide panel against field_22789; for example 480 gives (480 - 176) / 2 =
        // 152.
        int bgX = (self.field_22789  - 176) / 2;
        int bgY = (self.field_22790 - 166) / 2;

        int slotSize = 18;
        int[] slotY  = { bgY + 8, bgY + 26, bgY + 44, bgY + 62 };
        int slotX    = bgX + 8;

        for (int sy : slotY) {
            // The first call covers 20 by 20 pixels, one pixel outside the 18-pixel cell, and the
            // next two recolour its top and bottom one-pixel rows, so they must follow it.
            ctx.method_25294(slotX - 1, sy - 1, slotX + slotSize + 1, sy + slotSize + 1, 0xFF1A1A2E);
            ctx.method_25294(slotX - 1, sy - 1, slotX + slotSize + 1, sy,                0xFF2A2A40);
            ctx.method_25294(slotX - 1, sy + slotSize, slotX + slotSize + 1, sy + slotSize + 1, 0xFF2A2A40);
        }
    }
}
