package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * Full-screen textbox that reveals each page a few characters per tick and advances on click,
 * space or enter; closing happens only after the last page is fully shown.
 */
@Environment(EnvType.CLIENT)
public class TextboxScreen extends class_437 {

    private static final class_2960 TEXT_BOX =
            class_2960.method_60655("turnbattle", "textures/gui/deltarune_text_box.png");
    private static final int TEX_W = 593;
    private static final int TEX_H = 167;
    private static final int BOX_DISPLAY_W = 280;
    private static final float BOX_SCALE = (float) BOX_DISPLAY_W / TEX_W;
    /**
     * 167 * (280/593) is about 78.8, truncated to 78 display pixels tall.
     */
    private static final int BOX_DISPLAY_H = (int) (TEX_H * BOX_SCALE);
    private static final int BOX_PAD = 10;
    // Text scale relative to vanilla (1.0 = normal MC size). ~1.5 reads as DR thick text.
    private static final float TEXT_SCALE = 1.5f;

    // Reveal speed: chars revealed per game tick (20 tps).
    // 2 chars/tick = 40 chars/sec — DR-like fast scrolling.
    private static final int CHARS_PER_TICK = 2;
    // Extra pause (in ticks) on .,!? — DR pauses noticeably on punctuation.
    private static final int PUNCT_PAUSE_TICKS = 8;

    private final String[] pages;
    private final boolean playSound;
    private int pageIdx = 0;
    private int visibleIdx = 0;     // chars revealed on current page
    private int visibleLen = 0;     // total visible chars on current page
    private int pauseTicks = 0;     // ticks remaining before next reveal tick

    public TextboxScreen(String[] pages, boolean playSound) {
        super(class_2561.method_43470(""));
        // A null or empty array becomes one empty page, so pages[0] and pages[pageIdx] are always
        // valid.
        this.pages = (pages == null || pages.length == 0) ? new String[]{""} : pages;
        this.playSound = playSound;
        // visibleLen counts only printable characters, so it must be recomputed whenever pageIdx
        // changes.
        this.visibleLen = countVisible(this.pages[0]);
    }

    @Override
    public boolean method_25421() { return false; }

    /**
     * Returning true lets the normal close keys close the box even mid-page, skipping the
     * remaining pages.
     */
    @Override
    public boolean method_25422() {
        return true;
    }

    @Override public void method_25420(class_332 ctx, int mx, int my, float delta) { /* no background dimming */ }

    /** Count visible characters, stripping §-color codes (2 chars: § + code). */
    private static int countVisible(String s) {
        // A trailing lone § is counted as a visible character because no code character follows
        // it.
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '§' && i + 1 < s.length()) { i++; continue; } // skip code char
            if (c == '\n') continue;
            count++;
        }
        return count;
    }

    /** Substring of the first `n` visible chars (color codes kept). */
    private static String visibleSubstring(String s, int n) {
        StringBuilder out = new StringBuilder();
        int seen = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Color codes are copied even past the reveal limit's neighbours so the color is
            // already set when the next visible character is drawn.
            if (c == '§' && i + 1 < s.length()) { out.append(c).append(s.charAt(i + 1)); i++; continue; }
            if (c == '\n') { out.append(c); continue; }
            // The check comes after the code and newline branches, so codes and line breaks right
            // after the last revealed character are still kept.
            if (seen >= n) break;
            out.append(c); seen++;
        }
        return out.toString();
    }

    /** Nth visible char (skipping § codes), or '\0' if out of range. */
    private static char visibleCharAt(String s, int n) {
        int seen = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '§' && i + 1 < s.length()) { i++; continue; }
            if (c == '\n') continue;
            if (seen == n) return c;
            seen++;
        }
        // '\0' never matches a punctuation test, so an out-of-range index causes no pause.
        return '\0';
    }

    @Override
    public void method_25393() {
        String current = pages[pageIdx];
        // Once everything is revealed, ticks do nothing until the player advances.
        if (visibleIdx >= visibleLen) return; // fully revealed, waiting on click

        // A punctuation pause blocks all reveals, so "Hi. There" stops for 8 ticks after the
        // period.
        if (pauseTicks > 0) { pauseTicks--; return; }

        int advanced = 0;
        boolean playedThisTick = false;
        // At most CHARS_PER_TICK characters per tick; a punctuation character ends the batch early
        // even if only one was shown.
        while (advanced < CHARS_PER_TICK && visibleIdx < visibleLen) {
            char revealed = visibleCharAt(current, visibleIdx);
            visibleIdx++;
            advanced++;

            // One sound blip per tick max (avoid ear-splitting at 2 chars/tick)
            if (playSound && !playedThisTick && field_22787 != null) {
                field_22787.method_1483().method_4873(
                        class_1109.method_4757(TurnBattleSounds.SND_TEXT, 1.0f, 1.0f));
                playedThisTick = true;
            }

            if (revealed == '.' || revealed == ',' || revealed == '?' || revealed == '!') {
                pauseTicks = PUNCT_PAUSE_TICKS;
                break; // respect punctuation pause
            }
        }
    }

    /** Click / space = if not fully revealed, reveal all; else advance page / close. */
    private void advance() {
        // The first press only finishes the current page; a second press is needed to change page
        // or close.
        if (visibleIdx < visibleLen) {
            visibleIdx = visibleLen;
            pauseTicks = 0;
            return;
        }
        // Every counter is reset together with the page so the new page starts unrevealed and
        // unpaused.
        if (pageIdx + 1 < pages.length) {
            pageIdx++;
            visibleIdx = 0; pauseTicks = 0; visibleLen = countVisible(pages[pageIdx]);
        } else {
            method_25419();
        }
    }

    @Override
    public boolean method_25402(double mx, double my, int btn) {
        advance();
        return true;
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // GLFW key codes: 32 space, 257 enter, 335 keypad enter; other keys fall through to
        // default handling, including close keys.
        if (key == 32 /*space*/ || key == 257 /*enter*/ || key == 335 /*kp_enter*/) {
            advance();
            return true;
        }
        return super.method_25404(key, scan, mods);
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        int w = field_22789, h = field_22790;
        int boxX = (w - BOX_DISPLAY_W) / 2;
        // The box sits 32 pixels above the bottom edge.
        int boxY = h - BOX_DISPLAY_H - 32;

        // Box bg, scaled down from the texture size
        class_4587 m = ctx.method_51448();
        // Push/pop limits the translate and scale to the box texture, so later draws use screen
        // coordinates.
        m.method_22903();
        m.method_46416(boxX, boxY, 0);
        m.method_22905(BOX_SCALE, BOX_SCALE, 1f);
        // The full 593x167 texture is drawn at native size and then shrunk by BOX_SCALE, about
        // 0.472.
        ctx.method_25290(TEXT_BOX, 0, 0, 0, 0, TEX_W, TEX_H, TEX_W, TEX_H);
        m.method_22909();

        // Leading "* " at text scale
        int starW = (int) (field_22793.method_1727("* ") * TEXT_SCALE);
        int starX = boxX + BOX_PAD;
        int textX = starX + starW;
        int textY = boxY + BOX_PAD;
        // Max width in virtual (unscaled) px so wrap matches scaled render width
        int maxW = (int) ((BOX_DISPLAY_W - BOX_PAD * 2 - starW) / TEXT_SCALE);

        drawScaled(ctx, "*", starX, textY, 0xFFFFFFFF);
        // Only the revealed prefix is wrapped, so a word can jump to the next line as it grows.
        String visible = visibleSubstring(pages[pageIdx], visibleIdx);
        drawWrapped(ctx, visible, textX, textY, maxW, 0xFFFFFFFF);

        super.method_25394(ctx, mx, my, delta);
    }

    /** Draw text with shadow at TEXT_SCALE via matrix stack. */
    private void drawScaled(class_332 ctx, String text, int x, int y, int color) {
        class_4587 m = ctx.method_51448();
        m.method_22903();
        m.method_46416(x, y, 0);
        m.method_22905(TEXT_SCALE, TEXT_SCALE, 1f);
        ctx.method_25303(this.field_22793, text, 0, 0, color);
        m.method_22909();
    }

    /** Word-wrap text (respecting \n) at maxW, draw at TEXT_SCALE. */
    private void drawWrapped(class_332 ctx, String text, int x, int y, int maxW, int color) {
        if (text.isEmpty()) return;
        List<String> lines = new ArrayList<>();
        for (String segment : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : segment.split(" ", -1)) {
                // Words wider than maxW still go on an empty line on their own, since a line is
                // only broken when it already has content.
                String test = line.isEmpty() ? word : line + " " + word;
                if (field_22793.method_1727(test) > maxW && !line.isEmpty()) {
                    lines.add(line.toString());
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(test);
                }
            }
            lines.add(line.toString());
        }
        // Line height is font height plus 3 pixels, then scaled to match the scaled glyphs.
        int lh = (int) ((field_22793.field_2000 + 3) * TEXT_SCALE);
        for (int i = 0; i < lines.size(); i++) {
            drawScaled(ctx, lines.get(i), x, y + i * lh, color);
        }
    }
}
