/*
 * Draws a centred choice panel each frame and turns left clicks on it into server packets. The
 * render pass recomputes the layout from the screen size and stores which card or toggle is under
 * the cursor. method_25402 then acts on those stored flags, so each click is resolved against the
 * last drawn frame. The toggle only changes local state, which travels as the single boolean of
 * the confirm packet when the Dark Fountain card is clicked. Escape and clicks outside the panel
 * both send the cancel packet and close the screen, while the locked card only plays a sound.
 */
package com.dalraria.turnbattle;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_124;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/**
 * Modal panel with two option cards (Dark Fountain available, Depths Descent locked)
 * and a "Unique Color" toggle. Clicking the Dark Fountain card confirms creation on the
 * server (sends TurnBattleMod.DARK_WORLD_CREATE_CONFIRM); clicking outside the panel
 * sends TurnBattleMod.DARK_FOUNTAIN_CANCEL and closes the screen.
 */
@Environment(EnvType.CLIENT)
public class DarkWorldCreationScreen extends class_437 {

    /**
     * Panel size. With a screen 480 wide, px = (480 - 280) / 2 = 100. Vertically the cards run
     * from py+48 to py+178, the toggle row from py+192 to py+204, and the close hint sits at
     * py+208, all inside the 224-pixel height.
     */
    private static final int PW = 280, PH = 224;
    /**
     * Two 110-wide cards with a 16-pixel gap span 236 pixels centred on the screen middle. For
     * width 480 the left card starts at 240 - 110 - 8 = 122 and the right card at 240 + 8 = 248.
     */
    private static final int CARD_W = 110, CARD_H = 130;
    private static final int CARD_GAP = 16;
    private static final int TOGGLE_SIZE = 12;

    /**
     * Each render pass rewrites these flags and method_25402 reads them, so a click acts on
     * whatever was under the cursor in the last frame. Until the first frame is drawn they stay
     * false.
     */
    private boolean hoverFountain = false, hoverDepths = false, hoverToggle = false, hoverClose = false;
    /**
     * Starts enabled. The server only learns its value from the confirm packet, so toggling on its
     * own sends nothing.
     */
    private boolean uniqueColor = true;

    public DarkWorldCreationScreen() {
        super(class_2561.method_43470(""));
    }

    public boolean method_25421() { return false; }

    /**
     * Returning true lets the Escape branch in method_25404 run, because that branch checks this
     * method first.
     */
    public boolean method_25422() { return true; }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape (GLFW key 256) backs out the same way as a click outside the panel.
        if (keyCode == 256 && method_25422()) {
            // The cancel packet is sent before the screen closes, the same two steps used for a
            // click outside the panel, so both back-out paths notify the server.
            Net121.sendToServer(TurnBattleMod.DARK_FOUNTAIN_CANCEL, PacketByteBufs.empty());
            method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Dims the whole screen behind the panel with a translucent black fill.
        ctx.method_25294(0, 0, field_22789, field_22790, 0xB0000000);

        // The layout is recomputed from the current screen size on every frame. method_25402
        // repeats this same formula for its outside-the-panel test, so the two must stay in step.
        int px = (field_22789 - PW) / 2;
        int py = (field_22790 - PH) / 2;

        // Panel background + border
        ctx.method_25294(px - 2, py - 2, px + PW + 2, py + PH + 2, 0xFF442266);
        ctx.method_25294(px, py, px + PW, py + PH, 0xFF0A0616);

        // Title
        ctx.method_27534(field_22793,
                class_2561.method_43470("The Dark Beckons").method_27695(class_124.field_1076, class_124.field_1067),
                field_22789 / 2, py + 14, 0xFFDDAAFF);
        ctx.method_27534(field_22793,
                class_2561.method_43470("Choose your descent").method_27692(class_124.field_1080),
                field_22789 / 2, py + 28, 0xFF999999);

        // Cards
        int cardsY = py + 48;
        int leftX = field_22789 / 2 - CARD_W - CARD_GAP / 2;
        int rightX = field_22789 / 2 + CARD_GAP / 2;

        // The ranges are half-open. In the example, x = 122 + 110 = 232 already lies in the gap,
        // not on the card.
        hoverFountain = mouseX >= leftX && mouseX < leftX + CARD_W && mouseY >= cardsY && mouseY < cardsY + CARD_H;
        hoverDepths   = mouseX >= rightX && mouseX < rightX + CARD_W && mouseY >= cardsY && mouseY < cardsY + CARD_H;

        // Card 1: Dark Fountain (available)
        int fountainBg = hoverFountain ? 0xFF3A1A55 : 0xFF23133A;
        ctx.method_25294(leftX, cardsY, leftX + CARD_W, cardsY + CARD_H, fountainBg);
        ctx.method_25294(leftX, cardsY, leftX + CARD_W, cardsY + 2, hoverFountain ? 0xFFCC88FF : 0xFF6644AA);
        drawFountainIcon(ctx, leftX + CARD_W / 2, cardsY + 40, hoverFountain);
        ctx.method_27534(field_22793,
                class_2561.method_43470("Dark Fountain").method_27692(class_124.field_1067),
                leftX + CARD_W / 2, cardsY + 74, hoverFountain ? 0xFFEEDDFF : 0xFFCCAAEE);
        drawWrapped(ctx, "A dimension shaped by what lies beneath your feet.",
                leftX + 8, cardsY + 90, CARD_W - 16, 0xFF9988AA);

        // Card 2: Depths Descent (locked)
        ctx.method_25294(rightX, cardsY, rightX + CARD_W, cardsY + CARD_H, 0xFF17151C);
        ctx.method_25294(rightX, cardsY, rightX + CARD_W, cardsY + 2, 0xFF44403F);
        drawDepthsIcon(ctx, rightX + CARD_W / 2, cardsY + 40);
        ctx.method_27534(field_22793,
                class_2561.method_43470("Depths Descent").method_27692(class_124.field_1055),
                rightX + CARD_W / 2, cardsY + 74, 0xFF666666);
        drawWrapped(ctx, "Not yet available.",
                rightX + 8, cardsY + 90, CARD_W - 16, 0xFF555555);

        // Unique Color toggle
        int toggleY = cardsY + CARD_H + 14;
        // The box, a 6-pixel gap and the label are centred as one unit. With a label 60 wide, rowW
        // = 12 + 6 + 60 = 78 and rowX = centre - 39.
        int labelW = field_22793.method_1727("Unique Color");
        int rowW = TOGGLE_SIZE + 6 + labelW;
        int rowX = field_22789 / 2 - rowW / 2;

        // The hit area spans the label as well as the box, so clicking the text also flips the
        // option.
        hoverToggle = mouseX >= rowX && mouseX < rowX + rowW
                && mouseY >= toggleY && mouseY < toggleY + TOGGLE_SIZE;

        int boxColor = uniqueColor
                ? (hoverToggle ? 0xFFCC88FF : 0xFF9955CC)
                : (hoverToggle ? 0xFF554466 : 0xFF3A2E4A);
        ctx.method_25294(rowX, toggleY, rowX + TOGGLE_SIZE, toggleY + TOGGLE_SIZE, 0xFF1A1424);
        ctx.method_25294(rowX + 1, toggleY + 1, rowX + TOGGLE_SIZE - 1, toggleY + TOGGLE_SIZE - 1, boxColor);
        // When enabled, a 6x6 inner square (12 - 3 - 3) is drawn as the check mark.
        if (uniqueColor) {
            ctx.method_25294(rowX + 3, toggleY + 3, rowX + TOGGLE_SIZE - 3, toggleY + TOGGLE_SIZE - 3,
                    0xFFEEDDFF);
        }
        ctx.method_27535(field_22793, class_2561.method_43470("Unique Color")
                        .method_27692(hoverToggle ? class_124.field_1068 : class_124.field_1080),
                rowX + TOGGLE_SIZE + 6, toggleY + 2, 0xFFCCBBDD);

        ctx.method_27534(field_22793,
                class_2561.method_43470("Click outside to close").method_27692(class_124.field_1063),
                field_22789 / 2, py + PH - 16, 0xFF666666);

        // The superclass render runs after the panel, so anything it draws appears on top.
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    // Simple placeholder icons drawn from filled rectangles: a stacked "fountain"
    // shape and a square "depths" glyph.
    private void drawFountainIcon(class_332 ctx, int cx, int cy, boolean hover) {
        int c = hover ? 0xFFDD88FF : 0xFF9955CC;
        // Draws five bars 4 pixels tall on a 5-pixel step, with widths 14, 12, 10, 8 and 6, so the
        // shape spans cy-12 to cy+12 and narrows downward.
        for (int i = 0; i < 5; i++) {
            int w = 14 - i * 2;
            ctx.method_25294(cx - w / 2, cy - 12 + i * 5, cx + w / 2, cy - 12 + i * 5 + 4, c);
        }
    }

    private void drawDepthsIcon(class_332 ctx, int cx, int cy) {
        // A 16-pixel square with a darker 10-pixel square inset, leaving a 3-pixel frame.
        ctx.method_25294(cx - 8, cy - 8, cx + 8, cy + 8, 0xFF333333);
        ctx.method_25294(cx - 5, cy - 5, cx + 5, cy + 5, 0xFF1A1A1A);
    }

    private void drawWrapped(class_332 ctx, String text, int x, int y, int maxWidth, int color) {
        // The font wraps the text to maxWidth, and each following line is placed the font height
        // plus one pixel lower.
        List<class_5481> lines = field_22793.method_1728(
                class_2561.method_43470(text), maxWidth);
        int ly = y;
        for (class_5481 line : lines) {
            ctx.method_35720(field_22793, line, x, ly, color);
            ly += field_22793.field_2000 + 1;
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the primary button is handled here; any other button goes straight to the
        // superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button);

        // The toggle row starts 14 pixels below the cards and the cards are separated by the gap,
        // so at most one hover flag can be true and the order of these checks never changes the
        // outcome.
        if (hoverToggle) {
            uniqueColor = !uniqueColor;
            TurnBattleSounds.playSelect();
            return true;
        }

        if (hoverFountain) {
            TurnBattleSounds.playSelect();
            class_2540 buf = PacketByteBufs.create();
            buf.method_52964(uniqueColor);
            Net121.sendToServer(TurnBattleMod.DARK_WORLD_CREATE_CONFIRM, buf);
            // Confirming closes the screen without sending DARK_FOUNTAIN_CANCEL.
            method_25419();
            return true;
        }

        if (hoverDepths) {
            // Not available yet - a soft buzz instead of the select click.
            TurnBattleSounds.playClient(TurnBattleSounds.DAMAGE, 0.6f, 1.0f);
            return true;
        }

        // Click outside the panel = back out (cancel). Click inside but not on
        // a card/toggle is passed on without closing.
        int px = (field_22789 - PW) / 2;
        int py = (field_22790 - PH) / 2;
        // These bounds are inclusive, unlike the hover tests. A click on the 2-pixel border just
        // outside px..px+PW still counts as outside.
        boolean insidePanel = mouseX >= px && mouseX <= px + PW && mouseY >= py && mouseY <= py + PH;
        if (!insidePanel) {
            Net121.sendToServer(TurnBattleMod.DARK_FOUNTAIN_CANCEL, PacketByteBufs.empty());
            method_25419();
            return true;
        }

        // A click inside the panel that hits nothing is handed to the superclass and leaves the
        // screen open.
        return super.method_25402(mouseX, mouseY, button);
    }
}
