/*
 * Client-side screen that draws two fixed-size cards side by side and turns a left click on either
 * card into a one-boolean packet for the server. The render pass and the click handler each work
 * out the same card rectangles from the current screen size, so hover highlighting and hit testing
 * match only while both layout blocks stay identical. A click inside a card calls choose, which
 * sends true for the rogue-lite card and false for the normal card, then closes the screen; the
 * click handler then plays a select sound. The two overrides that return false keep the player
 * from dismissing the screen without choosing.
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
 * World type selection screen.
 * Two large side-by-side cards — click one to lock in your choice.
 */
@Environment(EnvType.CLIENT)
public class WorldTypeSelectScreen extends class_437 {

    /**
     * Card size in GUI pixels, used by drawing, by both layout blocks and by isOver, so changing
     * it moves the drawn cards and the clickable areas together.
     */
    private static final int CARD_W  = 200;
    private static final int CARD_H  = 200;
    private static final int GAP     = 20;
    private static final int TEXT_PAD = 10;

    /**
     * Descriptions are wrapped when drawn and stacked downward with no height check, so their
     * length decides how close the text comes to the select prompt near the card bottom.
     */
    private static final String NORMAL_DESC   = "A standard RPG experience. Build a base, pick a class, fill out your skill tree, fight bosses, and craft unique builds.";
    private static final String ROGUE_DESC    = "Run-based mode (with co-op) where you're tasked with leveling up as high as possible while enemies get stronger every minute. Unlock permanent upgrades, and with every level-up, draw three cards and pick one to unlock stat boosts and skills from all classes.";

    public WorldTypeSelectScreen() {
        super(class_2561.method_43470("Choose World Type"));
    }

    // No ESC — you must make a choice
    @Override public boolean method_25422()   { return false; }
    @Override public boolean method_25421()        { return false; }

    /**
     * The empty body means nothing is drawn in the background step.
     */
    @Override
    public void method_25420(class_332 ctx, int mx, int my, float delta) {
        // No super call
    }

    /**
     * Vertical positions are offsets from the screen center; with height 480 the title sits at
     * 110, the subtitle at 124 and the cards span 140 to 340.
     */
    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // ── Title ─────────────────────────────────────────────────────────────
        ctx.method_27534(field_22793,
            class_2561.method_43470("✦  Choose Your World Type  ✦")
                .method_27692(class_124.field_1065),
            field_22789 / 2, field_22790 / 2 - 130, 0xFFFFFF);

        ctx.method_27534(field_22793,
            class_2561.method_43470("This choice is permanent for this world.")
                .method_27692(class_124.field_1080),
            field_22789 / 2, field_22790 / 2 - 116, 0xFFFFFF);

        // ── Layout ────────────────────────────────────────────────────────────
        int totalW  = CARD_W * 2 + GAP;
        // Example with width 640: totalW is 420, normalX is 320 - 210 = 110 and rogueX is 110 +
        // 200 + 20 = 330, so the pair spans 110 to 530.
        int cardY   = field_22790 / 2 - 100;
        int normalX = field_22789  / 2 - totalW / 2;
        int rogueX  = normalX + CARD_W + GAP;

        boolean hovN = isOver(mx, my, normalX, cardY, CARD_W, CARD_H);
        boolean hovR = isOver(mx, my, rogueX,  cardY, CARD_W, CARD_H);

        // Arguments after the hover flag are border, accent-bar and background ARGB colors, the
        // title, which is only spaces but still reserves a line, the tag text, the tag text and
        // fill colors, and the description.
        drawCard(ctx, normalX, cardY, hovN,
            0xFF2244AA, 0x880055CC, 0xEE050E22,
            "  ", "NORMAL",
            0xFF5599FF, 0xFF224488,
            NORMAL_DESC);

        drawCard(ctx, rogueX,  cardY, hovR,
            0xFFAA4400, 0x88CC5500, 0xEE1A0800,
            "  ", "ROGUE-LITE",
            0xFFFF7733, 0xFF883300,
            ROGUE_DESC);

        // The inherited rendering runs last, so anything it draws lands over the cards.
        super.method_25394(ctx, mx, my, delta);
    }

    /**
     * Layers are painted back to front, and cy is a downward cursor shared by the title, tag,
     * divider and description.
     */
    private void drawCard(class_332 ctx, int x, int y, boolean hov,
                          int borderCol, int accentCol, int bgCol,
                          String title, String tag, int tagColor, int tagBg,
                          String desc) {

        // Hover glow + border
        if (hov) {
            // When hovered, this rect plus the next one leave a 2-pixel border instead of 1 once
            // the background covers the middle.
            ctx.method_25294(x-2, y-2, x+CARD_W+2, y+CARD_H+2, borderCol);
        }
        ctx.method_25294(x-1, y-1, x+CARD_W+1, y+CARD_H+1, borderCol);

        // Background
        ctx.method_25294(x, y, x+CARD_W, y+CARD_H, bgCol);

        // Top accent bar
        ctx.method_25294(x, y, x+CARD_W, y+3, accentCol);

        // Starts 9 pixels below the top, just under the 3-pixel accent bar.
        int cy = y + TEXT_PAD - 1;

        // Icon + title
        ctx.method_27534(field_22793,
            class_2561.method_43470(title).method_27692(class_124.field_1068),
            x + CARD_W/2, cy, 0xFFFFFF);
        cy += field_22793.field_2000 + 4;

        // Tag (small pill)
        int tagW = field_22793.method_1727(tag) + 8;
        // Text width plus 8 gives 4 pixels of padding on each side; a 40-pixel tag makes tagW 48
        // and tagX = x + 76.
        int tagX = x + (CARD_W - tagW) / 2;
        ctx.method_25294(tagX-1, cy-1, tagX+tagW+1, cy+11, borderCol);
        ctx.method_25294(tagX,   cy,   tagX+tagW,   cy+10, tagBg);
        ctx.method_27534(field_22793,
            class_2561.method_43470(tag), x + CARD_W/2, cy+1, tagColor);
        // 16 covers the 10-pixel pill plus 6 pixels of spacing.
        cy += 16;

        // Divider
        ctx.method_25294(x+8, cy, x+CARD_W-8, cy+1, borderCol);
        cy += 6;

        // Description text (wrapped)
        int wrapWidth = CARD_W - 20;
        // Wrapping at 180 pixels leaves 10 pixels on each side once each line is centered.
        List<class_5481> lines = field_22793.method_1728(
            class_2561.method_43470(desc), wrapWidth);
        for (class_5481 line : lines) {
            ctx.method_35719(field_22793, line, x+CARD_W/2, cy, 0xFFAAAAAA);
            cy += field_22793.field_2000 + 1;
        }

        // "Click to select" prompt at bottom, highlighted when hovered
        ctx.method_27534(field_22793,
            class_2561.method_43470(hov ? "▶  Click to select  ◀" : "Click to select")
                .method_27692(hov ? class_124.field_1068 : class_124.field_1063),
            x+CARD_W/2, y+CARD_H-12, 0xFFFFFF);
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        // Only left clicks are handled here; other buttons go to the inherited handler.
        if (button != 0) return super.method_25402(mx, my, button);

        // Must match the layout in the render method, or clicks would miss the drawn cards.
        int totalW  = CARD_W * 2 + GAP;
        int cardY   = field_22790 / 2 - 100;
        int normalX = field_22789  / 2 - totalW / 2;
        int rogueX  = normalX + CARD_W + GAP;

        // Bounds are inclusive, but the 20-pixel gap keeps the two tests from both matching.
        if (isOver(mx, my, normalX, cardY, CARD_W, CARD_H)) {
            choose(false);
            TurnBattleSounds.playSelect();
            return true;
        }
        if (isOver(mx, my, rogueX, cardY, CARD_W, CARD_H)) {
            choose(true);
            TurnBattleSounds.playSelect();
            return true;
        }
        return super.method_25402(mx, my, button);
    }

    /**
     * The packet carries a single boolean: true for rogue-lite, false for normal.
     */
    private void choose(boolean roguelite) {
        class_2540 buf =
            PacketByteBufs.create();
        buf.method_52964(roguelite);
        Net121.sendToServer(TurnBattleMod.WORLD_TYPE_CHOSEN, buf);
        // Close immediately — don't wait for server confirmation
        if (field_22787 != null) field_22787.method_1507(null);
    }

    /**
     * Inclusive on both edges, so x = 110 and w = 200 accepts mx from 110 through 310.
     */
    private static boolean isOver(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }
}
