/*
 * Plays a list of encoded dialogue beats one at a time in a box at the bottom of the screen,
 * revealing text one character per tick, and reports either the end of the sequence or a picked
 * choice to the server. parseBeat decodes each beat string into speaker, text or choice options
 * held in fields that the tick, render and input methods read. Clicks and Space/Enter go through
 * advance, which first completes any text still typing, then moves to the next beat, and after the
 * last beat closes the screen and sends one packet chosen by spawnSheepyAfter. A choice beat
 * instead waits for a click or number key, closes the screen and sends the chosen option index.
 */
package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_124;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

// ============================================================
//  StoryDialogueScreen  –  typewriter dialogue UI
//
//  Shows one beat at a time with a speaker name.
//  Supports CHOICE beats (choice buttons instead of click-to-advance).
//  After last beat, sends STORY_CONTINUE (spawnSheepyAfter) or
//  STORY_DIALOGUE_DONE back to server.
//
//  spawnSheepyAfter : true  → STORY_CONTINUE with true after last beat
//                     false → STORY_DIALOGUE_DONE after last beat
// ============================================================
@Environment(EnvType.CLIENT)
public class StoryDialogueScreen extends class_437 {

    /**
     * Ticks per revealed character; at 1 each tick reveals one more character.
     */
    private static final int TYPE_SPEED = 1;

    /**
     * The box sits BOX_MARGIN above the bottom edge; on a 480 px tall screen boxY is 480 - 70 - 20
     * = 390.
     */
    private static final int BOX_H = 70;
    private static final int BOX_PAD = 10;
    private static final int BOX_MARGIN = 20;
    private static final int NAME_H = 14;

    private final String[]  rawBeats;
    private final boolean   spawnSheepyAfter;

    // Parsed state
    private String   currentSpeaker = "";
    private String   currentText    = "";
    private boolean  isChoiceBeat   = false;
    private String[] choiceOptions  = new String[0];

    /**
     * beatIndex equal to rawBeats.length means the sequence has finished and render draws nothing.
     */
    private int  beatIndex    = 0;
    private int  charIndex    = 0;
    private int  typeTick     = 0;
    private boolean arrowBlink  = true;
    private int  blinkTick    = 0;

    // Choice beat button hit areas
    private int hoveredChoice = -1; // option index, or -1

    public StoryDialogueScreen(String[] beats,
                               boolean spawnSheepyAfter) {
        super(class_2561.method_43470(""));
        this.rawBeats          = beats;
        this.spawnSheepyAfter  = spawnSheepyAfter;
        // Beat 0 is parsed immediately; with an empty array parseBeat returns and speaker and text
        // stay empty.
        parseBeat(0);
    }

    // Parse a raw beat string into speaker / text / choice fields
    private void parseBeat(int idx) {
        // Guards the call from advance after the last beat.
        if (idx >= rawBeats.length) return;
        String raw = rawBeats[idx];

        if (raw.startsWith("CHOICE\u001F")) {
            isChoiceBeat   = true;
            choiceOptions  = raw.substring(7).split("\u001F", -1);
            currentSpeaker = "";
            currentText    = "";
            // charIndex is set past any text length so typing and the skip step in advance never
            // apply.
            charIndex      = Integer.MAX_VALUE; // skip typing for choice beats
        } else {
            isChoiceBeat = false;
            // Splits only at the first separator; any later separators remain part of the text.
            int sep = raw.indexOf('\u001F');
            if (sep >= 0) {
                currentSpeaker = raw.substring(0, sep);
                currentText    = raw.substring(sep + 1);
            } else {
                currentSpeaker = "";
                currentText    = raw;
            }
        }
    }

    @Override public boolean method_25421()      { return false; }
    @Override public boolean method_25422()      { return false; }

    @Override
    public void method_25393() {
        // The advance arrow toggles visibility every 15 ticks.
        if (++blinkTick >= 15) { blinkTick = 0; arrowBlink = !arrowBlink; }
        // Typing stops once charIndex reaches the text length.
        if (!isChoiceBeat && charIndex < currentText.length()) {
            if (++typeTick >= TYPE_SPEED) { typeTick = 0; charIndex++; }
        }
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        if (beatIndex >= rawBeats.length) return; // about to close

        int boxX = BOX_MARGIN;
        int boxW = this.field_22789 - BOX_MARGIN * 2;
        int boxY = this.field_22790 - BOX_H - BOX_MARGIN;

        // Choice beats draw their own box with no speaker tag and return early.
        if (isChoiceBeat) {
            renderChoiceBeat(ctx, mx, my, boxX, boxW, boxY);
            super.method_25394(ctx, mx, my, delta);
            return;
        }

        // Bottom dim
        boolean hasSpeaker = !currentSpeaker.isEmpty();
        // The dim strip extends upward to cover the speaker tag when one is present.
        int dimTop = hasSpeaker ? boxY - NAME_H - 6 : boxY - 4;
        ctx.method_25294(0, dimTop, this.field_22789, boxY + BOX_H + 6, 0xAA000000);

        // Speaker tag above box
        if (hasSpeaker) {
            // The tag is the speaker name width plus 10 px, with the name centred vertically in
            // NAME_H.
            int spW = this.field_22793.method_1727(currentSpeaker) + 10;
            ctx.method_25294(boxX - 1,    boxY - NAME_H - 3, boxX + spW + 1, boxY - 1, 0xFFFFFFFF);
            ctx.method_25294(boxX,        boxY - NAME_H - 2, boxX + spW,     boxY - 2, 0xFF111111);
            ctx.method_27535(this.field_22793,
                    class_2561.method_43470(currentSpeaker)
                            .method_27692(class_124.field_1068),
                    boxX + 5, boxY - NAME_H - 2 + (NAME_H - field_22793.field_2000) / 2, 0xFFFFFFFF);
        }

        // Dialogue box
        ctx.method_25294(boxX - 2, boxY - 2, boxX + boxW + 2, boxY + BOX_H + 2, 0xFFFFFFFF);
        ctx.method_25294(boxX,     boxY,     boxX + boxW,     boxY + BOX_H,     0xFF000000);

        // Typewritten text
        String displayed = currentText.substring(0, Math.min(charIndex, currentText.length()));
        // Math.min clamps charIndex, which may exceed the text length after parsing a choice beat.
        drawWrapped(ctx, displayed, boxX + BOX_PAD, boxY + BOX_PAD, boxW - BOX_PAD * 2, 0xFFFFFFFF);

        // Advance arrow
        if (charIndex >= currentText.length() && arrowBlink) {
            ctx.method_27535(this.field_22793,
                    class_2561.method_43470("▼"),
                    boxX + boxW - 12,
                    boxY + BOX_H - field_22793.field_2000 - 4,
                    0xFFFFFFFF);
        }

        super.method_25394(ctx, mx, my, delta);
    }

    // ── Choice beat rendering ─────────────────────────────────

    private void renderChoiceBeat(class_332 ctx,
                                  int mx, int my,
                                  int boxX, int boxW, int boxY) {
        ctx.method_25294(0, boxY - 4, this.field_22789, boxY + BOX_H + 6, 0xAA000000);
        ctx.method_25294(boxX - 2, boxY - 2, boxX + boxW + 2, boxY + BOX_H + 2, 0xFFFFFFFF);
        ctx.method_25294(boxX,     boxY,     boxX + boxW,     boxY + BOX_H,     0xFF000000);

        // Small label at top of box
        ctx.method_27535(this.field_22793,
                class_2561.method_43470("* ..."),
                boxX + BOX_PAD, boxY + BOX_PAD, 0xFF888888);

        // Choice buttons
        int btnW = Math.min(300, boxW - 40);
        // Button width is capped at 300 px and kept 40 px narrower than the box.
        int btnH = 14;
        int gap  = 6;
        // For two options totalH is 2*14 + 6 = 34, so startY = boxY + 35 - 17 + 6 = boxY + 24.
        int totalH = btnH * choiceOptions.length + gap * (choiceOptions.length - 1);
        int startY = boxY + BOX_H / 2 - totalH / 2 + 6;

        // Reset each frame so only the option under the cursor this frame counts for a click.
        hoveredChoice = -1;
        for (int i = 0; i < choiceOptions.length; i++) {
            int bx = this.field_22789 / 2 - btnW / 2;
            int by = startY + i * (btnH + gap);
            boolean hover = mx >= bx && mx < bx + btnW && my >= by && my < by + btnH;
            if (hover) hoveredChoice = i;

            ctx.method_25294(bx - 1, by - 1, bx + btnW + 1, by + btnH + 1,
                    hover ? 0xFFFFFFFF : 0xFF888888);
            ctx.method_25294(bx, by, bx + btnW, by + btnH, hover ? 0xFF222244 : 0xFF111111);
            ctx.method_27534(this.field_22793,
                    class_2561.method_43470(choiceOptions[i])
                            .method_27692(hover ? class_124.field_1068
                                    : class_124.field_1080),
                    bx + btnW / 2, by + (btnH - field_22793.field_2000) / 2, 0xFFFFFFFF);
        }
    }

    // ── Input ─────────────────────────────────────────────────

    @Override
    public boolean method_25402(double mx, double my, int btn) {
        // Non-left buttons are ignored without default handling.
        if (btn != 0) return false;

        if (isChoiceBeat) {
            // hoveredChoice comes from the most recent renderChoiceBeat, so a click only picks an
            // option drawn under the cursor.
            if (hoveredChoice >= 0) {
                sendChoice(hoveredChoice);
                TurnBattleSounds.playSelect();
                return true;
            }
            return false;
        }

        // Any left click anywhere advances a normal beat.
        advance();
        TurnBattleSounds.playSelect();
        return true;
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // Only the first two options can be picked by key; any further options need a click.
        if (isChoiceBeat) {
            // Number keys to pick choices
            if (key == 49 && choiceOptions.length > 0) { sendChoice(0); return true; } // [1]
            if (key == 50 && choiceOptions.length > 1) { sendChoice(1); return true; } // [2]
            return false;
        }

        if (key == 32 || key == 257 || key == 335) { // Space / Enter
            advance();
            return true;
        }
        return super.method_25404(key, scan, mods);
    }

    /**
     * Closes the screen first, then sends the option index as an int; beatIndex is not advanced,
     * so later beats are not shown by this screen.
     */
    private void sendChoice(int idx) {
        if (this.field_22787 != null) this.field_22787.method_1507(null);
        class_2540 buf = PacketByteBufs.create();
        buf.method_53002(idx);
        Net121.sendToServer(TurnBattleMod.STORY_CHOICE, buf);
    }

    private void advance() {
        // Math.max lets an empty beat array finish on the first advance: text is empty, beatIndex
        // becomes 1, and the end-of-sequence packet is sent.
        if (beatIndex >= Math.max(rawBeats.length, 1)) return;

        // The first press while text is still typing only reveals the full text.
        if (charIndex < currentText.length()) {
            charIndex = currentText.length(); // skip typing
            return;
        }

        // Resets typing state before the next beat is parsed.
        beatIndex++;
        charIndex = 0;
        typeTick  = 0;

        if (beatIndex < rawBeats.length) {
            parseBeat(beatIndex);
        } else {
            // Closes the screen, then sends true on the continue channel if spawnSheepyAfter is
            // set, otherwise an empty buffer on the done channel.
            if (this.field_22787 != null) this.field_22787.method_1507(null);

            class_2540 buf = PacketByteBufs.create();
            if (spawnSheepyAfter) {
                buf.method_52964(true);
                Net121.sendToServer(TurnBattleMod.STORY_CONTINUE, buf);
            } else {
                Net121.sendToServer(TurnBattleMod.STORY_DIALOGUE_DONE,
                        PacketByteBufs.empty());
            }
        }
    }

    // ── Word-wrap rendering ───────────────────────────────────

    private void drawWrapped(class_332 ctx,
                             String text, int x, int y, int maxW, int color) {
        // Nothing is drawn at the start of a beat when charIndex is 0.
        if (text.isEmpty()) return;
        List<String> lines = new ArrayList<>();
        // The -1 limit keeps empty strings from consecutive or trailing spaces, so they survive in
        // the revealed text.
        String[] words = text.split(" ", -1);
        StringBuilder cur = new StringBuilder();
        for (String w : words) {
            String test = cur.isEmpty() ? w : cur + " " + w;
            // A line is only flushed when it already has content, so a single word wider than maxW
            // stays alone on its own line rather than producing an empty line.
            if (this.field_22793.method_1727(test) > maxW && !cur.isEmpty()) {
                lines.add(cur.toString());
                cur = new StringBuilder(w);
            } else {
                cur = new StringBuilder(test);
            }
        }
        if (!cur.isEmpty()) lines.add(cur.toString());
        // Lines are spaced one font height plus 2 px apart.
        int lh = field_22793.field_2000 + 2;
        for (int i = 0; i < lines.size(); i++)
            ctx.method_27535(this.field_22793,
                    class_2561.method_43470(lines.get(i)),
                    x, y + i * lh, color);
    }
}
