/*
 * Lets the player pick a class from every PlayerClass except ORI, drawn as a grid of cards two
 * columns wide. Setup computes the card geometry into fields and adds one button per card. The
 * draw pass reuses those fields, so the drawn cards and the buttons line up. A button sends the
 * card's position in the filtered list to the server as an int and closes the screen. Accent
 * colours and skill previews are looked up by that same position.
 */
package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_124;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class ClassSelectScreen extends class_437 {

    /**
     * Rewritten each frame to the index of the card under the pointer, or -1.
     */
    private int hovered = -1;

    /** All classes except ORI, in display order. */
    private static final PlayerClass[] CLASSES = Arrays.stream(PlayerClass.values())
            .filter(c -> c != PlayerClass.ORI)
            .toArray(PlayerClass[]::new);

    /** Skill preview labels per class. */
    private static final String[][] PREVIEWS = {
        { "PSI Fire α", "PSI Freeze α", "PSI Thunder α", "PSI Shield α",
          "Brainshock", "PSI Starstorm Ω" },
        { "Heal Prayer", "Rude Buster", "Ice Shock", "Snowgrave",
          "Pacify", "Gigaflare" },
        { "Act: Check", "Act: Flirt", "Act: Threaten",
          "Act: Talk", "Act: Entreat", "Act: Invoke" },
        { "Struggle (no soul)", "Strike / Mend / Pulse", "Surge / Bind / Channel",
          "Apex (lvl 21+)", "", "" }
    };

    /** Accent colour per card (PSI_USER, LIGHTNER, HUMAN_MAGE, SOUL_MAGE). */
    private static final int[] CLASS_COLORS = {
        0xFF4488FF, 0xFFFF8844, 0xFF88FF44, 0xFFDD44FF
    };

    /**
     * Column count drives placement: row = i / COLS, so further classes would continue in more
     * rows below.
     */
    private static final int COLS = 2, ROWS = 2;
    /**
     * Filled during setup and read by the draw pass, so setup must run before the first draw.
     */
    private int cardW, cardH, gapX, gapY, gridStartX, gridStartY;

    public ClassSelectScreen() {
        super(class_2561.method_43470("Choose Your Class"));
    }

    @Override public boolean method_25422() { return false; }

    @Override
    protected void method_25426() {
        // Example: width 427 gives (427 - 48) / 2 = 189, capped to 180, then gridStartX = (427 -
        // 374) / 2 = 26. Width 300 gives cardW 126 and gridStartX 17.
        cardW      = Math.min(180, (this.field_22789 - 48) / COLS);
        cardH      = 105;
        gapX       = 14;
        gapY       = 12;
        gridStartX = (this.field_22789 - (COLS * cardW + (COLS - 1) * gapX)) / 2;
        gridStartY = 48;

        for (int i = 0; i < CLASSES.length; i++) {
            // A per-iteration copy, so each button's lambda keeps its own index.
            int idx  = i;
            int col  = i % COLS;
            int row  = i / COLS;
            int cx   = gridStartX + col * (cardW + gapX);
            int cy   = gridStartY + row * (cardH + gapY);
            int bw   = cardW - 16;
            int bh   = 18;
            // Each button sits inside its card's bottom edge: 8 pixels in from each side, 6 pixels
            // above the bottom, 18 pixels tall.
            this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Choose " + CLASSES[i].displayName),
                btn -> choose(idx)
            ).method_46434(cx + 8, cy + cardH - bh - 6, bw, bh).method_46431());
        }
    }

    private void choose(int idx) {
        TurnBattleSounds.playSelect();
        class_2540 buf = PacketByteBufs.create();
        // The int sent is the position in CLASSES, which skips ORI, not the PlayerClass ordinal.
        buf.method_53002(idx);
        Net121.sendToServer(TurnBattleMod.CLASS_CHOSEN, buf);
        // Closes immediately after sending; no confirmation step follows.
        if (this.field_22787 != null) this.field_22787.method_1507(null);
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        // No background, so the world stays visible behind the cards.
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // Title
        ctx.method_27534(this.field_22793,
            class_2561.method_43470("✦  Choose Your Class  ✦").method_27692(class_124.field_1065),
            this.field_22789 / 2, 18, 0xFFFFFF);
        ctx.method_27534(this.field_22793,
            class_2561.method_43470("This choice is permanent (without commands)").method_27692(class_124.field_1080),
            this.field_22789 / 2, 30, 0xFFFFFF);

        hovered = -1;
        for (int i = 0; i < CLASSES.length; i++) {
            int col = i % COLS;
            int row = i / COLS;
            int cx  = gridStartX + col * (cardW + gapX);
            int cy  = gridStartY + row * (cardH + gapY);
            // Inclusive bounds, so the right and bottom edge pixels also count as over the card.
            boolean over = mx >= cx && mx <= cx + cardW && my >= cy && my <= cy + cardH;
            if (over) hovered = i;

            // Grey is used for any position beyond the four-entry colour table.
            int accent       = i < CLASS_COLORS.length ? CLASS_COLORS[i] : 0xFF888888;
            boolean isSoulMage = CLASSES[i] == PlayerClass.SOUL_MAGE;

            // Border + background
            ctx.method_25294(cx - 1, cy - 1, cx + cardW + 1, cy + cardH + 1, accent);
            ctx.method_25294(cx,     cy,     cx + cardW,      cy + cardH,
                     over ? 0xFF1A1A2E : 0xFF0D0D1A);
            // Top bar
            ctx.method_25294(cx, cy, cx + cardW, cy + 3, accent);

            // Class name
            PlayerClass cls = CLASSES[i];
            ctx.method_27534(this.field_22793,
                class_2561.method_43470(cls.displayName).method_27692(class_124.field_1067),
                cx + cardW / 2, cy + 7, accent);

            // Description (wrapped into up to 2 lines)
            int wrapChars = Math.max(16, cardW / 6);
            // Roughly 6 pixels per character: a 180-wide card wraps at 30 characters, and narrow
            // cards never go below 16.
            List<String> lines = wrap(cls.description, wrapChars);
            // Only the first two wrapped lines are drawn; the rest are dropped.
            for (int l = 0; l < Math.min(lines.size(), 2); l++) {
                ctx.method_27534(this.field_22793,
                    class_2561.method_43470(lines.get(l)).method_27692(class_124.field_1080),
                    cx + cardW / 2, cy + 19 + l * 10, 0xFFFFFF);
            }

            // Soul Mage shows one swatch per SoulType instead of a skill preview list.
            if (isSoulMage) {
                // Soul color swatches
                SoulType[] souls = SoulType.values();
                int swatchSize = 7, swatchSpacing = 2;
                // n swatches take n*7 + (n-1)*2 pixels; for 4 souls that is 34, centred in the
                // card.
                int totalSwatchW = souls.length * swatchSize + (souls.length - 1) * swatchSpacing;
                int swatchX = cx + (cardW - totalSwatchW) / 2;
                int swatchY = cy + 43;
                for (int si = 0; si < souls.length; si++) {
                    int sx = swatchX + si * (swatchSize + swatchSpacing);
                    // The colour is forced opaque by setting the alpha byte.
                    ctx.method_25294(sx, swatchY, sx + swatchSize, swatchY + swatchSize,
                             souls[si].getColor() | 0xFF000000);
                }
                ctx.method_27534(this.field_22793,
                    class_2561.method_43470("Skills match your soul").method_27692(class_124.field_1076),
                    cx + cardW / 2, cy + 54, 0xFFFFFF);
            } else {
                // Skill list
                String[] prev = i < PREVIEWS.length ? PREVIEWS[i] : new String[0];
                int previewY = cy + 42;
                int shown = 0;
                // Shows at most the first two non-empty previews for this position; empty entries
                // are skipped without using a slot.
                for (int k = 0; k < prev.length && shown < 2; k++) {
                    if (prev[k].isEmpty()) continue;
                    ctx.method_27534(this.field_22793,
                        class_2561.method_43470("• " + prev[k]).method_27692(class_124.field_1068),
                        cx + cardW / 2, previewY + shown * 10, 0xFFFFFF);
                    shown++;
                }
            }
        }

        // Called last, so the buttons added during setup draw over the card art.
        super.method_25394(ctx, mx, my, delta);
    }

    /** Simple character-based word wrap for description text. */
    private static List<String> wrap(String text, int maxChars) {
        ArrayList<String> lines = new ArrayList<>();
        // Cuts at the last space within maxChars, or hard at maxChars when none is found. A
        // remainder of only spaces becomes empty after stripLeading and is not added.
        while (text.length() > maxChars) {
            int cut = text.lastIndexOf(' ', maxChars);
            if (cut <= 0) cut = maxChars;
            lines.add(text.substring(0, cut));
            text = text.substring(cut).stripLeading();
        }
        if (!text.isEmpty()) lines.add(text);
        return lines;
    }
}
