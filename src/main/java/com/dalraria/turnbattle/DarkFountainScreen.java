/*
 * Client menu that draws a centred, fixed-size panel showing a starting floor derived from
 * sealCount and the seal count itself, and turns left clicks on its three buttons into packets
 * sent through Net121. Rendering and click handling each rebuild the same button rectangles from
 * the screen size, so layout changes must be made in both method_25394 and method_25402. The reset
 * button is a two-step toggle held in resetConfirming. A left click that misses every button
 * clears it, and so does updateSealCount. Escape goes through method_25419, which sends the cancel
 * packet before closing.
 */
package com.dalraria.turnbattle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * DarkFountainScreen
 * ──────────────────
 * The Dark Fountain menu. Shows the starting floor and the number of sealed
 * fountains, with CONFIRM / CLOSE buttons and a two-click RESET DIFFICULTY button.
 *
 *   CONFIRM   Sends DARK_FOUNTAIN_CONFIRM and closes the menu.
 *   CLOSE     Sends DARK_FOUNTAIN_CANCEL and closes the menu.
 *   RESET     Sends DARK_FOUNTAIN_RESET on the second click.
 */
@Environment(EnvType.CLIENT)
public class DarkFountainScreen extends class_437 {

    // ── Layout ───────────────────────────────────────────────────────────────
    private static final int PW      = 280;
    /**
     * The button row sits PAD above the panel bottom, and the reset button sits one button height
     * plus 4 pixels above that row, so changing PH moves both.
     */
    private static final int PH      = 148;   // taller than the seal screen
    private static final int PAD     = 10;
    private static final int BTN_W   = 58;
    private static final int BTN_H   = 13;
    private static final int BTN_GAP = 8;

    // ── Reset difficulty button ───────────────────────────────────────────────
    // Small wide button above CONFIRM/CLOSE. Two-click safety.
    private static final int RESET_W = 100;

    // ── Data from server ─────────────────────────────────────────────────────
    private final int   avgLevel;
    private final float diffMult;
    private final String oreType;

    // ── Reset confirmation state ──────────────────────────────────────────────
    private boolean resetConfirming = false; // true after first click; the second click executes
    /**
     * Not final, because updateSealCount replaces it while the screen stays open; the next frame's
     * floor and counter text follow the new value.
     */
    private int     sealCount;               // drives floor number display

    // ── Hover state ───────────────────────────────────────────────────────────
    private boolean hoverConfirm = false;
    /**
     * Hover flags are recomputed on every render and used only to choose drawing styles; clicks
     * retest coordinates themselves.
     */
    private boolean hoverClose   = false;
    private boolean hoverReset   = false;

    public DarkFountainScreen(int avgLevel, float diffMult, String oreType, int sealCount) {
        super(class_2561.method_43470(""));
        this.avgLevel  = avgLevel;
        this.diffMult  = diffMult;
        this.oreType   = oreType;
        this.sealCount = sealCount;
    }

    /**
     * Updates the shown seal count and clears the reset confirmation state
     * without reconstructing the screen.
     */
    public void updateSealCount(int newCount) {
        this.sealCount = newCount;
        // Dropping a pending first reset click means a confirmation armed before the count changed
        // cannot be completed by a single later click.
        this.resetConfirming = false;
    }

    // ── Open / close ─────────────────────────────────────────────────────────

    @Override
    public boolean method_25421()     { return false; }
    @Override
    public boolean method_25422() { return true; }

    @Override
    public void method_25419() {
        // Closing the screen also backs out on the server.
        Net121.sendToServer(TurnBattleMod.DARK_FOUNTAIN_CANCEL, PacketByteBufs.empty());
        // The cancel packet is sent before the superclass close, so any path that ends up here
        // tells the server to back out.
        super.method_25419();
    }

    // ── Rendering ────────────────────────────────────────────────────────────

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // Dim overlay.
        ctx.method_25296(0, 0, field_22789, field_22790, 0xB0000000, 0xC0000000);

        // Centres the panel: on a 400-wide screen px = 200 - 140 = 60.
        int px = field_22789  / 2 - PW / 2;
        int py = field_22790 / 2 - PH / 2;

        // Panel border + background.
        ctx.method_25294(px - 1, py - 1, px + PW + 1, py + PH + 1, 0xFFFFFFFF);
        ctx.method_25294(px,     py,     px + PW,      py + PH,     0xFF000000);

        // Title bar.
        int titleH = 14;
        ctx.method_25294(px, py, px + PW, py + titleH, 0xFF0D0D0D);
        ctx.method_25294(px, py + titleH - 1, px + PW, py + titleH, 0xFF888888);
        ctx.method_27535(field_22793,
                class_2561.method_43470("DARK FOUNTAIN").method_27692(class_124.field_1068),
                px + PAD, py + 3, 0xFFFFFFFF);

        // Preview header
        int ty = py + titleH + PAD;
        ctx.method_27535(field_22793,
                class_2561.method_43470("Would you like to create a Dark Fountain here?"),
                px + PAD, ty, 0xFFCCCCCC);
        // Moves down by one font line height plus 8 pixels of spacing before the floor line.
        ty += field_22793.field_2000 + 8;

        // Starting floor = (sealCount * 4) + 1.
        int startFloor = 1 + sealCount * 4;
        ctx.method_27535(field_22793,
                class_2561.method_43470("▸ ").method_27692(class_124.field_1064)
                        .method_10852(class_2561.method_43470("Starting floor: ").method_27692(class_124.field_1080))
                        .method_10852(class_2561.method_43470("Floor " + startFloor).method_27692(class_124.field_1054)),
                px + PAD, ty, 0xFFFFFFFF);
        // Only 4 pixels of extra spacing here, tighter than the gap under the header.
        ty += field_22793.field_2000 + 4;

        // Seal counter — below Starting floor so the player understands current state.
        ctx.method_27535(field_22793,
                class_2561.method_43470("▸ ").method_27692(class_124.field_1064)
                        .method_10852(class_2561.method_43470("Fountains sealed: ").method_27692(class_124.field_1080))
                        .method_10852(class_2561.method_43470(String.valueOf(sealCount)).method_27692(class_124.field_1054)),
                px + PAD, ty, 0xFFFFFFFF);

        // Buttons: CONFIRM | CLOSE
        int totalBtnW = BTN_W * 2 + BTN_GAP;
        // With py = 50 the row top is 50 + 148 - 13 - 10 = 175.
        int btnY      = py + PH - BTN_H - PAD;
        // totalBtnW is 58 * 2 + 8 = 124, so the row starts 62 pixels left of the panel centre.
        int btnRowX   = px + PW / 2 - totalBtnW / 2;

        int confirmX = btnRowX;
        int closeX   = btnRowX + BTN_W + BTN_GAP;

        hoverConfirm = isOver(mx, my, confirmX, btnY, BTN_W, BTN_H);
        hoverClose   = isOver(mx, my, closeX,   btnY, BTN_W, BTN_H);

        drawButton(ctx, confirmX, btnY, BTN_W, BTN_H, "CONFIRM", hoverConfirm,
                0xFF001100, 0xFF44FF44);
        drawButton(ctx, closeX, btnY, BTN_W, BTN_H, "CLOSE", hoverClose,
                0xFF110000, 0xFFFF4444);

        // RESET button — drawn above the main row.
        int resetX = px + PW - RESET_W - PAD;
        // Placed one button height plus a 4-pixel gap above the CONFIRM/CLOSE row.
        int resetY = btnY - BTN_H - 4;
        hoverReset = isOver(mx, my, resetX, resetY, RESET_W, BTN_H);
        // The label and both colours switch together on resetConfirming, so the armed state is
        // visible on the next frame after the first click.
        String resetLabel = resetConfirming ? "SURE? CLICK AGAIN" : "RESET DIFFICULTY";
        int resetBg       = resetConfirming ? 0xFF220000 : 0xFF111111;
        int resetTxt      = resetConfirming ? 0xFFFF6666 : 0xFF666666;
        drawButton(ctx, resetX, resetY, RESET_W, BTN_H, resetLabel, hoverReset, resetBg, resetTxt);

        super.method_25394(ctx, mx, my, delta);
    }

    private void drawButton(class_332 ctx, int x, int y, int w, int h,
                             String label, boolean hovered, int bgColor, int textColor) {
        // The border rectangle is 1 pixel larger on each side, and the background drawn next
        // covers its interior, leaving a 1-pixel frame that is white when hovered and grey
        // otherwise.
        int border = hovered ? 0xFFFFFFFF : 0xFF555555;
        ctx.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, border);
        ctx.method_25294(x, y, x + w, y + h, bgColor);
        // Text is centred horizontally at x + w/2 and vertically by subtracting half the font
        // height from the middle of the button.
        ctx.method_27534(field_22793,
                class_2561.method_43470(label).method_27692(hovered ? class_124.field_1068 : class_124.field_1080),
                x + w / 2, y + h / 2 - field_22793.field_2000 / 2, textColor);
    }

    // ── Interaction ───────────────────────────────────────────────────────────

    @Override
    public boolean method_25402(double mx, double my, int button) {
        // Any button other than left goes straight to the superclass and does not clear a pending
        // reset confirmation.
        if (button != 0) return super.method_25402(mx, my, button);

        // Same geometry as in method_25394; if the two copies drift apart, clicks land where the
        // buttons are not drawn.
        int px       = field_22789  / 2 - PW / 2;
        int py       = field_22790 / 2 - PH / 2;

        int totalBtnW = BTN_W * 2 + BTN_GAP;
        int btnY     = py + PH - BTN_H - PAD;
        int btnRowX  = px + PW / 2 - totalBtnW / 2;
        int confirmX = btnRowX;
        int closeX   = btnRowX + BTN_W + BTN_GAP;
        int resetX   = px + PW - RESET_W - PAD;
        int resetY   = btnY - BTN_H - 4;

        // Mouse coordinates are truncated to int before the inclusive bounds test.
        if (isOver((int)mx, (int)my, confirmX, btnY, BTN_W, BTN_H)) {
            // CONFIRM — tell the server and close this menu locally.
            Net121.sendToServer(TurnBattleMod.DARK_FOUNTAIN_CONFIRM, PacketByteBufs.empty());
            // The client reference is null-checked before method_1507(null) is called on it.
            if (field_22787 != null) field_22787.method_1507(null);
            TurnBattleSounds.playSelect();
            return true;
        }

        // CLOSE does the same as CONFIRM but sends the cancel packet.
        if (isOver((int)mx, (int)my, closeX, btnY, BTN_W, BTN_H)) {
            Net121.sendToServer(TurnBattleMod.DARK_FOUNTAIN_CANCEL, PacketByteBufs.empty());
            if (field_22787 != null) field_22787.method_1507(null);
            TurnBattleSounds.playSelect();
            return true;
        }

        // RESET — two-click safety.
        if (isOver((int)mx, (int)my, resetX, resetY, RESET_W, BTN_H)) {
            // The first click only arms the toggle; the reset packet is sent only when the button
            // is clicked while already armed.
            if (!resetConfirming) {
                // First click: ask for confirmation, highlight button.
                resetConfirming = true;
            } else {
                // Second click: fire the packet; the screen stays open and the label reverts.
                resetConfirming = false;
                Net121.sendToServer(TurnBattleMod.DARK_FOUNTAIN_RESET, PacketByteBufs.empty());
            }
            // The sound plays on both reset clicks, not just the one that sends.
            TurnBattleSounds.playSelect();
            return true;
        }

        // Click outside buttons clears the reset-confirming state.
        resetConfirming = false;
        return super.method_25402(mx, my, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Key code 256 is the GLFW Escape key; it is routed through method_25419 so that Escape
        // also sends the cancel packet.
        if (keyCode == 256) { method_25419(); return true; }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static boolean isOver(int mx, int my, int x, int y, int w, int h) {
        // Both edges are inclusive, so a 58-wide button accepts 59 x values.
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }

    private static String oreDisplayName(String t) {
        // Maps the known ore keys to display text and passes any other string through unchanged.
        return switch (t) {
            case "coal"          -> "Coal";
            case "iron"          -> "Iron";
            case "gold"          -> "Gold";
            case "diamond"       -> "Diamond";
            case "ancient_debris" -> "Ancient Debris";
            default              -> t;
        };
    }

    private static class_124 oreColor(String t) {
        return switch (t) {
            case "coal"          -> class_124.field_1063;
            case "iron"          -> class_124.field_1068;
            case "gold"          -> class_124.field_1065;
            case "diamond"       -> class_124.field_1075;
            case "ancient_debris" -> class_124.field_1076;
            // Unknown keys fall back to field_1080, the same format used for the grey labels.
            default              -> class_124.field_1080;
        };
    }
}
