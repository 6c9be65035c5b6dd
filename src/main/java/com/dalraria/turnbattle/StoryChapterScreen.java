/*
 * Draws a centred 320x240 story panel that shows either a five-card chapter list or a detail view
 * for one chosen chapter, and turns left clicks into view changes or packets to the server. The
 * public static fields hold quest progress that the render and click code read every frame, and
 * nothing in this class writes them. Rendering and input share geometry: the click handler
 * recomputes the same card and back-button rectangles as the render code. The Begin and Continue
 * clicks depend on hover flags set during the previous detail render, so a detail render must run
 * before those clicks can act.
 */
package com.dalraria.turnbattle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_124;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

// ============================================================
//  StoryChapterScreen  –  main story hub UI
//
//  Panels:
//    "Chapters"        – list of all 5 chapters with status
//    "QuestDetail"     – selected chapter quest + Begin / Continue button
// ============================================================
@Environment(EnvType.CLIENT)
public class StoryChapterScreen extends class_437 {

    // ---- Client-side quest state ----
    public static int    unlockedChapter = 0;
    /**
     * Used as the second index into the per-chapter quest name and description tables, but only
     * for the chapter equal to unlockedChapter; other unlocked chapters always show quest 0.
     */
    public static int    questIndex      = 0;          // active quest in unlocked chapter
    /**
     * The Begin button is shown whenever questStarted is false, even if questComplete is true; the
     * progress bar, by contrast, checks questComplete first and shows full in that case.
     */
    public static boolean questStarted   = false;
    public static boolean questComplete  = false;

    // Per-chapter complete flags (indexed 0-4)
    public static final boolean[] chapterDone = new boolean[5];

    /**
     * The panel is centred by subtracting half of PW and PH from half the screen size; on an
     * 854x480 screen it starts at (267,120).
     */
    private static final int PW = 320, PH = 240;
    private static final int PAD = 12;
    /**
     * Cards stride by 32+6 = 38 px, so five cards starting at py+34 end at py+218, just above the
     * back button at py+220.
     */
    private static final int CH_CARD_H = 32;
    private static final int CH_CARD_GAP = 6;

    // view: 0=chapter list, 1=quest detail
    private int  view           = 0;
    /**
     * Stays -1 until a card is clicked; the detail view uses it directly as an array index, so
     * view 1 is only entered by the click handler, which sets both together.
     */
    private int  selectedChapter = -1;

    // button hover
    private boolean hoverBegin    = false;
    /**
     * Written by renderQuestDetail and read by the click handler on the next click.
     */
    private boolean hoverContinue = false;
    private boolean hoverBack     = false;

    /**
     * The screen title is an empty literal; the visible "STORY" heading is drawn by hand in
     * render.
     */
    public StoryChapterScreen() { super(class_2561.method_43470("")); }

    @Override public boolean method_25421()      { return false; }
    @Override public boolean method_25422()      { return true;  }

    /**
     * Draws the dim gradient, a one-pixel-larger border rectangle, the panel background and title
     * bar, then the view selected by view, and calls super last so anything it draws sits on top.
     */
    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // Dim background
        ctx.method_25296(0, 0, this.field_22789, this.field_22790, 0x88000000, 0xAA000000);

        // Must match the origin computed in the click handler, or clicks would miss the drawn
        // cards.
        int px = this.field_22789 / 2 - PW / 2;
        int py = this.field_22790 / 2 - PH / 2;

        // Panel border
        ctx.method_25294(px - 1, py - 1, px + PW + 1, py + PH + 1, 0xFF888888);
        // Panel bg
        ctx.method_25294(px, py, px + PW, py + PH, 0xFF050510);

        // Title bar
        ctx.method_25294(px, py, px + PW, py + 14, 0xFF0D0D1A);
        // One-pixel separator line along the bottom edge of the 14 px title bar.
        ctx.method_25294(px, py + 13, px + PW, py + 14, 0xFF444466);
        ctx.method_27534(this.field_22793,
                class_2561.method_43470("STORY")
                        .method_27692(class_124.field_1065),
                px + PW / 2, py + 3, 0xFFFFDD44);

        if (view == 0) {
            renderChapterList(ctx, px, py, mx, my);
        } else {
            renderQuestDetail(ctx, px, py, mx, my);
        }

        super.method_25394(ctx, mx, my, delta);
    }

    // ---- Chapter list ----

    private void renderChapterList(class_332 ctx, int px, int py, int mx, int my) {
        ctx.method_27534(this.field_22793,
                class_2561.method_43470("Select a Chapter")
                        .method_27692(class_124.field_1080),
                px + PW / 2, py + 20, 0xFF888888);

        // With PAD 12 each card is 320 - 24 = 296 px wide, inset 12 px from both panel edges.
        int cardX = px + PAD;
        int cardW = PW - PAD * 2;
        int y = py + 34;

        for (int i = 0; i < 5; i++) {
            // Chapters 0 through unlockedChapter are open; with unlockedChapter 0 only the first
            // card can be hovered or clicked.
            boolean locked   = i > unlockedChapter;
            boolean done     = chapterDone[i];
            // Locked cards never highlight, matching the click test, which also skips locked
            // indices.
            boolean hover    = !locked && mx >= cardX && mx < cardX + cardW && my >= y && my < y + CH_CARD_H;

            // Background precedence is hover, then locked, then the normal colour.
            int bg     = hover  ? 0xFF1A1A44
                    : locked ? 0xFF0A0A14
                    : 0xFF0D0D2A;
            // Done takes precedence over locked, so a chapter flagged done beyond unlockedChapter
            // still gets the green border.
            int border = done   ? 0xFF44AA44
                    : locked ? 0xFF333333
                    : 0xFF4444AA;

            ctx.method_25294(cardX - 1, y - 1, cardX + cardW + 1, y + CH_CARD_H + 1, border);
            ctx.method_25294(cardX, y, cardX + cardW, y + CH_CARD_H, bg);

            // Left accent
            ctx.method_25294(cardX, y, cardX + 3, y + CH_CARD_H, border);

            // Chapter name
            String name = StoryManager.CHAPTER_NAMES[i];
            int nameColor = done    ? 0xFF44FF44
                    : locked  ? 0xFF444455
                    : 0xFFCCCCFF;
            ctx.method_27535(this.field_22793,
                    class_2561.method_43470(name),
                    cardX + 8, y + 6, nameColor);

            // Status label
            String status = done       ? "✓ Complete"
                    : locked     ? "Locked"
                    : (i == unlockedChapter) ? "In Progress"
                    : "Unlocked";
            // Status text precedence is done, locked, then "In Progress" for the chapter at
            // unlockedChapter, otherwise "Unlocked"; the colour follows the same done/locked
            // split.
            int statusColor = done   ? 0xFF44AA44
                    : locked ? 0xFF333355
                    : 0xFF8888CC;
            // The status is right-aligned by subtracting its measured pixel width and an 8 px
            // margin from the card's right edge.
            int sw = this.field_22793.method_1727(status);
            ctx.method_27535(this.field_22793,
                    class_2561.method_43470(status),
                    cardX + cardW - sw - 8, y + 6, statusColor);

            // Quest hint for active chapter
            if (!locked && !done && i == unlockedChapter && questStarted) {
                // Requires questIndex to be within the quest table for the active chapter; it is
                // only read once questStarted is true.
                String qName = StoryManager.QUEST_NAMES[i][questIndex];
                ctx.method_27535(this.field_22793,
                        class_2561.method_43470("Quest: " + qName)
                                .method_27692(class_124.field_1080),
                        cardX + 8, y + 18, 0xFF666688);
            }

            // Same stride as the click handler's loop, keeping hit boxes aligned with drawn cards.
            y += CH_CARD_H + CH_CARD_GAP;
        }
    }

    // ---- Quest detail ----

    private void renderQuestDetail(class_332 ctx, int px, int py, int mx, int my) {
        // Relies on selectedChapter having been set to 0-4 by a card click before view became 1.
        int ch = selectedChapter;
        // Cleared each frame so a button not drawn this frame cannot be triggered by a click.
        hoverBegin    = false;
        hoverContinue = false;
        // A card click only selects chapters at or below unlockedChapter, so this is true only if
        // unlockedChapter drops while the detail view is open.
        boolean locked = ch > unlockedChapter;
        boolean done   = chapterDone[ch];

        // Chapter title
        ctx.method_27534(this.field_22793,
                class_2561.method_43470(StoryManager.CHAPTER_NAMES[ch])
                        .method_27692(class_124.field_1065),
                px + PW / 2, py + 22, 0xFFFFDD44);

        int contentY = py + 38;

        // Exactly one of three bodies is drawn: completed message, locked message, or quest name,
        // description, progress and button.
        if (done) {
            ctx.method_27534(this.field_22793,
                    class_2561.method_43470("Chapter Complete!")
                            .method_27692(class_124.field_1060),
                    px + PW / 2, contentY + 20, 0xFF44FF44);

        } else if (locked) {
            ctx.method_27534(this.field_22793,
                    class_2561.method_43470("This chapter is not yet available.")
                            .method_27692(class_124.field_1063),
                    px + PW / 2, contentY + 20, 0xFF444455);

        } else {
            // Quest name + description
            int qi = (ch == unlockedChapter) ? questIndex : 0;
            String qName = StoryManager.QUEST_NAMES[ch][qi];
            String qDesc = StoryManager.QUEST_DESCS[ch][qi];

            ctx.method_27535(this.field_22793,
                    class_2561.method_43470("Quest: ")
                            .method_27692(class_124.field_1080)
                            .method_10852(class_2561.method_43470(qName)
                                    .method_27692(class_124.field_1068)),
                    px + PAD, contentY, 0xFFFFFFFF);
            // Moves down one font line plus 6 px before the description.
            contentY += field_22793.field_2000 + 6;

            // Word-wrap description
            String[] words = qDesc.split(" ");
            StringBuilder line = new StringBuilder();
            int maxW = PW - PAD * 2;
            // Greedy wrap: each word is added to the current line while its width stays within
            // maxW; on overflow the current line is drawn and the word starts a new one.
            for (String w : words) {
                String test = line.isEmpty() ? w : line + " " + w;
                if (this.field_22793.method_1727(test) > maxW) {
                    ctx.method_27535(this.field_22793,
                            class_2561.method_43470(line.toString()),
                            px + PAD, contentY, 0xFF888899);
                    contentY += field_22793.field_2000 + 2;
                    line = new StringBuilder(w);
                } else {
                    line = new StringBuilder(test);
                }
            }
            // Draws the last partial line and leaves a 10 px gap before the progress bar.
            if (!line.isEmpty()) {
                ctx.method_27535(this.field_22793,
                        class_2561.method_43470(line.toString()),
                        px + PAD, contentY, 0xFF888899);
                contentY += field_22793.field_2000 + 10;
            }

            // Progress bar (using questStarted / questComplete as proxy)
            int barW = PW - PAD * 2;
            int barH = 8;
            // Three fill levels: complete gives the full 296 px, started gives 296 * 0.5 = 148 px,
            // otherwise no fill.
            float frac = questComplete ? 1f : (questStarted ? 0.5f : 0f);
            ctx.method_25294(px + PAD, contentY, px + PAD + barW, contentY + barH, 0xFF1A1A2A);
            // Skips the fill rectangle entirely when nothing is filled.
            if (frac > 0f) {
                ctx.method_25294(px + PAD, contentY, px + PAD + (int)(barW * frac), contentY + barH, 0xFF4444CC);
            }
            String pctText = questComplete ? "Complete!" : (questStarted ? "In Progress" : "Not Started");
            ctx.method_27534(this.field_22793,
                    class_2561.method_43470(pctText)
                            .method_27692(class_124.field_1080),
                    px + PW / 2, contentY + barH + 4, 0xFF666688);

            // Moves below both the 8 px bar and its label so the button does not overlap them.
            contentY += barH + 18;

            // Begin / Continue button
            if (!questStarted) {
                // A 100 px button centred on the panel starts at px + 160 - 50 = px + 110.
                int btnW = 100, btnH = 14;
                int btnX = px + PW / 2 - btnW / 2;
                // Begin and Continue hover flags are cleared at the start of each detail render
                // and set only while their button is drawn.
                hoverBegin = mx >= btnX && mx < btnX + btnW && my >= contentY && my < contentY + btnH;
                ctx.method_25294(btnX - 1, contentY - 1, btnX + btnW + 1, contentY + btnH + 1,
                        hoverBegin ? 0xFF8888FF : 0xFF444488);
                ctx.method_25294(btnX, contentY, btnX + btnW, contentY + btnH, 0xFF050520);
                ctx.method_27534(this.field_22793,
                        class_2561.method_43470("Begin Chapter")
                                .method_27692(hoverBegin ? class_124.field_1068 : class_124.field_1080),
                        btnX + btnW / 2, contentY + 3, 0xFF8888FF);

            } else if (questComplete) {
                // Reached only when the quest is both started and complete; the narrower 80 px
                // button is centred the same way.
                int btnW = 80, btnH = 14;
                int btnX = px + PW / 2 - btnW / 2;
                hoverContinue = mx >= btnX && mx < btnX + btnW && my >= contentY && my < contentY + btnH;
                ctx.method_25294(btnX - 1, contentY - 1, btnX + btnW + 1, contentY + btnH + 1,
                        hoverContinue ? 0xFF44FF44 : 0xFF224422);
                ctx.method_25294(btnX, contentY, btnX + btnW, contentY + btnH, 0xFF051005);
                ctx.method_27534(this.field_22793,
                        class_2561.method_43470("Continue")
                                .method_27692(hoverContinue ? class_124.field_1068 : class_124.field_1080),
                        btnX + btnW / 2, contentY + 3, 0xFF44FF44);
            } else {
                // Started but not complete shows a hint and no button, so neither hover flag can
                // become true.
                ctx.method_27534(this.field_22793,
                        class_2561.method_43470("Complete the quest objective to continue.")
                                .method_27692(class_124.field_1063),
                        px + PW / 2, contentY, 0xFF444455);
            }
        }

        // Back button (always at bottom left)
        int backY = py + PH - 20;
        // The 40x12 back button rectangle here is repeated exactly in the click handler.
        hoverBack = mx >= px + PAD && mx < px + PAD + 40 && my >= backY && my < backY + 12;
        ctx.method_25294(px + PAD - 1, backY - 1, px + PAD + 41, backY + 13,
                hoverBack ? 0xFF666688 : 0xFF333344);
        ctx.method_25294(px + PAD, backY, px + PAD + 40, backY + 12, 0xFF0A0A1A);
        ctx.method_27534(this.field_22793,
                class_2561.method_43470("← Back")
                        .method_27692(hoverBack ? class_124.field_1068 : class_124.field_1080),
                px + PAD + 20, backY + 2, 0xFF888899);
    }

    // ---- Input ----

    @Override
    public boolean method_25402(double mx, double my, int btn) {
        // Only the left button is handled; other buttons go straight to the default handling.
        if (btn != 0) return super.method_25402(mx, my, btn);

        // Recomputes the same panel origin as render so hit tests match what was drawn.
        int px = this.field_22789 / 2 - PW / 2;
        int py = this.field_22790 / 2 - PH / 2;

        if (view == 0) {
            // Chapter list clicks
            int cardX = px + PAD;
            int cardW = PW - PAD * 2;
            int y = py + 34;
            for (int i = 0; i < 5; i++) {
                // Uses the same lock rule and card rectangle as renderChapterList, so a click
                // lands on exactly the card drawn under the cursor.
                if (i <= unlockedChapter && mx >= cardX && mx < cardX + cardW
                        && my >= y && my < y + CH_CARD_H) {
                    // selectedChapter is set in the same step as switching to view 1, which the
                    // detail render needs.
                    selectedChapter = i;
                    view = 1;
                    TurnBattleSounds.playSelect();
                    return true;
                }
                y += CH_CARD_H + CH_CARD_GAP;
            }
        } else {
            // Back button
            int backY = py + PH - 20;
            // Checked before Begin and Continue, though the rectangles do not overlap.
            if (mx >= px + PAD && mx < px + PAD + 40 && my >= backY && my < backY + 12) {
                view = 0; TurnBattleSounds.playSelect(); return true;
            }

            // Begin / Continue
            if (hoverBegin) {
                // Send chapter selection to server
                class_2540 buf = PacketByteBufs.create();
                // The payload is just the selected chapter index written as an int.
                buf.method_53002(selectedChapter);
                Net121.sendToServer(TurnBattleMod.STORY_BEGIN, buf);
                // Returns to the chapter list instead of closing; local quest flags are not
                // changed here.
                view = 0;
                TurnBattleSounds.playSelect();
                return true;
            }
            if (hoverContinue) {
                class_2540 buf = PacketByteBufs.create();
                // Writes false; the dialogue screen sends the same channel with true when its
                // beats end.
                buf.method_52964(false);
                Net121.sendToServer(TurnBattleMod.STORY_CONTINUE, buf);
                // Closes the screen by setting the client's screen to null when a client reference
                // exists.
                if (this.field_22787 != null) this.field_22787.method_1507(null);
                TurnBattleSounds.playSelect();
                return true;
            }
        }
        // Clicks that hit nothing fall through to the default handling.
        return super.method_25402(mx, my, btn);
    }
}
