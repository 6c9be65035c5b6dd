/*
 * Character creation screen: a preview panel on the left and a scrolling column on the right with
 * Race, Vessel Name, Soul Trait and Battle Style sections, plus a fixed Begin button at the
 * bottom. Each section's position is an absolute offset inside the column's content, built from
 * the layout constants and converted to screen Y by subtracting scrollY. Rendering and the click
 * handler compute the same rectangles independently, so they must be changed together. Submitting
 * writes the selections into a buffer for Net121 under CHAR_CREATE_DONE, then runs a timed title
 * card that ignores input and ends in finishAndClose.
 */
package com.dalraria.turnbattle;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_124;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public class CharacterCreationScreen extends class_437 {

    // ─── Attunement data ──────────────────────────────────────────────────────
    private static final String[] ATTUNEMENT_NAMES = {"PSI", "Magic", "Soul Power"};
    /**
     * Parallel to ATTUNEMENT_NAMES by index; the embedded \n is kept as written.
     */
    private static final String[] ATTUNEMENT_DESC = {
        "Psychic based abilities. Great damage and extremely versatile,\ntakes time to develop their full potential.",
        "Magical spells conjured from darkness, among unconventional ways\nto deal damage. Unique gimmicks and good at maintaining allies HP.",
        "Light shining from your Soul Trait to create unique abilities.\nEvery Soul Trait has a different set of upgradeable skills and gimmicks."
    };
    /**
     * ARGB accent colours, one per attunement, in the same index order as the names.
     */
    private static final int[] ATTUNEMENT_COLORS = {0xFF4488FF, 0xFFDD44FF, 0xFF88FF44};

    /** Souls shown in the picker — excludes ORI and MONSTER. */
    private static final SoulType[] SOULS;
    static {
        // The filter keeps SoulType's declaration order. The soul index sent on submit is a
        // position in this filtered array, not a SoulType ordinal.
        List<SoulType> s = new ArrayList<>();
        for (SoulType st : SoulType.values())
            if (st != SoulType.ORI && st != SoulType.MONSTER) s.add(st);
        SOULS = s.toArray(new SoulType[0]);
    }

    // ─── Mutable state ────────────────────────────────────────────────────────
    private int selectedRace      = 0;
    private int selectedAttunement = 0;
    /**
     * Index into SOULS. The arrow handlers wrap it with modulo, so it always stays in range.
     */
    private int selectedSoul      = 0;
    /**
     * Index into BattleStyle.values(), set by clicking a card.
     */
    private int selectedBattleStyle = 0;

    /**
     * Created in method_25426; the helpers null-check it because input or render could in
     * principle arrive before that.
     */
    private class_342 nameField;

    // ─── Scroll ───────────────────────────────────────────────────────────────
    private int scrollY    = 0;
    /**
     * Recomputed on every non-title-card render; the scroll handler clamps against the value from
     * the last frame.
     */
    private int maxScrollY = 0;

    // ─── Title card ───────────────────────────────────────────────────────────
    private boolean inTitlecard = false;
    /**
     * Counts ticks since startTitlecard; it drives the fade and the close at TITLE_TOTAL (30+40+30
     * = 100 ticks).
     */
    private int     titleTick   = 0;
    /**
     * Kept so finishAndClose can stop exactly the instance that was started; null when no sound
     * was found.
     */
    private class_1113  titleMusic  = null;
    private static final int TITLE_FADE_IN  = 30;
    private static final int TITLE_HOLD     = 40;  // ticks logo is fully visible
    private static final int TITLE_FADE_OUT = 30;

    /** Total title card duration in ticks. */
    private static final int TITLE_TOTAL = TITLE_FADE_IN + TITLE_HOLD + TITLE_FADE_OUT;
    /**
     * Degrees, advanced by wall-clock time at 25 per second, so the rotation rate does not depend
     * on tick rate.
     */
    private float  modelYaw = 165f;
    private long   lastTime = 0L;

    // ─── Layout ───────────────────────────────────────────────────────────────
    private static final int HEADER_H = 33;
    /**
     * Height reserved for the Begin bar; it is excluded from the scroll area.
     */
    private static final int BOTTOM_H = 36;
    private static final int PADDING  = 14;
    private static final int SEC_GAP  = 24;

    // Attunement cards
    private static final int ATT_CARD_H = 50;
    private static final int ATT_GAP    = 6;

    // Soul box (two arrows + image + name + desc, no bar)
    private static final int SOUL_BOX_H   = 80;   // total box height
    // Battle style cards
    private static final int WPN_CARD_H = 44;

    /**
     * One fifth of the width, clamped to 140..200. For example, width 854 gives 170, and width 600
     * gives 120, which is raised to 140.
     */
    private int modelW()      { return Math.max(140, Math.min(200, field_22789 / 5)); }
    private int colX()        { return modelW() + 4; }
    private int colW()        { return field_22789 - colX() - 4; }
    private int scrollAreaY() { return HEADER_H + 1; }
    /**
     * Space between the header and the bottom bar, e.g. height 480 gives 480 - 33 - 36 = 411.
     */
    private int scrollAreaH() { return field_22790 - HEADER_H - BOTTOM_H; }

    /**
     * Label row (16) plus the 26-pixel race buttons.
     */
    private int raceH()   { return 16 + 26; }
    private int vesselH() { return 15 + 16 + 1; }
    private int attuneH() { return 16 + 11 + attunementCount() * (ATT_CARD_H + ATT_GAP); }
    /**
     * Race index 1 is the "Monster (WIP)" button; this choice hides the soul section and forces
     * soul 0 on submit.
     */
    private boolean isMonster() { return selectedRace == 1; }
    private int attunementCount() { return isMonster() ? 2 : ATTUNEMENT_NAMES.length; }
    /**
     * Zero for monsters, which collapses the section; totalContentH and battleStyleAbsY also drop
     * its trailing SEC_GAP.
     */
    private int soulH()   { return isMonster() ? 0 : 16 + 11 + SOUL_BOX_H; }  // header ~16, gap, box
    /**
     * Each card takes WPN_CARD_H plus 6 pixels of spacing.
     */
    private int battleStyleH()   { return 16 + 11 + BattleStyle.values().length * (WPN_CARD_H + 6); }

    /**
     * For a human: 14 + (42+24) + (32+24) + (107+24) + battleStyleH + 14 = 281 + battleStyleH.
     * Choosing monster removes 131 pixels.
     */
    private int totalContentH() {
        return PADDING
            + raceH()        + SEC_GAP
            + vesselH()      + SEC_GAP
            + soulH()        + (isMonster() ? 0 : SEC_GAP)
            + battleStyleH() + PADDING;
    }

    /**
     * Offsets within the scrolled content: race 14, vessel 80, soul 136, then battle style at 267
     * for a human or 136 for a monster.
     */
    private int raceAbsY()         { return PADDING; }
    private int vesselAbsY()       { return raceAbsY()   + raceH()   + SEC_GAP; }
    private int soulAbsY()         { return vesselAbsY() + vesselH() + SEC_GAP; }
    private int battleStyleAbsY()  { return soulAbsY()   + soulH()   + (isMonster() ? 0 : SEC_GAP); }

    /**
     * For example, absY 80 with scrollY 0 maps to 34 + 80 = 114; scrolling by 20 moves it to 94.
     */
    private int toScreenY(int absY) { return scrollAreaY() + absY - scrollY; }

    // ─── Constructor ──────────────────────────────────────────────────────────

    public CharacterCreationScreen() {
        super(class_2561.method_43470("Character Creation"));
    }

    @Override public boolean method_25421() { return false; }
    @Override public boolean method_25422()    { return false; }

    /**
     * Setting lastTime here keeps the first tick's yaw step from spanning the whole epoch.
     * updateFieldPos places the field before the first frame.
     */
    @Override
    protected void method_25426() {
        nameField = new class_342(this.field_22793, 0, 0, colW() - 28, 14, class_2561.method_43470(""));
        nameField.method_1880(24);
        nameField.method_25365(true);
        nameField.method_47404(class_2561.method_43470("Enter vessel name…")
            .method_27692(class_124.field_1063));
        this.method_37063(nameField);
        lastTime = System.currentTimeMillis();
        updateFieldPos();
    }

    /**
     * Keeps the widget aligned with the frame drawn by renderVesselSection (box at sy+15, 16
     * high), one pixel inside it.
     */
    private void updateFieldPos() {
        if (nameField == null) return;
        int iy = toScreenY(vesselAbsY()) + 16;
        nameField.method_46421(colX() + PADDING);
        nameField.method_46419(iy);
        // vis is true only when the whole 14-pixel row lies inside the scroll area. A partly
        // scrolled-out field gets false.
        boolean vis = iy >= scrollAreaY() && iy + 14 <= scrollAreaY() + scrollAreaH();
        nameField.method_1862(vis);
    }

    // ─── Tick / Render ────────────────────────────────────────────────────────

    @Override
    public void method_25393() {
        long now = System.currentTimeMillis();
        // For example, 50 ms between ticks adds 0.05 × 25 = 1.25 degrees.
        modelYaw += (now - lastTime) / 1000f * 25f;
        lastTime  = now;
        if (inTitlecard) {
            titleTick++;
            // This fires once titleTick reaches 100.
            if (titleTick >= TITLE_TOTAL) finishAndClose();
        }
    }

    /**
     * Left empty; the opaque fill at the start of method_25394 provides the background instead.
     */
    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) { }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        ctx.method_25294(0, 0, field_22789, field_22790, 0xFF050510);

        // The title card replaces the whole UI and skips the scroll and field updates.
        if (inTitlecard) { renderTitlecard(ctx); return; }

        // Clamped every frame because content height changes with the race choice and the window
        // size. Switching to monster can leave scrollY beyond the new maximum.
        maxScrollY = Math.max(0, totalContentH() - scrollAreaH());
        scrollY    = Math.max(0, Math.min(scrollY, maxScrollY));
        updateFieldPos();

        renderHeader(ctx);
        renderModelPanel(ctx);

        // All sections are drawn between this method_44379 call, bounded to the column's scroll
        // area, and the matching method_44380 below.
        ctx.method_44379(colX(), scrollAreaY(), colX() + colW(), scrollAreaY() + scrollAreaH());
        renderRaceSection(ctx, mx, my);
        renderVesselSection(ctx);
        if (!isMonster()) renderSoulSection(ctx, mx, my);
        renderBattleStyleSection(ctx, mx, my);
        ctx.method_44380();

        // The bar appears only when content overflows. With an area of 411 and content of 822,
        // thumbH is 205; at half scroll, thumbY = 34 + (206 × 0.5) = 137.
        if (maxScrollY > 0) {
            float ratio = (float) scrollY / maxScrollY;
            int barH    = scrollAreaH();
            int thumbH  = Math.max(20, barH * scrollAreaH() / totalContentH());
            int thumbY  = scrollAreaY() + (int)((barH - thumbH) * ratio);
            ctx.method_25294(field_22789 - 3, scrollAreaY(), field_22789, scrollAreaY() + barH, 0xFF111122);
            ctx.method_25294(field_22789 - 3, thumbY,        field_22789, thumbY + thumbH,      0xFF445588);
        }

        renderBottomBar(ctx, mx, my);
        // Called after all custom drawing, so whatever the superclass draws, including the added
        // nameField, lands on top.
        super.method_25394(ctx, mx, my, delta);
    }

    // ── Header ────────────────────────────────────────────────────────────────

    private void renderHeader(class_332 ctx) {
        ctx.method_25294(0, 0, field_22789, 1, 0xFF334466);
        ctx.method_27534(this.field_22793,
            class_2561.method_43470("Character Creation").method_27692(class_124.field_1065),
            field_22789 / 2, 6, 0xFFFFDD44);
        ctx.method_27534(this.field_22793,
            class_2561.method_43470("These choices are permanent").method_27692(class_124.field_1080),
            field_22789 / 2, 18, 0xFF8888AA);
        // Separator sits at HEADER_H; scrollAreaY starts one pixel lower, so content never
        // overlaps it.
        ctx.method_25294(0, HEADER_H, field_22789, HEADER_H + 1, 0xFF334466);
    }

    // ── Model panel ───────────────────────────────────────────────────────────

    private void renderModelPanel(class_332 ctx) {
        // ph runs to the screen bottom; renderBottomBar later covers the lower BOTTOM_H pixels
        // across the full width.
        int pw = modelW(), ph = field_22790 - HEADER_H;
        int px = 0, py = HEADER_H;
        ctx.method_25294(px, py, px + pw, py + ph, 0xFF080818);
        ctx.method_25294(px + pw, py, px + pw + 1, py + ph, 0xFF334466);
        ctx.method_27534(this.field_22793,
            class_2561.method_43470("Preview").method_27692(class_124.field_1080),
            px + pw / 2, py + 10, 0xFF8888AA);

        if (this.field_22787 != null && this.field_22787.field_1724 != null) {
            // One quarter of the panel height, clamped to 28..54, e.g. ph 447 gives 111, which is
            // capped to 54.
            int scale = Math.max(28, Math.min(54, ph / 4));
            int ex = px + pw / 2, ey = py + (int)(ph * 0.65f);
            // fmx swings between ex-scale and ex+scale as modelYaw grows. At yaw 165 and scale 54,
            // sin is about 0.259, so fmx is about ex-14.
            float fmx = ex - (float)(scale * Math.sin(Math.toRadians(modelYaw)));
            float fmy = ey - scale * 0.3f;
            // Any exception from method_2486 is swallowed, so a failure only skips the preview for
            // that frame.
            try {
                class_490.method_2486(ctx,
                    ex - scale / 2, ey - scale / 2, ex + scale / 2, ey + scale / 2,
                    scale, 0.0f, fmx, fmy, this.field_22787.field_1724);
            } catch (Exception ignored) { }
        }
    }

    // ── Race section ──────────────────────────────────────────────────────────

    private void renderRaceSection(class_332 ctx, int mx, int my) {
        int sy = toScreenY(raceAbsY());
        sectionLabel(ctx, "Race", colX() + PADDING, sy);
        int y  = sy + 16;
        // Two buttons split the padded column with an 8-pixel gap, e.g. colW 666 gives
        // (666-28-8)/2 = 315. method_25402 repeats this formula.
        int bw = (colW() - PADDING * 2 - 8) / 2;
        int bh = 26;
        String[] names = {"Human", "Monster (WIP)"};
        boolean[] avail = {true, true};

        for (int i = 0; i < names.length; i++) {
            int bx  = colX() + PADDING + i * (bw + 8);
            // hoverScroll means buttons scrolled out of the area never highlight.
            boolean sel = (selectedRace == i), hov = avail[i] && hoverScroll(mx, my, bx, y, bw, bh);
            int border  = sel ? 0xFF44DDFF : hov ? 0xFF336688 : 0xFF223344;
            int bg      = sel ? 0xFF0A1A2E : hov ? 0xFF0D1822 : 0xFF070710;
            int tc      = !avail[i] ? 0xFF555566 : sel ? 0xFF88EEFF : 0xFFCCCCCC;
            ctx.method_25294(bx-1, y-1, bx+bw+1, y+bh+1, border);
            ctx.method_25294(bx, y, bx+bw, y+bh, bg);
            // (bh-9)/2 = 8 centres a 9-pixel text row in the 26-pixel button.
            ctx.method_27534(this.field_22793,
                class_2561.method_43470(names[i]), bx+bw/2, y+(bh-9)/2, tc);
        }
    }

    // ── Vessel section ────────────────────────────────────────────────────────

    private void renderVesselSection(class_332 ctx) {
        // Only the frame is drawn here; the editable text is the nameField widget that
        // updateFieldPos moves into it.
        int sy = toScreenY(vesselAbsY());
        sectionLabel(ctx, "Vessel Name", colX() + PADDING, sy);
        int fx = colX() + PADDING - 1, fy = sy + 15;
        int fw = colW() - PADDING * 2 + 2, fh = 16;
        ctx.method_25294(fx-1, fy-1, fx+fw+1, fy+fh+1, 0xFF334466);
        ctx.method_25294(fx, fy, fx+fw, fy+fh, 0xFF08081A);
    }

    // ── Soul section ──────────────────────────────────────────────────────────

    private void renderSoulSection(class_332 ctx, int mx, int my) {
        int sy = toScreenY(soulAbsY());
        sectionLabel(ctx, "Soul Trait", colX() + PADDING, sy);
        ctx.method_27535(this.field_22793,
            class_2561.method_43470("Grants a passive ability in battle")
                .method_27692(class_124.field_1063),
            colX() + PADDING, sy + 13, 0xFF555566);

        // selectedSoul is kept in range by the modulo arithmetic in method_25402.
        SoulType soul = SOULS[selectedSoul];
        int bx = colX() + PADDING;
        int bw = colW() - PADDING * 2;
        int by = sy + 28;
        int bh = SOUL_BOX_H;

        // Box border tinted with soul color
        int sc = soul.getColor();
        // Keeps the soul's RGB but forces alpha 0x88, e.g. 0xFFFF0000 becomes 0x88FF0000.
        ctx.method_25294(bx-1, by-1, bx+bw+1, by+bh+1, (sc & 0x00FFFFFF) | 0x88000000);
        ctx.method_25294(bx, by, bx+bw, by+bh, 0xFF08080E);

        // Two arrow buttons on left and right sides
        int arW = 22, arH = 22;
        // Arrows are centred vertically: (80-22)/2 = 29 below the box top. The click handler uses
        // the same offsets.
        int ary = by + (bh - arH) / 2;
        int lax = bx + 6;
        int rax = bx + bw - 6 - arW;

        boolean lh = hoverScroll(mx, my, lax, ary, arW, arH);
        boolean rh = hoverScroll(mx, my, rax, ary, arW, arH);
        ctx.method_25294(lax, ary, lax+arW, ary+arH, lh ? 0xFF334466 : 0xFF111122);
        ctx.method_25294(rax, ary, rax+arW, ary+arH, rh ? 0xFF334466 : 0xFF111122);
        ctx.method_27534(this.field_22793, class_2561.method_43470("◀"),
            lax+arW/2, ary+(arH-9)/2, lh ? 0xFFFFFFFF : 0xFF8888AA);
        ctx.method_27534(this.field_22793, class_2561.method_43470("▶"),
            rax+arW/2, ary+(arH-9)/2, rh ? 0xFFFFFFFF : 0xFF8888AA);

        // Soul image — centred, square, within the box
        int soulSz = 24;
        int sx = bx + bw/2 - soulSz/2;
        int imgY = by + 8;   // tight to top edge
        class_2960 tex = class_2960.method_60655("turnbattle", "textures/souls/" + simpleTexPath(soul));
        RenderSystem.enableBlend();
        // Restores a full-opacity tint before the icon, since the title card path changes the
        // shader colour.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        ctx.method_25290(tex, sx, imgY, 0, 0, soulSz, soulSz, soulSz, soulSz);
        ctx.method_27534(this.field_22793,
            class_2561.method_43470(soul.getDisplayName()).method_27692(class_124.field_1067),
            bx+bw/2, imgY+soulSz+4, sc);
        // The wrap width leaves room for both arrows plus 20 pixels: bw - 44 - 20.
        drawWrappedCentered(ctx, soul.getDescription(),
            bx+bw/2, imgY+soulSz+15, bw-arW*2-20, 0xFF888899);

    }

    // ── Bottom bar ────────────────────────────────────────────────────────────

    private void renderBottomBar(class_332 ctx, int mx, int my) {
        int barY = field_22790 - BOTTOM_H;
        ctx.method_25294(0, barY, field_22789, barY + 1, 0xFF334466);
        ctx.method_25294(0, barY + 1, field_22789, field_22790, 0xFF050510);

        boolean ok = isValid();
        int bw = 110, bh = 20, bx = field_22789 / 2 - bw / 2, by = barY + (BOTTOM_H - bh) / 2;
        // Plain hover is used because the bar lies outside the scroll area.
        boolean hov = ok && hover(mx, my, bx, by, bw, bh);

        ctx.method_25294(bx-1, by-1, bx+bw+1, by+bh+1, ok ? (hov ? 0xFF88EEFF : 0xFF334466) : 0xFF222233);
        ctx.method_25294(bx, by, bx+bw, by+bh, hov ? 0xFF0A2040 : 0xFF05101E);
        ctx.method_27534(this.field_22793, class_2561.method_43470("Begin"),
            bx+bw/2, by+(bh-9)/2, ok ? (hov ? 0xFFFFFFFF : 0xFFCCCCDD) : 0xFF555566);

        if (!ok) ctx.method_27535(this.field_22793,
            class_2561.method_43470("Enter a vessel name to continue")
                .method_27692(class_124.field_1063),
            8, barY + (BOTTOM_H - 9) / 2, 0xFF555566);
    }

    // ── Title card ────────────────────────────────────────────────────────────

    private void renderTitlecard(class_332 ctx) {
        float alpha;
        // Alpha stays 1 for ticks 0..69, then falls linearly, e.g. tick 85 gives 1 - 15/30 = 0.5;
        // the clamp covers ticks past 100.
        if (titleTick < TITLE_FADE_IN + TITLE_HOLD)
            alpha = 1.0f;
        else
            alpha = 1.0f - (float)(titleTick - TITLE_FADE_IN - TITLE_HOLD) / TITLE_FADE_OUT;
        alpha = Math.max(0f, Math.min(1f, alpha));

        int ia = (int)(alpha * 255);
        // For example, alpha 0.5 gives ia 127 and the colour 0x7F000000.
        ctx.method_25294(0, 0, field_22789, field_22790, ia << 24 | 0x000000);

        class_2960 logo = class_2960.method_60655("turnbattle", "textures/gui/soulboundlogo2.png");
        int lw = Math.min(field_22789 - 40, 600);
        // Width is capped by 600 and by width-40; height keeps the 719:225 ratio, e.g. 600 gives
        // 187.
        int lh = (int)(lw * 225f / 719f);
        int lx = field_22789 / 2 - lw / 2, ly = field_22790 / 2 - lh / 2;
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
        ctx.method_25290(logo, lx, ly, 0, 0, lw, lh, lw, lh);
        // Resetting the tint stops the fade alpha from leaking into later drawing.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    private void startTitlecard() {
        inTitlecard = true;
        titleTick   = 0;
        // Looks up mus_intronoise in class_7923.field_41172; a null result leaves titleMusic null,
        // and the card runs silently.
        if (this.field_22787 != null) {
            class_3414 soundEvent = class_7923.field_41172
                .method_10223(class_2960.method_60655("turnbattle", "mus_intronoise"));
            if (soundEvent != null) {
                titleMusic = class_1109.method_4757(soundEvent, 1.0f, 1.0f);
                this.field_22787.method_1483().method_4873(titleMusic);
            }
        }
    }

    private void finishAndClose() {
        // The sound is stopped only if one was started, and the reference is cleared so it cannot
        // be stopped twice.
        if (titleMusic != null && this.field_22787 != null) {
            this.field_22787.method_1483().method_4870(titleMusic);
            titleMusic = null;
        }
        if (this.field_22787 != null) this.field_22787.method_1507(null);
    }

    // ─── Input ────────────────────────────────────────────────────────────────

    @Override
    public boolean method_25402(double mx, double my, int btn) {
        // Once the title card starts, every input handler returns false.
        if (inTitlecard) return false;
        int imx = (int)mx, imy = (int)my;
        // Section buttons are tested only inside the scroll area, matching the region where they
        // are drawn.
        boolean inScroll = imy >= scrollAreaY() && imy < scrollAreaY() + scrollAreaH();

        if (inScroll) {
            // Race
            int ry = toScreenY(raceAbsY()) + 16;
            int rbW = (colW() - PADDING*2 - 8) / 2, rbH = 26;
            for (int i = 0; i < 2; i++) {
                int bx = colX() + PADDING + i * (rbW + 8);
                if (hoverScroll(imx, imy, bx, ry, rbW, rbH)) {
                    selectedRace = i; TurnBattleSounds.playSelect(); return true;
                }
            }

            // Soul arrows
            if (!isMonster()) {
                // The +28 matches the box top (by) in renderSoulSection.
                int sBy = toScreenY(soulAbsY()) + 28;  // top of box
                int sbx = colX() + PADDING, sbw = colW() - PADDING * 2;
                int arW = 22, arH = 22;
                int ary = sBy + (SOUL_BOX_H - arH) / 2;
                if (hoverScroll(imx, imy, sbx + 6, ary, arW, arH)) {
                    // Wraps backwards: from index 0, left goes to SOULS.length-1.
                    selectedSoul = (selectedSoul - 1 + SOULS.length) % SOULS.length;
                    TurnBattleSounds.playSelect(); return true;
                }
                if (hoverScroll(imx, imy, sbx + sbw - 6 - arW, ary, arW, arH)) {
                    selectedSoul = (selectedSoul + 1) % SOULS.length;
                    TurnBattleSounds.playSelect(); return true;
                }
            }

            // Battle Style
            int bsListY = toScreenY(battleStyleAbsY()) + 28;
            BattleStyle[] bsStyles = BattleStyle.values();
            for (int i = 0; i < bsStyles.length; i++) {
                // Card rows step by WPN_CARD_H+6, the same spacing as renderBattleStyleSection.
                int cy = bsListY + i * (WPN_CARD_H + 6);
                if (hoverScroll(imx, imy, colX() + PADDING, cy, colW() - PADDING*2, WPN_CARD_H)) {
                    selectedBattleStyle = i; TurnBattleSounds.playSelect(); return true;
                }
            }
        }

        // Begin button (always fixed)
        int bw = 110, bh = 20, barY = field_22790 - BOTTOM_H;
        int bbx = field_22789/2-bw/2, bby = barY + (BOTTOM_H-bh)/2;
        // With an empty name, the click falls through to super.
        if (hover(imx, imy, bbx, bby, bw, bh) && isValid()) { submit(); return true; }

        return super.method_25402(mx, my, btn);
    }

    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        if (inTitlecard) return false;
        if ((int)my >= scrollAreaY() && (int)my < scrollAreaY() + scrollAreaH()) {
            // Each wheel unit moves 14 pixels, and positive sy scrolls up. For example, scrollY 30
            // with sy 1 becomes 16, clamped to 0..maxScrollY.
            scrollY = Math.max(0, Math.min(maxScrollY, scrollY - (int)(sy * 14)));
            return true;
        }
        return super.method_25401(mx, my, sx, sy);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        if (inTitlecard) return false;
        // Key codes 257 and 335 submit when the name is valid. They are checked before the focused
        // field can consume them.
        if ((key == 257 || key == 335) && isValid()) { submit(); return true; }
        // A focused field gets the key and its result is returned directly, so super never sees
        // it.
        if (nameField != null && nameField.method_25370()) return nameField.method_25404(key, scan, mods);
        return super.method_25404(key, scan, mods);
    }

    @Override
    public boolean method_25400(char c, int mods) {
        if (inTitlecard) return false;
        // Typed characters go only to the focused field, mirroring the key handler.
        if (nameField != null && nameField.method_25370()) return nameField.method_25400(c, mods);
        return super.method_25400(c, mods);
    }

    private void renderBattleStyleSection(class_332 ctx, int mx, int my) {
        // Cards extend 6 pixels further on each side than the other sections, and the label is
        // drawn here rather than through sectionLabel.
        int cx = colX() + PADDING - 6;
        int cw = colW() - PADDING * 2 + 12;
        int baseY = toScreenY(battleStyleAbsY());

        ctx.method_27535(this.field_22793,
            class_2561.method_43470("Battle Style").method_27692(class_124.field_1054),
            cx, baseY, 0xFFFFCC44);

        int listY = baseY + 14 + 13;
        BattleStyle[] styles = BattleStyle.values();
        for (int i = 0; i < styles.length; i++) {
            BattleStyle bs = styles[i];
            int cardY = listY + i * (WPN_CARD_H + 6);
            boolean sel = (selectedBattleStyle == i);
            boolean hov = hoverScroll(mx, my, cx, cardY, cw, WPN_CARD_H);
            int accent = sel ? 0xFF4488FF : hov ? 0xFF335577 : 0xFF223344;
            int border = sel ? 0xFF6699FF : hov ? 0xFF445566 : 0xFF334455;
            int bg     = sel ? 0xFF0A0A22 : 0xFF080818;
            ctx.method_25294(cx-1, cardY-1, cx+cw+1, cardY+WPN_CARD_H+1, border);
            ctx.method_25294(cx, cardY, cx+cw, cardY+WPN_CARD_H, bg);
            // A 4-pixel stripe on the card's left edge shows the selected or hovered state.
            ctx.method_25294(cx, cardY, cx+4, cardY+WPN_CARD_H, accent);

            ctx.method_27535(this.field_22793,
                class_2561.method_43470(bs.displayName).method_27692(sel ? class_124.field_1068 : class_124.field_1080),
                cx+8, cardY+6, sel ? 0xFFFFFFFF : 0xFF888888);
            String desc = bs.description;
            ctx.method_27535(this.field_22793,
                class_2561.method_43470(desc).method_27692(class_124.field_1063),
                cx+8, cardY+18, 0xFF666677);
        }
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────

    private void submit() {
        TurnBattleSounds.playSelect();
        // Empty or whitespace-only names fall back to "Vessel".
        String vname = nameField != null ? nameField.method_1882().trim() : "Vessel";
        if (vname.isEmpty()) vname = "Vessel";
        class_2540 buf = PacketByteBufs.create();
        // Write order is race, attunement, soul, name, battle style; whatever reads
        // CHAR_CREATE_DONE must read in that order. For monsters, soul is sent as 0.
        buf.method_53002(selectedRace);
        buf.method_53002(selectedAttunement);
        buf.method_53002(isMonster() ? 0 : selectedSoul);
        buf.method_10788(vname, 32);
        buf.method_53002(selectedBattleStyle);
        Net121.sendToServer(TurnBattleMod.CHAR_CREATE_DONE, buf);
        // The title card starts right after sending, without waiting for any reply.
        startTitlecard();
    }

    private boolean hover(int mx, int my, int x, int y, int w, int h) {
        // Half-open ranges: x is inside, x+w is not. For example, x 10 and w 5 accept 10..14.
        return mx >= x && mx < x+w && my >= y && my < y+h;
    }
    private boolean hoverScroll(int mx, int my, int x, int y, int w, int h) {
        // Also requires the pointer to be inside the scroll area, so clipped content cannot be
        // hovered or clicked.
        return my >= scrollAreaY() && my < scrollAreaY() + scrollAreaH() && hover(mx, my, x, y, w, h);
    }
    /**
     * Both submit paths check this first, so a name of only spaces never submits.
     */
    private boolean isValid() { return nameField != null && !nameField.method_1882().trim().isEmpty(); }

    private void sectionLabel(class_332 ctx, String label, int x, int y) {
        ctx.method_27535(this.field_22793,
            class_2561.method_43470(label).method_27692(class_124.field_1075),
            x, y, 0xFF44DDFF);
    }

    private void drawWrappedCentered(class_332 ctx, String text, int cx, int y, int maxW, int color) {
        List<String> lines = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        // Greedy wrap: words are added until the measured width exceeds maxW. A single word wider
        // than maxW still gets its own line, because cur is empty. The -1 limit keeps the empty
        // words produced by repeated spaces.
        for (String word : text.split(" ", -1)) {
            String test = cur.isEmpty() ? word : cur + " " + word;
            if (this.field_22793.method_1727(test) > maxW && !cur.isEmpty()) {
                lines.add(cur.toString()); cur = new StringBuilder(word);
            } else cur = new StringBuilder(test);
        }
        if (!cur.isEmpty()) lines.add(cur.toString());
        // Line spacing is the font's field_2000 plus 2 pixels.
        int lh = this.field_22793.field_2000 + 2;
        for (int i = 0; i < lines.size(); i++)
            ctx.method_27534(this.field_22793, class_2561.method_43470(lines.get(i)), cx, y + i * lh, color);
    }

    /**
     * The switch has no default, so any new SoulType constant needs a case here. ORI and MONSTER
     * keep entries even though the picker excludes them.
     */
    private String simpleTexPath(SoulType soul) {
        return switch (soul) {
            case DETERMINATION -> "redsoulsimple.png";
            case PERSEVERANCE  -> "purplesoulsimple.png";
            case INTEGRITY     -> "bluesoulsimple.png";
            case PATIENCE      -> "cyansoulsimple.png";
            case JUSTICE       -> "yellowsoulsimple.png";
            case BRAVERY       -> "orangesoulsimple.png";
            case KINDNESS      -> "greensoulsimple.png";
            case ORI           -> "orisoulsimple.png";
            case MONSTER       -> "monstersoulsimple.png";
        };
    }
}
