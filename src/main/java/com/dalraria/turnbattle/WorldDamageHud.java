package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * Client-side HP columns drawn in the bottom-left corner.
 *
 * Each column slides up when triggered and slides away once its hold time runs out;
 * holding R keeps all columns visible and shows an EXP panel in the bottom-right.
 *
 * Each damage or heal event creates a floating pixel-font number that arcs upward then fades.
 */
@Environment(EnvType.CLIENT)
public class WorldDamageHud {

    private static final int   COL_W    = 90;
    private static final int   COL_H    = 19;
    private static final int   COL_GAP  = 3;
    private static final int   PAD      = 4;
    private static final int   MARGIN   = 4;
    private static final int   SLIDE_TICKS = 10;
    private static final int   HOLD_TICKS  = 60;

    // ── Column state ─────────────────────────────────────────────────────────

    private static class ColState {
        float        hp, maxHp;
        String       name = "";
        SoulType     soul;
        int          holdCountdown = 0;
        int          slideTick     = 0;

        // active floating damage numbers
        final List<DmgEntry> dmgNumbers = new ArrayList<>();

        ColState(float hp, float maxHp, String name, SoulType soul) {
            this.hp = hp; this.maxHp = maxHp; this.name = name; this.soul = soul;
        }

        boolean wantsVisible(boolean rHeld) {
            return rHeld || holdCountdown > 0;
        }
    }

    // Pixel font used for all damage / heal numbers
    private static final class_2960 DAMAGE_FONT =
            class_2960.method_60655("turnbattle", "damage_numbers");

    private static class DmgEntry {
        float  amount;
        boolean isHeal;
        int    born;    // client globalTick at spawn
        DmgEntry(float a, boolean heal, int born) {
            amount = a; isHeal = heal; this.born = born;
        }
    }

    private static final int DMG_NUM_TICKS = 40;  // lifetime of a floating number

    /**
     * Counts client ticks; a DmgEntry's age is globalTick minus its born value.
     */
    private static int  globalTick        = 0;
    // Wall-clock time at last tick() call — used for sub-tick interpolation in render()
    private static long lastTickRealTimeNanos = 0L;
    // Cached render delta (recomputed each frame, used to animate the numbers)
    private static float lastRenderDelta      = 1.0f;

    private static final ColState selfCol = new ColState(20f, 20f, "", null);
    /**
     * Concurrent map, since event handlers may add columns while tick() prunes them.
     */
    private static final Map<UUID, ColState> partyCol = new ConcurrentHashMap<>();

    private static boolean rHeld    = false;
    private static int     rSlideTick = 0;   // separate slide for EXP bar

    // ── Event handlers ────────────────────────────────────────────────────────

    /** Shows a damage number on the column for the given player (null uuid = self). */
    public static void onDamage(float hp, float maxHp, float dmg, String name, UUID uuid) {
        ColState col = getOrCreateCol(hp, maxHp, name, uuid);
        col.holdCountdown = HOLD_TICKS;
        col.dmgNumbers.add(new DmgEntry(dmg, false, globalTick));
    }

    /** Shows a heal number on the column for the given player (null uuid = self). */
    public static void onHeal(float hp, float maxHp, float amount, String name, UUID uuid) {
        ColState col = getOrCreateCol(hp, maxHp, name, uuid);
        col.holdCountdown = HOLD_TICKS;
        col.dmgNumbers.add(new DmgEntry(amount, true, globalTick));
    }

    private static ColState getOrCreateCol(float hp, float maxHp, String name, UUID uuid) {
        if (uuid != null) {
            // A column created here has no soul until the party-list lookup below finds a match.
            ColState col = partyCol.computeIfAbsent(uuid,
                    k -> new ColState(hp, maxHp, name, null));
            // Every event overwrites the displayed HP and name with the values sent alongside it.
            col.hp = hp; col.maxHp = maxHp; col.name = name;
            // Look up soul from the client party list
            for (TurnBattleClientMod.PartyMemberInfo m : TurnBattleClientMod.clientPartyPlayers) {
                if (m.uuid().equals(uuid)) { col.soul = m.soul(); break; }
            }
            return col;
        } else {
            selfCol.hp = hp; selfCol.maxHp = maxHp; selfCol.name = name;
            selfCol.soul = TurnBattleClientMod.clientSoul;
            return selfCol;
        }
    }

    public static void setRHeld(boolean held) { rHeld = held; }

    // ── Per-tick update ───────────────────────────────────────────────────────

    public static void tick() {
        class_310 mc = class_310.method_1551();
        globalTick++;
        lastTickRealTimeNanos = System.nanoTime();

        // Remove departed party members
        Set<UUID> current = new HashSet<>();
        for (TurnBattleClientMod.PartyMemberInfo m : TurnBattleClientMod.clientPartyPlayers)
            current.add(m.uuid());
        // Drops columns for players no longer in the client party list; the self column is kept
        // separately and is never removed.
        partyCol.keySet().retainAll(current);

        // While R is held, refresh self and party columns from live data
        if (rHeld && mc.field_1724 != null) {
            selfCol.hp  = mc.field_1724.method_6032();
            selfCol.maxHp = mc.field_1724.method_6063();
            selfCol.soul  = TurnBattleClientMod.clientSoul;
            // Shows the vessel name when one is set, otherwise the player's own name.
            selfCol.name = TurnBattleClientMod.clientVesselName.isEmpty()
                    ? mc.field_1724.method_5477().getString()
                    : TurnBattleClientMod.clientVesselName;

            for (TurnBattleClientMod.PartyMemberInfo m : TurnBattleClientMod.clientPartyPlayers) {
                ColState pc = partyCol.computeIfAbsent(m.uuid(),
                        k -> new ColState(m.hp(), m.maxHp(), m.vesselName(), m.soul()));
                pc.hp = m.hp(); pc.maxHp = m.maxHp(); pc.name = m.vesselName().isEmpty() ? m.name() : m.vesselName();
                pc.soul = m.soul();
            }
        }

        // Advance slide animation
        tickSlide(selfCol);
        for (ColState c : partyCol.values()) tickSlide(c);

        // R panel slide (separate from column slide)
        if (rHeld) rSlideTick = Math.min(SLIDE_TICKS, rSlideTick + 2);
        else       rSlideTick = Math.max(0, rSlideTick - 2);

        // Tick floating damage numbers
        tickNumbers(selfCol);
        for (ColState c : partyCol.values()) tickNumbers(c);
    }

    private static void tickSlide(ColState c) {
        // The countdown runs first, so a column triggered with HOLD_TICKS stays wanted for 59 more
        // ticks, then takes 10 ticks to slide away.
        if (c.holdCountdown > 0) c.holdCountdown--;
        boolean want = c.wantsVisible(rHeld);
        if (want) {
            if (c.slideTick < SLIDE_TICKS) c.slideTick++;
        } else {
            if (c.slideTick > 0) c.slideTick--;
        }
    }

    private static void tickNumbers(ColState c) {
        // Numbers are removed once they reach 40 ticks old, matching the prog >= 1 cutoff in
        // render.
        c.dmgNumbers.removeIf(e -> (globalTick - e.born) >= DMG_NUM_TICKS);
    }

    // ── Rendering ─────────────────────────────────────────────────────────────

    public static void render(class_332 ctx) {
        class_310 mc = class_310.method_1551();
        // The HUD is skipped whenever that client option flag is set.
        if (mc.field_1690.field_1842) return;

        // Compute frame-level partial tick once so every floating number
        // shares the same interpolation value.
        if (lastTickRealTimeNanos == 0L) lastTickRealTimeNanos = System.nanoTime();
        float secondsSinceLastTick = (System.nanoTime() - lastTickRealTimeNanos) / 1_000_000_000f;
        // Fraction of a 50 ms (20 TPS) tick since the last tick, clamped to 0..1; e.g. 25 ms gives
        // 0.5, which smooths the number motion between ticks.
        lastRenderDelta = Math.min(1f, Math.max(0f, secondsSinceLastTick / 0.05f));

        int screenW = mc.method_22683().method_4486();
        int screenH = mc.method_22683().method_4502();
        class_327 tr = mc.field_1772;

        // Build ordered list of visible columns (self first, then party)
        List<ColState> cols = new ArrayList<>();
        // Columns fully slid away are skipped, so the gaps close up and the visible ones stack
        // from the bottom.
        if (selfCol.slideTick > 0) cols.add(selfCol);
        for (TurnBattleClientMod.PartyMemberInfo m : TurnBattleClientMod.clientPartyPlayers) {
            ColState pc = partyCol.get(m.uuid());
            if (pc != null && pc.slideTick > 0) cols.add(pc);
        }

        for (int ci = 0; ci < cols.size(); ci++) {
            ColState c = cols.get(ci);

            float ease = smoothstep((float) c.slideTick / SLIDE_TICKS);
            // Fully hidden (ease 0) means 33 px down (19 + 4 + 10), below the screen edge.
            int offY = (int)((1f - ease) * (COL_H + MARGIN + 10));

            int colX = MARGIN;
            // Each later column sits 22 px higher (COL_H 19 + COL_GAP 3).
            int colY = screenH - MARGIN - COL_H - (ci * (COL_H + COL_GAP)) + offY;

            int soulRgb = c.soul != null ? 0xFF000000 | c.soul.getColor() : 0xFF22BB44;
            int border  = soulRgb;
            int bg      = 0xEE000000;

            ctx.method_25294(colX - 1, colY - 1, colX + COL_W + 1, colY + COL_H + 1, border);
            ctx.method_25294(colX, colY, colX + COL_W, colY + COL_H, bg);

            int rowY = colY + 2;
            ctx.method_25303(tr, c.name, colX + PAD, rowY, 0xFFFFFFFF);
            String hpStr = (int) c.hp + "/" + (int) c.maxHp;
            ctx.method_25303(tr, hpStr, colX + COL_W - PAD - tr.method_1727(hpStr), rowY, 0xFFFFFFFF);

            int barX = colX + PAD;
            int barW = COL_W - PAD * 2;
            int barY = rowY + tr.field_2000 + 2;
            int barH = 4;
            // Guards against a zero maxHp and clamps to 0..1, so overheal or negative HP cannot
            // overflow the bar.
            float frac = c.maxHp > 0f ? Math.max(0f, Math.min(1f, c.hp / c.maxHp)) : 0f;
            int fill = (int)(barW * frac);

            ctx.method_25294(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, 0xFF111111);
            ctx.method_25294(barX, barY, barX + barW, barY + barH, 0xFF222222);
            if (fill > 0) {
                ctx.method_25294(barX, barY, barX + fill, barY + barH, soulRgb);
                // Top 2 px strip is the soul colour blended 40% toward white, as a highlight.
                ctx.method_25294(barX, barY, barX + fill, barY + 2, lerpColor(soulRgb, 0xFFFFFFFF, 0.4f));
            }

            // ── Floating damage / heal numbers ────────────────────────────────
            // Drawn above the column, centered horizontally, in the pixel font
            // at 2x scale with a black outline for visibility over any background.
            int dmgCX = colX + COL_W / 2;
            int dmgBY = colY - 4;   // launch point — just above the column
            for (DmgEntry e : c.dmgNumbers) {
                float prog = ((globalTick - e.born) + lastRenderDelta) / (float) DMG_NUM_TICKS;
                if (prog >= 1f || prog < 0f) continue;

                // Rounds up, so a 0.3 hit still shows "-1"; a zero amount shows "-0".
                String txt = e.isHeal ? "+" + (int) Math.ceil(e.amount) : "-" + (int) Math.ceil(e.amount);

                // ── Motion: hop up to the resting height, hold, then drift up ──
                float arcRise  = 24f;   // how high above dmgBY the number comes to rest (pixels)
                float arcPeak  = 0.45f; // fraction of lifetime at which it reaches the resting height
                float yOff;
                if (prog < arcPeak) {
                    // Rising: linear climb plus an extra parabolic hop
                    float t = prog / arcPeak;
                    float arc = 4f * t * (1f - t); // parabola 0→1→0
                    // At prog 0.225 (t = 0.5) the arc adds 30 px, so y is -12 - 30 = -42; at t = 1
                    // it lands on exactly -24, matching the hold phase.
                    yOff = -arcRise * t - arc * 30f;
                } else if (prog < 0.70f) {
                    // Hold at rest height
                    yOff = -arcRise;
                } else {
                    // Drift up 8px while fading
                    float t = (prog - 0.70f) / 0.30f;
                    yOff = -arcRise - t * 8f;
                }
                float drawY = dmgBY + yOff;

                // ── Scale pop: squashed → settle → stretch ────────────────────
                float scaleX = 1f;
                float scaleY = 1f;
                if (prog < 0.12f) {
                    // Pop in: X 1.6 → 1.0, Y 0.3 → 1.0
                    float t = prog / 0.12f;
                    // Both scales reach exactly 1.0 at prog 0.12, so nothing jumps when the hold
                    // phase starts.
                    float raw = 1.6f - (t * 0.6f);   // wide at first
                    scaleX = raw;
                    scaleY = 0.3f + (t * 0.7f);      // flat at first
                } else if (prog < 0.70f) {
                    scaleX = 1f; scaleY = 1f;
                } else {
                    // Stretch vertically as it fades
                    float t = (prog - 0.70f) / 0.30f;
                    scaleX = 1f;
                    scaleY = 1f + (t * 0.5f);
                }

                // ── Fade ──────────────────────────────────────────────────────
                float alpha01 = prog < 0.70f ? 1f : 1f - ((prog - 0.70f) / 0.30f);
                int alpha = (int)(alpha01 * 255f);
                if (alpha <= 0) continue;
                // The alpha goes into the top byte; the heal colour is green, damage is white.
                int numColor = (alpha << 24) | (e.isHeal ? 0x44FF44 : 0xFFFFFF);

                // Measure in base pixel-font units, then scale everything together.
                float dmgScale = 2f;
                class_2583 dmgStyle = class_2583.field_24360.method_27704(DAMAGE_FONT);
                // The width is measured unscaled and multiplied by 2 so it matches the font height
                // scale used for centring.
                int tw    = (int)(tr.method_27525(
                        class_2561.method_43470(txt).method_10862(dmgStyle)) * dmgScale);
                float fontH = tr.field_2000 * dmgScale;

                // Pivot into a local coordinate space centred on the label so the
                // scale is applied around its centre.
                class_4587 matrices = ctx.method_51448();
                matrices.method_22903();
                // Translates to the label's centre before scaling, so squash and stretch grow
                // about the middle rather than the top-left.
                matrices.method_46416(dmgCX, drawY + (fontH * 0.5f), 0f);
                matrices.method_22905(scaleX * dmgScale, scaleY * dmgScale, 1.0f);

                // Draw centred at origin — drawDmgText adds the black outline
                drawDmgText(ctx, tr, txt, -(int)(tw / (2f * dmgScale)), -(int)(fontH / (2f * dmgScale)), numColor);

                // Pops the matrix pushed above so each number's transform does not leak into the
                // next.
                matrices.method_22909();
            }
        }

        // ── R-held EXP bar ────────────────────────────────────────────────────
        if (rSlideTick > 0) {
            float ease = smoothstep((float) rSlideTick / SLIDE_TICKS);
            int panW = COL_W;
            int panH = 30;
            int offY = (int)((1f - ease) * (panH + MARGIN + 10));
            int panX = screenW - MARGIN - panW;
            int panY = screenH - MARGIN - panH + offY;

            SoulType mySoul = TurnBattleClientMod.clientSoul;
            int soulRgb = mySoul != null ? 0xFF000000 | mySoul.getColor() : 0xFF22BB44;
            int border  = soulRgb;

            ctx.method_25294(panX - 1, panY - 1, panX + panW + 1, panY + panH + 1, border);
            ctx.method_25294(panX, panY, panX + panW, panY + panH, 0xEE000000);

            // Level text
            int lv  = TurnBattleClientMod.clientPlayerLevel;
            int exp = TurnBattleClientMod.clientExp;
            // Clamped to at least 1 to avoid dividing by zero when the needed EXP is still unset.
            int need = Math.max(1, TurnBattleClientMod.clientExpNeeded);

            ctx.method_25303(tr, "Lv. " + lv, panX + PAD, panY + PAD - 1, 0xFFFFFF44);
            String expStr = exp + "/" + need;
            ctx.method_25303(tr, expStr, panX + panW - PAD - tr.method_1727(expStr), panY + PAD - 1, 0xFFCCCCCC);
            int barX = panX + PAD;
            int barW = panW - PAD * 2;
            int barY = panY + PAD - 1 + tr.field_2000 + 3;
            int barH = 4;
            float expFrac = Math.max(0f, Math.min(1f, (float) exp / need));
            int fill = (int)(barW * expFrac);

            ctx.method_25294(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, 0xFF111111);
            ctx.method_25294(barX, barY, barX + barW, barY + barH, 0xFF222222);
            if (fill > 0) {
                ctx.method_25294(barX, barY, barX + fill, barY + barH, 0xFFFFEE44);
                ctx.method_25294(barX, barY, barX + fill, barY + 2, lerpColor(0xFFFFEE44, 0xFFFFFFFF, 0.4f));
            }

            ctx.method_25303(tr, "EXP", panX + PAD, barY + barH + 3, 0xFF888888);
        }
    }

    /**
     * Renders a damage number using the dedicated damage_numbers font.
     * Draws a black outline then the coloured fill so numbers read clearly over any background.
     */
    private static void drawDmgText(class_332 ctx, class_327 tr,
                                     String text, int x, int y, int color) {
        class_2583 style = class_2583.field_24360.method_27704(DAMAGE_FONT);
        class_2561 t = class_2561.method_43470(text).method_10862(style);
        // Black outline (drawn at 4 neighbours) then coloured fill on top
        int outline = color & 0xFF000000 | 0x000000;
        ctx.method_51439(tr, class_2561.method_43470(text).method_10862(style),
                x - 1, y,     outline, false);
        ctx.method_51439(tr, class_2561.method_43470(text).method_10862(style),
                x + 1, y,     outline, false);
        ctx.method_51439(tr, class_2561.method_43470(text).method_10862(style),
                x,     y - 1, outline, false);
        ctx.method_51439(tr, class_2561.method_43470(text).method_10862(style),
                x,     y + 1, outline, false);
        ctx.method_51439(tr, t, x, y, color, false);
    }

    // ── Math helpers ──────────────────────────────────────────────────────────

    private static float smoothstep(float t) { return t * t * (3f - 2f * t); }

    /**
     * Alpha is forced to fully opaque; only RGB is interpolated, truncating each channel.
     */
    private static int lerpColor(int a, int b, float t) {
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        return 0xFF000000
                | (((int)(ar + (br - ar) * t)) << 16)
                | (((int)(ag + (bg - ag) * t)) << 8)
                |  ((int)(ab + (bb - ab) * t));
    }
}
