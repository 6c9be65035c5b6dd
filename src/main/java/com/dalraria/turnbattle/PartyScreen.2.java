package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class PartyScreen extends class_437 {

    /**
     * Placeholder player values; the HP fraction below guards against a zero max.
     */
    private int playerLevel = 1;
    private float playerHp = 20.0f;
    private float playerMaxHp = 20.0f;
    private CharStats playerStats = new CharStats();

    private static final class_2960 TEX_STAT_SOUL = gui("spr_statsoul.png");
    private static final class_2960 TEX_STATS_TEXT = gui("spr_statstext.png");
    private static final class_2960 TEX_STATS_TEXT_HL = gui("spr_statstext_highlight.png");
    private static final class_2960 TEX_SKILL_TEXT = gui("spr_skilltext.png");
    private static final class_2960 TEX_SKILL_TEXT_HL = gui("spr_skilltext_highlight.png");
    private static final class_2960 TEX_EQUIP_TEXT = gui("spr_equiptext.png");
    private static final class_2960 TEX_EQUIP_TEXT_HL = gui("spr_equiptexthighlight.png");
    private static final class_2960 TEX_INFO_TEXT = gui("spr_infotext.png");
    private static final class_2960 TEX_TP_TEXT = gui("spr_tptext.png");
        /** Selected party member for the STATS tab: 0 = the player, 1+ = unlocked recruit, 20000+ = custom recruit. */
    private int statTarget = 0;

    private String statInfoHoverText = null;


    private int SCALE;
    private int PANEL_W;
    private int PANEL_H;

    private void renderStatsSubTab(class_332 ctx, int panelX, int contentY, int mx, int my) {
        statInfoHoverText = null;
        // ── Party member tabs ──────────────────────────────────────────────────
        statMemberTabRegions.clear();
        statMemberFaceRegions.clear();

        // Builds member list: Player + unlocked recruits + custom party members
        List<String> memberLabels = new ArrayList<>();
        List<Integer> memberLevels = new ArrayList<>();
        memberLabels.add(!TurnBattleClientMod.clientVesselName.isEmpty()
                ? TurnBattleClientMod.clientVesselName : "YOU");
        memberLevels.add(playerLevel);
        for (Recruit r : Recruit.values()) {
            int ri = r.ordinal();
            if (ri < TurnBattleClientMod.clientRecruitUnlocked.length
                    && TurnBattleClientMod.clientRecruitUnlocked[ri]) {
                memberLabels.add(r.displayName);
                memberLevels.add(TurnBattleClientMod.clientRecruitLevels[ri]);
            }
        }
        // Custom recruits — one tab each
        String[] cNames = TurnBattleClientMod.customRecruitNames;
        int[]    cLevels = TurnBattleClientMod.customRecruitLevels;
        if (cNames != null) {
            for (int ci = 0; ci < cNames.length; ci++) {
                memberLabels.add(cNames[ci]);
                // A missing or short levels array falls back to level 1, so the label and level
                // lists always stay the same length.
                memberLevels.add(cLevels != null && ci < cLevels.length ? cLevels[ci] : 1);
            }
        }

        // statTarget codes: 0 = player, 1..K = unlocked recruit K-th,
        // 20000+i = custom recruit ci. Build parallel target list.
        List<Integer> memberTargets = new ArrayList<>();
        // The target list is built in the same order as the labels and levels, so index i in all
        // three lists refers to the same member.
        memberTargets.add(0);
        int seqIdx = 1;
        for (Recruit r : Recruit.values()) {
            int ri = r.ordinal();
            if (ri < TurnBattleClientMod.clientRecruitUnlocked.length
                    && TurnBattleClientMod.clientRecruitUnlocked[ri]) {
                memberTargets.add(seqIdx++);
            }
        }
        if (cNames != null) {
            for (int ci = 0; ci < cNames.length; ci++) memberTargets.add(20000 + ci);
        }

        int total = memberLabels.size();
        // Resolve each member tab's soul color up front so ALL the tabs can be
        // tinted — only the selected member's color reads at full strength.
        SoulType[] memberSouls = new SoulType[total];
        for (int i = 0; i < total; i++) {
            int tgt = memberTargets.get(i);
            if (tgt == 0) {
                memberSouls[i] = TurnBattleClientMod.clientSoul;
            } else if (tgt < 20000) {
                // The recruit tab code is a 1-based count among unlocked recruits, not an ordinal,
                // so the unlock array is rescanned to find the K-th unlocked one; e.g. with
                // unlocked ordinals {0, 3}, code 2 maps to ordinal 3. This loop must skip exactly
                // what the tab-building loops skip, or tabs and souls drift apart.
                int recruitIdx = 0;
                int seen = 0;
                for (Recruit r : Recruit.values()) {
                    int ri = r.ordinal();
                    if (ri < TurnBattleClientMod.clientRecruitUnlocked.length
                            && TurnBattleClientMod.clientRecruitUnlocked[ri]) {
                        // Pre-increment counts this recruit before comparing, which makes the
                        // count 1-based to match codes starting at 1.
                        if (++seen == tgt) { recruitIdx = ri; break; }
                    }
                }
                // If no unlocked recruit matches, recruitIdx stays 0 and the first recruit's soul
                // is used.
                memberSouls[i] = Recruit.values()[recruitIdx].soulType;
            } else {
                int ci = tgt - 20000;
                int[] souls = TurnBattleClientMod.customRecruitSouls;
                // Out-of-range or negative soul indices give null, which later draws as grey and
                // "No Soul" rather than throwing.
                memberSouls[i] = (souls != null && ci < souls.length && souls[ci] >= 0
                        && souls[ci] < SoulType.values().length)
                        ? SoulType.values()[souls[ci]] : null;
            }
        }

        int tabH = 20;
        int tabY = contentY;
        // Math.max guards the division when there are no members; integer division can leave up to
        // total-1 pixels unused at the right edge.
        int slotW = PANEL_W / Math.max(1, total);
        for (int i = 0; i < total; i++) {
            int sx = panelX + i * slotW;
            boolean isActive = memberTargets.get(i) == statTarget;
            // Member soul color: the selected tab lights up in its full color,
            // the others stay visible (dimmed) for quick soul identification.
            SoulType soul = memberSouls[i];
            int soulColor = soul != null ? soul.getColor() : 0xFF888888;
            // Forces full alpha on the active border; inactive borders are darkened to 40%, e.g.
            // 0xFF888888 becomes 0xFF363636.
            int borderColor = isActive ? (0xFF000000 | soulColor)
                    : darkenColor(soulColor, 0.4f);

            boolean hover = mx >= sx && mx < sx + slotW
                    && my >= tabY && my < tabY + tabH;
            ctx.method_25294(sx, tabY, sx + slotW, tabY + tabH, isActive ? 0xFF10141C : hover ? 0xFF0C0F16 : 0xFF080A0E);
            ctx.method_25294(sx, tabY, sx + slotW, tabY + 2, borderColor);
            ctx.method_25294(sx, tabY + tabH - 2, sx + slotW, tabY + tabH, borderColor);
            ctx.method_25294(sx, tabY, sx + 2, tabY + tabH, borderColor);
            ctx.method_25294(sx + slotW - 2, tabY, sx + slotW, tabY + tabH, borderColor);

            // Face texture (8x8 front + 8x8 hat at x=40) at 14x14 px, left side
            class_2960 faceTex = resolveTargetFaceTexture(
                    i == 0 ? -1 : 0, memberLabels.get(i));
            int faceSz = 14;
            int faceX = sx + 5;
            int faceY = tabY + (tabH - faceSz) / 2;

            if (faceTex != null) {
                com.mojang.blaze3d.systems.RenderSystem.enableBlend();
                com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                // Two passes over a 64x64 skin: the 8x8 face at (8,8), then the hat layer at
                // (40,8) drawn on top, relying on the blend enabled above.
                ctx.method_25293(faceTex, faceX, faceY, faceSz, faceSz,
                        8f, 8f, 8, 8, 64, 64);
                ctx.method_25293(faceTex, faceX, faceY, faceSz, faceSz,
                        40f, 8f, 8, 8, 64, 64);
            }

            ctx.method_27535(this.field_22793,
                    class_2561.method_43470(memberLabels.get(i))
                            .method_27692(isActive ? class_124.field_1075
                                    : class_124.field_1080),
                    faceX + faceSz + 6, tabY + (tabH - this.field_22793.field_2000) / 2, 0xFFFFFFFF);

            // Face regions double as the active member's skin picker — every
            // member but Ori.
            boolean skinPickable = isActive && i != 0
                    && !memberLabels.get(i).equals(Recruit.ORI.displayName);
            if (skinPickable) {
                boolean faceHover = mx >= faceX && mx < faceX + faceSz
                        && my >= faceY && my < faceY + faceSz;
                // Set during the tab loop but can be overwritten later by the soul-row hover,
                // since that check runs afterwards.
                if (faceHover) statInfoHoverText = "Change your recruit's skin";
                statMemberFaceRegions.put(i, new int[]{faceX, faceY, faceSz, faceSz});
            }

            int[] region = {sx, tabY, slotW, tabH};
            statMemberTabRegions.put(i, region);
        }
        // Keeps the labels in the same tab-index order as the hit-region maps, for lookups outside
        // rendering.
        statMemberLabelsCache = memberLabels;

        // ── Soul row + stats bars for selected member ──────────────────────────
        int y = tabY + tabH + 1;
        boolean isPlayerTarget = (statTarget == 0);
        CharStats stats;
        float maxHp, curHp;
        SoulType selSoul;
        if (statTarget == 0) {
            stats = playerStats;
            maxHp = playerMaxHp;
            curHp = playerHp;
            selSoul = TurnBattleClientMod.clientSoul;
        } else if (statTarget < 20000) {
            // Same 1-based mapping as the soul loop; unmatched codes fall back to ordinal 0.
            int recruitIdx = 0;
            int seen = 0;
            for (Recruit r : Recruit.values()) {
                int ri = r.ordinal();
                if (ri < TurnBattleClientMod.clientRecruitUnlocked.length
                        && TurnBattleClientMod.clientRecruitUnlocked[ri]) {
                    seen++;
                    if (seen == statTarget) { recruitIdx = ri; break; }
                }
            }
            // Falls back to default stats when the stats array is shorter than the recruit index,
            // so stats is never null here.
            stats = recruitIdx < TurnBattleClientMod.clientRecruitStats.length
                    ? TurnBattleClientMod.clientRecruitStats[recruitIdx]
                    : new CharStats();
            // Recruit max HP is a base of 20 plus vitality HP; missing current HP reads as full.
            maxHp = 20.0f + stats.vitalityHp();
            float[] rHp = TurnBattleClientMod.clientRecruitHp;
            curHp = rHp != null && recruitIdx < rHp.length ? rHp[recruitIdx] : maxHp;
            selSoul = Recruit.values()[recruitIdx].soulType;
        } else {
            int ci = statTarget - 20000;
            CharStats[] cStats = TurnBattleClientMod.customRecruitStats;
            stats = cStats != null && ci < cStats.length && cStats[ci] != null
                    ? cStats[ci] : new CharStats();
            maxHp = 20.0f + stats.vitalityHp();
            float[] cHp = TurnBattleClientMod.customRecruitHp;
            curHp = cHp != null && ci < cHp.length ? cHp[ci] : maxHp;
            int[] souls = TurnBattleClientMod.customRecruitSouls;
            selSoul = souls != null && ci < souls.length && souls[ci] >= 0
                    && souls[ci] < SoulType.values().length
                    ? SoulType.values()[souls[ci]] : null;
        }
        int unspent = stats.unspent;

        // Soul display row
        int soulRowY = y;
        int soulColorFull = (selSoul != null ? (0xFF000000 | selSoul.getColor()) : 0xFFAAAAAA);
        // Tinted soul icon (white sprite modulated by soul color)
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        // Splits the packed color into 0..1 channel factors, e.g. 0xFF33DDDD gives about (0.2,
        // 0.87, 0.87), and tints the white soul sprite with them.
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(
                ((soulColorFull >> 16) & 0xFF) / 255f,
                ((soulColorFull >> 8)  & 0xFF) / 255f,
                (soulColorFull & 0xFF) / 255f, 1f);
        ctx.method_25293(TEX_STAT_SOUL, panelX + 8, soulRowY, 16, 16, 0, 0, 16, 16, 16, 16);
        // The tint is reset at once so the text and later sprites are drawn untinted.
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        String soulName = selSoul != null ? selSoul.getDisplayName() : "No Soul";
        ctx.method_27535(this.field_22793,
                class_2561.method_43470(soulName)
                        .method_27694(st -> st.method_36139(soulColorFull)),
                panelX + 26, soulRowY + (16 - this.field_22793.field_2000) / 2, 0xFFFFFFFF);

        // Soul hover -> description in the DETAILS box
        boolean soulHover = mx >= panelX + 8 && mx < panelX + 220
                && my >= soulRowY && my < soulRowY + 16;
        if (soulHover && selSoul != null) statInfoHoverText = selSoul.getDescription();

        // Unspent SP badge on the right half
        if (unspent > 0) {
            // Lines the SP badge up with the right half, which is the same x as lvX below.
            int spX = panelX + 8 + (PANEL_W - 16 - 10) / 2 + 10;
            ctx.method_27535(this.field_22793,
                    class_2561.method_43470("SP").method_27692(class_124.field_1067)
                            .method_10852(class_2561.method_43470(" " + unspent)),
                    spX, soulRowY + (16 - this.field_22793.field_2000) / 2, 0xFFFFDD44);
        }
        y += 19;

        y += 4; // bar section breathing room
        // HP bar and LV bar drawn side by side
        int barX = panelX + 8;
        int origBarH = 8;
        // 8 * 0.35 rounds to a bar height of 3 px.
        int barH = Math.round(origBarH * 0.35f);
        int halfGap = 10;
        int halfW = (PANEL_W - 16 - halfGap) / 2;
        int barW = Math.round(halfW * 0.8f);
        int hpX  = barX;
        int lvX  = barX + halfW + halfGap;
        
        // Text sits 9 px above y, which is about one font line plus a gap.
        int textRowY = y - 9; // text row sits just above the bars

        // Clamped to 0..1 so overheal or negative HP cannot draw past the bar ends; a zero max
        // gives an empty bar.
        float hpFrac = maxHp > 0 ? Math.max(0f, Math.min(1f, curHp / maxHp)) : 0f;
        int hpBarColor = selSoul != null ? (0xFF000000 | selSoul.getColor()) : 0xFF33DDDD;

        // Render HP
        ctx.method_27535(this.field_22793, class_2561.method_43470("HP").method_27692(class_124.field_1067), hpX, textRowY, 0xFFFFFFFF);
        // The cast truncates fractional HP for display only.
        String hpStr = (int)curHp + " / " + (int)maxHp;
        ctx.method_27535(this.field_22793, class_2561.method_43470(hpStr), hpX + this.field_22793.method_1727("HP") + 4, textRowY, 0xFFFFFFFF);
        
        ctx.method_25294(hpX, y, hpX + barW, y + barH, 0xFF222222);
        ctx.method_25294(hpX, y, hpX + (int)(barW * hpFrac), y + barH, hpBarColor);

        // Render LV badge, and a real LV bar when looking at the player
        if (isPlayerTarget) {
            ctx.method_27535(this.field_22793,
                    class_2561.method_43470("LV").method_27692(class_124.field_1067)
                            .method_10852(class_2561.method_43470(" " + playerLevel)),
                    lvX, textRowY, 0xFFFFDD44);
            
            // Math.max keeps the divisor at least 1; the shown denominator uses the clamped value
            // too.
            int expNeeded = Math.max(1, TurnBattleClientMod.clientExpNeeded);
            float xpFrac = Math.max(0f, Math.min(1f,
                    (float) TurnBattleClientMod.clientExp / expNeeded));
            String xpStr = TurnBattleClientMod.clientExp + "/" + expNeeded;
            ctx.method_27535(this.field_22793, class_2561.method_43470(xpStr),
                    lvX + barW - this.field_22793.method_1727(xpStr), textRowY, 0xFFFFFFFF);

            ctx.method_25294(lvX, y, lvX + barW, y + barH, 0xFF222222);
            ctx.method_25294(lvX, y, lvX + (int)(barW * xpFrac), y + barH, 0xFFDDCC33);
        } else {
            // For recruits show level only
            int lvIdx = memberTargets.indexOf(statTarget);
            int lvl = lvIdx >= 0 ? memberLevels.get(lvIdx) : 1;
            ctx.method_27535(this.field_22793,
                    class_2561.method_43470("LV").method_27692(class_124.field_1067)
                            .method_10852(class_2561.method_43470(" " + lvl)),
                    lvX, textRowY, 0xFFFFDD44);
        }
        y += barH + 5;

        // ── Divider ───────────────────────────────────────────────────────────
        ctx.method_25294(panelX + 8, y, panelX + PANEL_W - 8, y + 1, 0xFF334455);
        y += 3;

        // ── Three-column: STATS | SKILLS | EQUIP ──────────────────────────────
        int colBottom = contentY + 82 * SCALE;
        int gapW = 10;
        int availW = PANEL_W - 2 * gapW;
        // Column split is 28% / 44% / the rest, so rounding losses go to the equip column and the
        // widths always sum to availW.
        int statsColW = (int)(availW * 0.28f);
        int skillColW = (int)(availW * 0.44f);
        int equipColW = availW - statsColW - skillColW;

        int statsColX = panelX;
        int skillColX = statsColX + statsColW + gapW;
        int equipColX = skillColX + skillColW + gapW;

        // Skill sub-column widths: tpSubW for badge, tpNameGap before name, rest for names
        int tpSubW = 18;
        int tpNameGap = 14;

        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // Column headers
        int hdrH = 8;
        boolean statsHdrHover = mx >= statsColX && mx < statsColX + statsColW
                && my >= y && my < y + hdrH;
        boolean skillHdrHover = mx >= skillColX && mx < skillColX + skillColW
                && my >= y && my < y + hdrH;
        boolean equipHdrHover = mx >= equipColX && mx < equipColX + equipColW
                && my >= y && my < y + hdrH;

        // Header sprites, each centered in its column; highlighted on hover
        int spriteH = 4;
        drawCenteredSprite(ctx, statsHdrHover ? TEX_STATS_TEXT_HL : TEX_STATS_TEXT,
                statsColX, y, statsColW, spriteH, 30, 6);
        drawCenteredSprite(ctx, TEX_TP_TEXT,
                skillColX, y + 9, tpSubW, spriteH, 12, 6);
        drawCenteredSprite(ctx, skillHdrHover ? TEX_SKILL_TEXT_HL : TEX_SKILL_TEXT,
                skillColX + tpSubW + tpNameGap, y,
                skillColW - tpSubW - tpNameGap, spriteH, 34, 6);
        drawCenteredSprite(ctx, equipHdrHover ? TEX_EQUIP_TEXT_HL : TEX_EQUIP_TEXT,
                equipColX, y, equipColW, spriteH, 28, 6);
        int colY = y + hdrH + 3;

        // Column dividers
        int div1X = statsColX + statsColW + gapW / 2;
        int div2X = skillColX + skillColW + gapW / 2;
        ctx.method_25294(div1X, y, div1X + 1, colBottom, 0xFF334455);
        ctx.method_25294(div2X, y, div2X + 1, colBottom, 0xFF334455);

        // ── STATS column ──────────────────────────────────────────────────────
        renderStatsColumn(ctx, statsColX, colY, statsColW, colBottom, stats, unspent, mx, my);

        // ── SKILLS column ─────────────────────────────────────────────────────
        renderSkillsColumn(ctx, skillColX, colY, skillColW, colBottom, tpSubW, tpNameGap, mx, my);

        // ── EQUIP column ──────────────────────────────────────────────────────
        renderEquipColumn(ctx, equipColX, colY, equipColW, colBottom, mx, my);

        // ── Info / description box ─────────────────────────────────────────────
        int infoY = colBottom + 4;
        // The label texture is 22x6 at height 6, so it is drawn unscaled at 22 px wide.
        drawCenteredSprite(ctx, TEX_INFO_TEXT, panelX, infoY, PANEL_W, 6, 22, 6);

        if (statInfoHoverText != null) {
            // Word-wrap the description at the box width, else long text runs
            // off-screen horizontally.
            int wrapW = PANEL_W - 16;
            List<String> infoLines = new ArrayList<>();
            StringBuilder cur = new StringBuilder();
            // The -1 limit keeps empty pieces from repeated spaces, so their spacing survives.
            for (String w : statInfoHoverText.split(" ", -1)) {
                String test = cur.isEmpty() ? w : cur + " " + w;
                // A single word wider than the box is never split; it goes on its own line and can
                // overflow.
                if (this.field_22793.method_1727(test) > wrapW && !cur.isEmpty()) {
                    infoLines.add(cur.toString());
                    cur = new StringBuilder(w);
                } else {
                    cur = new StringBuilder(test);
                }
            }
            if (!cur.isEmpty()) infoLines.add(cur.toString());

            int lineH = this.field_22793.field_2000 + 2;
            int textTop = infoY + 11; // clear the label sprite
            int availH = (contentY + PANEL_H) - textTop - 4;
            // At least one line is always shown even when the box has no room; extra lines are
            // dropped without an ellipsis.
            int maxLines = Math.max(1, availH / lineH);
            int shown = Math.min(infoLines.size(), maxLines);
            for (int i = 0; i < shown; i++) {
                ctx.method_27534(this.field_22793,
                        class_2561.method_43470(infoLines.get(i)).method_27692(class_124.field_1068),
                        panelX + PANEL_W / 2, textTop + i * lineH, 0xFFDDDDDD);
            }
        }
    }

    /** Draws a sprite centered in a column, scaled to the given height while keeping its aspect ratio. */
    private void drawCenteredSprite(class_332 ctx, class_2960 tex,
            int colX, int headerY, int colW, int headerH, int texW, int texH) {
        // Width scales with the aspect ratio, e.g. a 30x6 texture at height 4 becomes 20 px wide;
        // the cast truncates.
        int sprW = (int)(texW * ((float)headerH / texH));
        // A sprite wider than its column gets a negative offset and spills evenly on both sides.
        int sprX = colX + (colW - sprW) / 2;
        ctx.method_25293(tex, sprX, headerY, sprW, headerH, 0, 0, texW, texH, texW, texH);
    }

    /** Darken an ARGB color by a factor (0=black, 1=original). */
    private static int darkenColor(int argb, float factor) {
        // Alpha is dropped and set to opaque; factors above 1 can overflow a channel into its
        // neighbour.
        int r = (int)(((argb >> 16) & 0xFF) * factor);
        int g = (int)(((argb >> 8) & 0xFF) * factor);
        int b = (int)((argb & 0xFF) * factor);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    // Member tab hit regions per tab index: {x, y, w, h}
    private final Map<Integer, int[]> statMemberTabRegions = new HashMap<>();
    // Face hit regions of the active member's tab, used as the skin picker.
    private final Map<Integer, int[]> statMemberFaceRegions = new HashMap<>();
    // Member labels per tab index, captured for later lookup
    private List<String> statMemberLabelsCache = new ArrayList<>();

}
