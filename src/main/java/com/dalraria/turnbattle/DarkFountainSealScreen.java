/*
 * Client confirmation dialog that draws a centred panel with a title, a wrapped warning and two
 * buttons, recording on each render which button the mouse is over. A left click acts on those
 * recorded flags. Seal plays a sound, sends DARK_FOUNTAIN_SEAL_CONFIRM through Net121 and closes
 * the screen. Cancel closes without sending anything.
 */
package com.dalraria.turnbattle;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/**
 * DarkFountainSealScreen
 * ──────────────────────
 * Client-side confirmation screen for sealing a Dark Fountain.
 *
 * Layout intentionally simple: warning text + two buttons (Seal / Cancel).
 * No scrolling, no input other than the buttons and ESC.
 */
@Environment(EnvType.CLIENT)
public class DarkFountainSealScreen extends class_437 {

    private static final int PW = 260;   // panel width
    private static final int PH = 130;   // panel height

    // Button state — tracked here for drawn colour, logic lives in mouseClicked
    private boolean hoverSeal  = false;
    /**
     * Clicks read these flags as set by the most recent render rather than testing the click
     * position, so they lag the mouse by up to one frame.
     */
    private boolean hoverClose = false;

    public DarkFountainSealScreen() {
        super(class_2561.method_43470(""));
    }

    // ── Open / close ─────────────────────────────────────────────────────────

    @Override
    public boolean method_25421()     { return false; }
    @Override
    public boolean method_25422() { return true;  }

    // ── Rendering ────────────────────────────────────────────────────────────

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Dim the world behind the panel
        ctx.method_25294(0, 0, field_22789, field_22790, 0x90000000);

        // Centres the panel; with a 400-wide screen px = (400 - 260) / 2 = 70.
        int px = (field_22789  - PW) / 2;
        int py = (field_22790 - PH) / 2;

        // Outer border + background
        ctx.method_25294(px - 2, py - 2, px + PW + 2, py + PH + 2, 0xFF883433);
        ctx.method_25294(px,     py,     px + PW,      py + PH,     0xFF120808);

        // Title
        ctx.method_27534(field_22793,
                class_2561.method_43470("Seal this Fountain?").method_27695(new class_124[]{class_124.field_1061, class_124.field_1067}),
                field_22789 / 2,
                py + 14,
                0xFFFF7777);

        // Warning lines — wrapped manually to stay inside the panel
        int wrapW = PW - 24;
        // Splits the warning into lines no wider than wrapW = 236 pixels, leaving 12 pixels of
        // margin on each side.
        List<class_5481> lines = field_22793.method_1728(
                class_2561.method_43470("WARNING: The dimension will be deleted forever (a long time.)"),
                wrapW);
        // The first line starts 34 pixels below the panel top, and each later line is one font
        // height plus 2 pixels lower.
        int ly = py + 34;
        for (var line : lines) {
            ctx.method_35719(field_22793, line, field_22789 / 2, ly, 0xFFDDAAAA);
            ly += field_22793.field_2000 + 2;
        }

        // Buttons
        int btnW  = 90;
        int btnH  = 18;
        // Two 90-wide buttons sit either side of the screen's centre line with 6 pixels on each
        // side, a 12-pixel gap in total.
        int sealX = field_22789  / 2 - btnW - 6;
        // The button top is 32 pixels above the panel bottom; with a height of 18 that leaves 14
        // pixels below.
        int btnY  = py + PH - 32;
        int clsX  = field_22789  / 2 + 6;

        // The right and bottom edges are exclusive here, so each button spans exactly 90 × 18
        // pixels.
        hoverSeal  = mouseX >= sealX && mouseX < sealX + btnW && mouseY >= btnY && mouseY < btnY + btnH;
        hoverClose = mouseX >= clsX  && mouseX < clsX  + btnW && mouseY >= btnY && mouseY < btnY + btnH;

        // Seal button
        ctx.method_25294(sealX, btnY, sealX + btnW, btnY + btnH, hoverSeal ? 0xFFAA3333 : 0xFF5A1F1F);
        ctx.method_27534(field_22793,
                class_2561.method_43470("Seal").method_27692(class_124.field_1067),
                sealX + btnW / 2, btnY + 5, 0xFFFFDDDD);

        // Cancel button
        ctx.method_25294(clsX, btnY, clsX + btnW, btnY + btnH, hoverClose ? 0xFF3A3A3A : 0xFF232323);
        ctx.method_27534(field_22793,
                class_2561.method_43470("Cancel"),
                clsX + btnW / 2, btnY + 5, 0xFFCCCCCC);

        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    // ── Input ────────────────────────────────────────────────────────────────

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Non-left buttons go to the superclass without acting on either hover flag.
        if (button != 0) return super.method_25402(mouseX, mouseY, button);

        if (hoverSeal) {
            TurnBattleSounds.playSelect();
            // Tell the server the seal was confirmed
            Net121.sendToServer(TurnBattleMod.DARK_FOUNTAIN_SEAL_CONFIRM,
                    PacketByteBufs.empty());
            method_25419();
            return true;
        }
        if (hoverClose) {
            // Cancel only closes the screen; no packet is sent.
            method_25419();
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }
}
