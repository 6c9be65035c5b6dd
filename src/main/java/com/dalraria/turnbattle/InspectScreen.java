/*
 * Shows a dialogue box near the bottom of the screen that types out an array of text beats one
 * character per tick, and steps through them on a mouse click or Space/Enter. method_25393 moves
 * the blink and typewriter counters forward. method_25394 draws the box, an optional speaker
 * plate, the revealed text, the prompt arrow and a page counter from that state. advance() either
 * finishes the current beat or moves to the next one; after the last beat it clears the screen
 * through the client and then runs the optional callback.
 */
package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class InspectScreen extends class_437 {

    private final String   speaker;
    private final String[] lines;
    /**
     * Only the battle constructor sets this; registry entries leave it null, so advance() checks
     * it before running.
     */
    private final Runnable onClose; // called when the last beat is dismissed

    /**
     * beatIndex indexes lines and reaches lines.length once the final beat is dismissed. From then
     * on nothing is drawn and input is ignored. charIndex counts the revealed characters of the
     * current beat.
     */
    private int     beatIndex  = 0;
    private int     charIndex  = 0;
    private int     typeTick   = 0;
    /**
     * Tick calls per revealed character; at 1, a 40-character beat finishes typing after 40 calls.
     */
    private static final int TYPE_SPEED = 1;

    private boolean arrowBlink = true;
    /**
     * arrowBlink flips every 15 calls, so the prompt arrow shows for 15 calls and then hides for
     * 15.
     */
    private int     blinkTick  = 0;

    /**
     * Pixel layout: the box is 60 tall and sits 20 in from the sides and the bottom, and the
     * speaker plate is 14 tall.
     */
    private static final int BOX_H   = 60;
    private static final int BOX_PAD = 10;
    private static final int BOX_MARGIN = 20;
    private static final int NAME_PLATE_H = 14;
    private static final int SPEAKER_PAD = 5;

    // Constructor for inspect registry entries
    public InspectScreen(InspectRegistry.Entry entry) {
        super(class_2561.method_43470(""));
        this.speaker = entry.speaker();
        this.lines   = entry.lines();
        this.onClose = null;
    }

    // Constructor for battle dialogue strings
    // onClose is called when the last beat is dismissed
    public InspectScreen(String[] lines, Runnable onClose) {
        super(class_2561.method_43470(""));
        // An empty speaker makes hasSpeaker false, so no name plate is drawn and the dim band
        // starts just 4 px above the box.
        this.speaker = "";
        this.lines   = lines;
        this.onClose = onClose;
    }

    @Override public boolean method_25421()           { return false; }
    @Override public boolean method_25422()           { return true;  }

    @Override
    public void method_25393() {
        blinkTick++;
        if (blinkTick >= 15) { blinkTick = 0; arrowBlink = !arrowBlink; }
        // Guards both a finished screen and an empty lines array, where lines[beatIndex] would be
        // out of range.
        if (beatIndex < lines.length) {
            String full = lines[beatIndex];
            if (charIndex < full.length()) {
                typeTick++;
                if (typeTick >= TYPE_SPEED) { typeTick = 0; charIndex++; }
            }
        }
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // Returning here also keeps the later lines[beatIndex] lookup in range.
        if (beatIndex >= lines.length) return;

        int boxX = BOX_MARGIN;
        // For example, a 320×240 screen gives a box 280 wide from x=20 and boxY = 240 - 60 - 20 =
        // 160.
        int boxW = field_22789 - BOX_MARGIN * 2;
        int boxY = field_22790 - BOX_H - BOX_MARGIN;

        boolean hasSpeaker = speaker != null && !speaker.isEmpty();
        int nameH = NAME_PLATE_H;
        // The dim band covers the name plate when there is one; with boxY 160 it spans y=140 to
        // y=226.
        int dimTop = hasSpeaker ? boxY - nameH - 6 : boxY - 4;
        ctx.method_25294(0, dimTop, field_22789, boxY + BOX_H + 6, 0x99000000);

        if (hasSpeaker) {
            // Plate width is the speaker text width plus 5 px on each side. The white rectangle is
            // one pixel larger and is drawn first, so the dark fill over it leaves a 1 px white
            // border.
            int nameW = field_22793.method_1727(speaker) + SPEAKER_PAD * 2;
            ctx.method_25294(boxX - 1, boxY - nameH - 3, boxX + nameW + 1, boxY - 1, 0xFFFFFFFF);
            ctx.method_25294(boxX, boxY - nameH - 2, boxX + nameW, boxY - 2, 0xFF111111);
            // Vertically centres the name in the plate; a 9 px font gives a (14 - 9) / 2 = 2 px
            // offset.
            ctx.method_27535(field_22793,
                    class_2561.method_43470(speaker).method_27692(class_124.field_1068),
                    boxX + SPEAKER_PAD, boxY - nameH - 2 + (nameH - field_22793.field_2000) / 2, 0xFFFFFFFF);
        }

        // Main border + plain interior — no internal lines
        ctx.method_25294(boxX - 2, boxY - 2, boxX + boxW + 2, boxY + BOX_H + 2, 0xFFFFFFFF);
        // This fill must come after the white rectangle so that only a 2 px white frame remains
        // visible.
        ctx.method_25294(boxX, boxY, boxX + boxW, boxY + BOX_H, 0xFF111111);

        String full    = lines[beatIndex];
        // Math.min keeps substring in bounds even if charIndex exceeds the beat length.
        String visible = full.substring(0, Math.min(charIndex, full.length()));
        drawWrappedText(ctx, visible, boxX + BOX_PAD, boxY + BOX_PAD, boxW - BOX_PAD * 2, 0xFFFFFFFF);

        boolean fullyTyped = charIndex >= full.length();
        if (fullyTyped) {
            // The final beat adds a "[CLOSE]" label. The arrow is right-aligned by subtracting its
            // text width from the inner right edge.
            boolean isLast = (beatIndex >= lines.length - 1);
            String arrow = isLast ? "\u25bc [CLOSE]" : "\u25bc";
            if (arrowBlink)
                ctx.method_27535(field_22793, class_2561.method_43470(arrow).method_27692(class_124.field_1068),
                        boxX + boxW - BOX_PAD - field_22793.method_1727(arrow),
                        boxY + BOX_H - field_22793.field_2000 - 10, 0xFFFFFFFF);
        }

        // The page counter is shown only for multi-beat dialogue; the second of three beats reads
        // "2/3".
        if (lines.length > 1) {
            String pg = (beatIndex + 1) + "/" + lines.length;
            ctx.method_27535(field_22793, class_2561.method_43470(pg).method_27692(class_124.field_1063),
                    boxX + BOX_PAD, boxY + BOX_H - field_22793.field_2000 - 10, 0xFF666666);
        }

        super.method_25394(ctx, mx, my, delta);
    }

    /**
     * Any mouse button advances and plays the select sound, while the key path below advances
     * silently.
     */
    @Override public boolean method_25402(double mx, double my, int btn) { advance(); TurnBattleSounds.playSelect(); return true; }
    @Override public boolean method_25404(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            advance(); return true;
        }
        // Other keys fall through to the superclass handling.
        return super.method_25404(key, scan, mods);
    }

    /**
     * Works in two stages: a press while text is still typing reveals the whole beat at once, and
     * the next press moves to the following beat with the typing counters reset.
     */
    private void advance() {
        if (beatIndex >= lines.length) return;
        String full = lines[beatIndex];
        if (charIndex < full.length()) { charIndex = full.length(); return; }
        beatIndex++;
        charIndex = 0;
        typeTick  = 0;
        if (beatIndex >= lines.length) {
            // Close the screen, then fire the callback
            if (field_22787 != null) field_22787.method_1507(null);
            if (onClose != null) onClose.run();
        }
    }

    /**
     * Greedy word wrap: words are added while the line stays within maxW, so a single word wider
     * than maxW gets its own line unsplit. Lines are spaced font height plus 3 px apart.
     */
    private void drawWrappedText(class_332 ctx, String text, int x, int y, int maxW, int color) {
        if (text.isEmpty()) return;
        List<String> result = new ArrayList<>();
        String[] words = text.split(" ");
        StringBuilder line = new StringBuilder();
        for (String word : words) {
            String test = line.isEmpty() ? word : line + " " + word;
            if (field_22793.method_1727(test) > maxW) {
                if (!line.isEmpty()) result.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(test);
            }
        }
        if (!line.isEmpty()) result.add(line.toString());
        int lineH = field_22793.field_2000 + 3;
        for (int i = 0; i < result.size(); i++)
            ctx.method_27535(field_22793, class_2561.method_43470(result.get(i)), x, y + i * lineH, color);
    }
}
