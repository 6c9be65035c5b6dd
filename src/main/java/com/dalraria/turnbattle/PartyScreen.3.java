package com.dalraria.turnbattle;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class PartyScreen extends class_437 {

    // ── Equipment GUI textures ─────────────────────────────────────────────────
    private static final class_2960 TEX_OFFENSE_ICON    = gui("spr_offenseicon.png");
    private static final class_2960 TEX_DEFENSE_ICON    = gui("spr_defenseicon.png");
    private static final class_2960 TEX_MAGIC_ICON      = gui("spr_magicicon.png");
    private static final class_2960 TEX_VITALITY_ICON   = gui("spr_vitalityicon.png");
    private static final class_2960 TEX_IQ_ICON         = gui("spr_iqicon.png");
    private static final class_2960 TEX_LUCK_ICON       = gui("spr_luckicon.png");
    private static final class_2960 TEX_WEAPON_ICON    = gui("spr_weaponicon.png");
    private static final class_2960 TEX_ACCESSORY_ICON = gui("spr_accessoryicon.png");
    private static final class_2960 TEX_ARMOR_ICON_1   = gui("spr_armoricon1.png");
    private static final class_2960 TEX_ARMOR_ICON_2   = gui("spr_armoricon2.png");
    private static final class_2960 TEX_EQUIP_SLOT     = gui("spr_equipslot.png");
    private static final class_2960 TEX_UP_HL          = gui("spr_uparrow_highlight.png");
    private static final class_2960 TEX_UP_NOHL        = gui("spr_uparrow_nohighlight.png");
    private static final class_2960 TEX_DOWN_HL        = gui("spr_downarrow_highlight.png");
    private static final class_2960 TEX_DOWN_NOHL      = gui("spr_downarrow_nohighlight.png");

    // ── Stats sub-tab ─────────────────────────────────────────────────────────
    /** 0 = player, below 20000 = n-th unlocked recruit, 20000 and up = custom recruit */
    private int statTarget         = 0;
    private SoulType currentSoul  = null;
    private class_1799 equippedWeapon = class_1799.field_8037;
    private class_1799 equippedAccessory = class_1799.field_8037;
    private class_1799[] equippedArmor = {class_1799.field_8037, class_1799.field_8037};
    private int statSkillScrollIdx = 0;
    private String statInfoHoverText = null;
    private final List<int[]> plusBtns = new ArrayList<>();
    private int[] resetBtnRegion = null;
    private int PANEL_W;

    // ── Render ────────────────────────────────────────────────────────────────
    private void renderStatsColumn(class_332 ctx, int x, int y, int colW, int colBottom,
                                   CharStats stats, int availPts, int mouseX, int mouseY) {

        // Display order differs from stat index order: Vitality (index 4) is shown before IQ
        // (index 3); idx is the stat index passed to CharStats, si is the display row.
        int[]    statOrder = { 0, 1, 2, 4, 3, 5 };
        // Indexed by display row si, not by stat index; statIcons and statDescs follow the same
        // display order as statOrder.
        String[] statNames = { "Offense", "Defense", "Magic", "Vitality", "IQ", "Luck" };
        class_2960[] statIcons = {
            TEX_OFFENSE_ICON, TEX_DEFENSE_ICON, TEX_MAGIC_ICON, TEX_VITALITY_ICON, TEX_IQ_ICON, TEX_LUCK_ICON
        };
        String[] statDescs = {
            "Bash DMG +18% per pt",
            "Reduces DMG taken by 1 per pt",
            "Skill effectiveness: +1.7% per pt",
            "+10 Max HP per pt",
            "Increases Graze & Defend TP per pt",
            "SMAAAASH!! crit + dodge chance"
        };

        final int rowH = 13;
        for (int si = 0; si < statOrder.length; si++) {
            int idx = statOrder[si];
            int ry  = y + si * rowH;
            // Rows that would overflow colBottom are dropped rather than clipped; once one row
            // fails every later row would too, so the loop stops.
            if (ry + rowH > colBottom) break;

            boolean maxedStat = stats.isMaxed(idx);
            boolean hov      = mouseX >= x && mouseX < x + colW - 6 && mouseY >= ry && mouseY < ry + rowH - 2;
            // Hover text is only ever set here, never cleared, so it keeps the last hovered row
            // until some other code resets it.
            if (hov) { ctx.method_25294(x, ry, x + colW - 6, ry + rowH - 2, 0x22FFFFFF); statInfoHoverText = statDescs[si]; }

            // Only Luck stops taking points once maxed
            boolean plusVisible = availPts > 0 && !(idx == 5 && maxedStat);
            int iconAreaX = x + 2;
            int iconAreaW = 14;
            if (plusVisible) {
                boolean plusHov = mouseX >= iconAreaX && mouseX < iconAreaX + iconAreaW
                               && mouseY >= ry && mouseY < ry + rowH - 2;
                ctx.method_27534(this.field_22793,
                    class_2561.method_43470("+").method_27692(class_124.field_1060),
                    iconAreaX + iconAreaW / 2, ry + (rowH - 9) / 2,
                    plusHov ? 0xFF88FF88 : 0xFF44CC44);
                // Region layout is {x, y, w, h, statIndex}; the fifth entry is the stat index, not
                // the display row, so a click handler can pass it straight to the stat logic. The
                // list is only appended to here, so it grows every frame unless cleared before
                // rendering.
                plusBtns.add(new int[]{iconAreaX, ry, iconAreaW, rowH - 2, idx});
            } else {
                // Show icon at its native aspect ratio, height capped
                final int[][] STAT_NATIVE = {{9,10},{9,10},{9,10},{9,10},{9,9},{9,10}};
                // Looked up by display row si, so these sizes follow the display order; the fifth
                // entry (9x9) belongs to the IQ row.
                int natW = STAT_NATIVE[si][0], natH = STAT_NATIVE[si][1];
                // Height is fixed at 11 and width scales by it: 9*(11/10) truncates to 9 for a
                // 9x10 icon, and 9*(11/9) gives 11 for the 9x9 icon.
                int iH = 11, iW = (int)(natW * ((float)iH / natH));
                RenderSystem.enableBlend();
                RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                ctx.method_25293(statIcons[si], x + 2, ry + (rowH - iH) / 2, iW, iH, 0f, 0f, natW, natH, natW, natH);
            }

            ctx.method_27535(this.field_22793,
                class_2561.method_43470(statNames[si]).method_27692(class_124.field_1068),
                x + 16, ry + (rowH - 9) / 2, -1);

            int statValue = stats.valueFor(idx);
            String valStr = String.valueOf(statValue);
            // Values are right aligned to 8 px inside the column edge by subtracting the rendered
            // string width.
            int valueX = x + colW - 8;
            ctx.method_27535(this.field_22793,
                class_2561.method_43470(valStr).method_27692(maxedStat ? class_124.field_1060 : class_124.field_1054),
                valueX - this.field_22793.method_1727(valStr), ry + (rowH - 9) / 2, 0xFFFFDD44);
        }

        // Reset sits below all six rows even if some rows were skipped for overflow, so its
        // position never depends on how many rows fit.
        int rowsBelowStats = statOrder.length * rowH;
        int resetY = y + rowsBelowStats + 4;
        if (resetY + 10 <= colBottom) {
            boolean rstHov = mouseX >= x && mouseX < x + colW - 6
                          && mouseY >= resetY && mouseY < resetY + 10;
            ctx.method_27535(this.field_22793,
                class_2561.method_43470("Reset (1 Netherite)").method_27692(rstHov ? class_124.field_1065 : class_124.field_1063),
                x, resetY, rstHov ? 0xFFFFDD88 : 0xFF666655);
            // Region is only assigned when the button fits, and is never cleared here; a stale
            // region from a taller earlier frame can remain.
            resetBtnRegion = new int[]{x, resetY, colW - 6, 10};
        }
    }

    private void renderSkillsColumn(class_332 ctx, int x, int y, int colW, int colBottom,
                                    int tpColW, int tpGap, int mouseX, int mouseY) {
        // Gather unlocked, equipped skills for the selected character
        java.util.Set<String> unlocked;
        java.util.Set<String> unequipped;
        boolean applyEquipFilter;

        // statTarget picks the character: 0 is the player, 1 to 19999 counts unlocked recruits,
        // 20000 and up indexes custom recruits.
        if (statTarget == 0) {
            unlocked    = TurnBattleClientMod.clientUnlockedSkills;
            unequipped  = TurnBattleClientMod.clientUnequippedSkills;
            applyEquipFilter = true;
        } else if (statTarget < 20000) {
            // Recruit
            int recruitIdx = 0; int c2 = 0;
            // statTarget counts unlocked recruits in enum order starting at 1; e.g. with only
            // ordinals 2 and 5 unlocked, statTarget 2 resolves to ordinal 5. If no match is found
            // recruitIdx stays 0.
            for (Recruit r : Recruit.values()) {
                int ri = r.ordinal();
                if (ri < TurnBattleClientMod.clientRecruitUnlocked.length && TurnBattleClientMod.clientRecruitUnlocked[ri]) { c2++; if (c2 == statTarget) { recruitIdx = ri; break; } }
            }
            java.util.Set<String>[] rSkills = TurnBattleClientMod.clientRecruitSkills;
            unlocked   = (rSkills != null && recruitIdx < rSkills.length && rSkills[recruitIdx] != null)
                       ? rSkills[recruitIdx] : java.util.Collections.emptySet();
            // Recruits have no unequipped set, so every unlocked non-stat skill is shown as
            // equipped.
            unequipped = java.util.Collections.emptySet();
            applyEquipFilter = false;
        } else {
            // Custom recruit
            int ci = statTarget - 20000;
            java.util.Set<String>[] cSkills = TurnBattleClientMod.customRecruitSkills;
            java.util.Set<String>[] cUneq   = TurnBattleClientMod.customRecruitUnequippedSkills;
            unlocked   = (cSkills != null && ci < cSkills.length && cSkills[ci] != null) ? cSkills[ci] : java.util.Collections.emptySet();
            unequipped = (cUneq   != null && ci < cUneq.length   && cUneq[ci]   != null) ? cUneq[ci]   : java.util.Collections.emptySet();
            applyEquipFilter = true;
        }

        // Build equipped list (exclude stat nodes, exclude unequipped skills)
        List<String> equippedSkills = new ArrayList<>();
        for (String sid : unlocked) {
            // Stat nodes are skill-tree entries, not usable skills, and are always excluded.
            if (!SkillTreeDefs.isStatNode(sid) && !(applyEquipFilter && unequipped.contains(sid)))
                equippedSkills.add(sid);
        }
        // Sorted by id so the list order and the scroll position stay stable across frames
        // regardless of set iteration order.
        equippedSkills.sort(String::compareTo);

        final int rowH = 15;
        // Visible rows: between 1 and 5. The 12 px taken off covers the up arrow and the gap below
        // the list; e.g. 80 px of height gives (80-12)/15 = 4 rows.
        int maxRows = Math.min(5, Math.max(1, (colBottom - y - 12) / rowH));
        int maxScroll = Math.max(0, equippedSkills.size() - maxRows);
        // Clamped every frame so a shrinking list or a stale index never scrolls past the end.
        statSkillScrollIdx = Math.max(0, Math.min(statSkillScrollIdx, maxScroll));

        // Column layout: [up arrow centered above name col] / [TP% col | name col] / [down arrow centered below name col]
        int nameColX   = x + tpColW + tpGap;
        int nameColW   = colW - tpColW - tpGap;
        // Center arrows above and below name column only
        int arrowCX    = nameColX + nameColW / 2;

        // Up arrow — 10×6 each direction
        boolean upActive  = statSkillScrollIdx > 0;
        int arrowUpY = y;
        ctx.method_25293(upActive ? TEX_UP_HL : TEX_UP_NOHL,
            arrowCX - 5, arrowUpY, 10, 6, 0f, 0f, 10, 6, 10, 6);
        // Region is null when inactive so clicks on a greyed arrow do nothing.
        statSkillUpRegion = upActive ? new int[]{arrowCX - 5, arrowUpY, 10, 6} : null;

        int listStartY = y + 8;
        for (int row = 0; row < maxRows; row++) {
            int skillIdx = statSkillScrollIdx + row;
            if (skillIdx >= equippedSkills.size()) break;
            String sid  = equippedSkills.get(skillIdx);
            // Unknown ids fall back to the raw id as the name and 0 TP.
            BattleSkill sk = resolveSkillByName(sid);
            int ry      = listStartY + row * rowH;

            boolean hov = mouseX >= x && mouseX < x + colW - 6 && mouseY >= ry && mouseY < ry + rowH - 1;
            if (hov) {
                ctx.method_25294(x, ry, x + colW - 6, ry + rowH - 1, 0x22FFFFFF);
                statInfoHoverText = sk != null ? sk.getLiveDescription() : sid;
            }

            String skillName = sk != null ? sk.getDisplayName() : sid;
            int tp = sk != null ? sk.getTpCost() : 0;

            // TP% in left column
            ctx.method_27535(this.field_22793,
                class_2561.method_43470(tp + "%").method_27692(class_124.field_1080),
                x, ry + (rowH - 9) / 2 - 1, 0xFF99AACC);
            // Skill name in right column
            ctx.method_27535(this.field_22793,
                class_2561.method_43470(skillName).method_27692(class_124.field_1068),
                nameColX, ry + (rowH - 9) / 2 - 1, -1);
        }

        if (equippedSkills.isEmpty()) {
            ctx.method_27535(this.field_22793, class_2561.method_43470("No skills equipped").method_27692(class_124.field_1063),
                x, listStartY, 0xFF666677);
        }

        // Down arrow — centered below the visible rows, highlighted when more skills follow
        boolean downActive = statSkillScrollIdx < maxScroll;
        // Placed below the full capacity of maxRows rather than the rows drawn, so the arrow stays
        // put when the list is short.
        int arrowDownY = listStartY + maxRows * rowH + 2;
        ctx.method_25293(downActive ? TEX_DOWN_HL : TEX_DOWN_NOHL,
            arrowCX - 5, arrowDownY, 10, 6, 0f, 0f, 10, 6, 10, 6);
        statSkillDownRegion = downActive ? new int[]{arrowCX - 5, arrowDownY, 10, 6} : null;
    }

    // Arrow click regions — populated each frame
    private int[] statSkillUpRegion   = null;
    private int[] statSkillDownRegion = null;

    private void renderEquipColumn(class_332 ctx, int x, int y, int colW, int colBottom,
                                   int mouseX, int mouseY) {
        class_1799[] slots;

        if (statTarget == 0) {
            slots = new class_1799[]{
                equippedWeapon, equippedAccessory, equippedArmor[0], equippedArmor[1]
            };
        } else if (statTarget < 20000) {
            // Same recruit lookup as in the skills column; both must resolve statTarget the same
            // way so the columns show one character.
            int recruitIdx = 0; int cnt = 0;
            for (Recruit r : Recruit.values()) {
                int ri2 = r.ordinal();
                if (ri2 < TurnBattleClientMod.clientRecruitUnlocked.length && TurnBattleClientMod.clientRecruitUnlocked[ri2]) { cnt++; if (cnt == statTarget) { recruitIdx = ri2; break; } }
            }
            class_1799[] rW = TurnBattleClientMod.clientRecruitWeapons;
            class_1799[] rA = TurnBattleClientMod.clientRecruitAccessories;
            class_1799[][] rArm = TurnBattleClientMod.clientRecruitArmor;
            slots = new class_1799[]{
                rW   != null && recruitIdx < rW.length   ? rW[recruitIdx]   : class_1799.field_8037,
                rA   != null && recruitIdx < rA.length   ? rA[recruitIdx]   : class_1799.field_8037,
                rArm != null && recruitIdx < rArm.length ? rArm[recruitIdx][0] : class_1799.field_8037,
                rArm != null && recruitIdx < rArm.length ? rArm[recruitIdx][1] : class_1799.field_8037
            };
        } else {
            int ci = statTarget - 20000;
            class_1799[] cW   = TurnBattleClientMod.customRecruitWeapons;
            class_1799[] cA   = TurnBattleClientMod.customRecruitAccessories;
            class_1799[][] cArm = TurnBattleClientMod.customRecruitArmor;
            slots = new class_1799[]{
                cW   != null && ci < cW.length   ? cW[ci]   : class_1799.field_8037,
                cA   != null && ci < cA.length   ? cA[ci]   : class_1799.field_8037,
                cArm != null && ci < cArm.length ? cArm[ci][0] : class_1799.field_8037,
                cArm != null && ci < cArm.length ? cArm[ci][1] : class_1799.field_8037
            };
        }

        // Each slot has a type icon + gap + equipslot background
        class_2960[] typeIcons  = { TEX_WEAPON_ICON, TEX_ACCESSORY_ICON, TEX_ARMOR_ICON_1, TEX_ARMOR_ICON_2 };
        String[]     typeLabels = { "Weapon", "Accessory", "Armor", "Armor" };
        // Native pixel sizes of each icon
        final int[][] EQ_NATIVE = {{13,16},{13,15},{13,13},{13,13}};

        // The slot texture is 24x24 but is drawn at 22, a scale-down.
        int slotSz   = 22;
        int cardGap  = 1;
        int iconGap  = 3;   // gap between icon and slot
        int typeW    = 14;  // fixed width reserved for icon column
        int groupW   = typeW + iconGap + slotSz;

        for (int i = 0; i < 4; i++) {
            int cy = y + i * (slotSz + cardGap);
            if (cy + slotSz > colBottom) break;

            // The icon plus slot group is centered horizontally in the column.
            int groupX = x + (colW - groupW) / 2;
            int cx     = groupX + typeW + iconGap;

            class_1799 s = slots[i];
            // A null or empty stack both count as no item.
            boolean hasItem = s != null && !s.method_7960();

            boolean hov = mouseX >= groupX && mouseX < cx + slotSz
                        && mouseY >= cy && mouseY < cy + slotSz;
            if (hov) statInfoHoverText = hasItem ? s.method_7964().getString() : "No " + typeLabels[i] + " equipped";

            // Draw type icon — scale to fit typeW×slotSz while preserving native aspect ratio
            int natW = EQ_NATIVE[i][0], natH = EQ_NATIVE[i][1];
            int maxH = 14;
            // Height is fixed at 14; e.g. the 13x16 weapon icon becomes 13*(14/16) = 11 wide after
            // truncation.
            int iH = maxH, iW = (int)(natW * ((float)iH / natH));
            int iX = groupX + (typeW - iW) / 2; // center in the icon column
            int iY = cy + (slotSz - iH) / 2;
            RenderSystem.enableBlend();
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            ctx.method_25293(typeIcons[i], iX, iY, iW, iH, 0f, 0f, natW, natH, natW, natH);

            // Draw equipslot background (24x24, we render at slotSz)
            ctx.method_25293(TEX_EQUIP_SLOT, cx, cy, slotSz, slotSz, 0f, 0f, 24, 24, 24, 24);

            // Draw item icon centered in slot
            if (hasItem) {
                // Items draw at 16x16, so (22-16)/2 = 3 px of padding centers them.
                int itemPad = (slotSz - 16) / 2;
                ctx.method_51427(s, cx + itemPad, cy + itemPad);
            }
        }
    }

    // ── Soul sub-tab (Simplified Souls toggle + SOUL display) ─────────────────
    private boolean hoverSimpleSoulsToggle = false;

    private void renderSoulSubTab(class_332 ctx, int px, int contentY, int mouseX, int mouseY) {
        int cx = px + PANEL_W / 2;
        int y  = contentY + 20;

        // — Simplified Souls toggle —
        boolean simon = TurnBattleClientMod.simplifiedSouls;
        int togH = 12, togW = 60;
        int togX = px + (PANEL_W - togW) / 2;
        // Placed below the label line by the font height plus 4 px padding on each side.
        int togY = contentY + 4 + this.field_22793.field_2000 + 4;
        ctx.method_27534(this.field_22793,
            class_2561.method_43470("Simplified Souls").method_27692(class_124.field_1080),
            px + PANEL_W / 2, contentY + 4, 0xFFAAAAAA);
        // Toggle background
        ctx.method_25294(togX, togY + togH/2 - 2, togX + togW, togY + togH/2 + 2,
            simon ? 0xFF226622 : 0xFF442222);
        // Toggle knob
        int knobX = simon ? togX + togW - togH : togX;
        hoverSimpleSoulsToggle = mouseX >= togX && mouseX < togX + togW && mouseY >= togY && mouseY < togY + togH;
        ctx.method_25294(knobX, togY, knobX + togH, togY + togH,
            simon
                ? (hoverSimpleSoulsToggle ? 0xFF66FF66 : 0xFF44CC44)
                : (hoverSimpleSoulsToggle ? 0xFFFF6666 : 0xFFCC4444));
        ctx.method_27534(this.field_22793,
            class_2561.method_43470(simon ? "ON" : "OFF").method_27692(class_124.field_1068),
            knobX + togH / 2, togY + (togH - this.field_22793.field_2000) / 2, -1);

        y = togY + togH + 8;

        // "Hide Enemy HP Bars" toggle
        boolean hideBars = TurnBattleClientMod.hideEnemyBars;
        int hb_togH = 12, hb_togW = 60;
        int hb_togX = px + (PANEL_W - hb_togW) / 2;
        int hb_togY = y + this.field_22793.field_2000 + 4;
        ctx.method_27534(this.field_22793,
            class_2561.method_43470("Hide Enemy HP Bars").method_27692(class_124.field_1080),
            px + PANEL_W / 2, y, 0xFFAAAAAA);
        ctx.method_25294(hb_togX, hb_togY + hb_togH/2 - 2, hb_togX + hb_togW, hb_togY + hb_togH/2 + 2,
            hideBars ? 0xFF226622 : 0xFF442222);
        int hb_knobX = hideBars ? hb_togX + hb_togW - hb_togH : hb_togX;
        boolean hb_hov = mouseX >= hb_togX && mouseX < hb_togX + hb_togW && mouseY >= hb_togY && mouseY < hb_togY + hb_togH;
        ctx.method_25294(hb_knobX, hb_togY, hb_knobX + hb_togH, hb_togY + hb_togH,
            hideBars ? (hb_hov ? 0xFF66FF66 : 0xFF44CC44) : (hb_hov ? 0xFFFF6666 : 0xFFCC4444));
        ctx.method_27534(this.field_22793,
            class_2561.method_43470(hideBars ? "ON" : "OFF").method_27692(class_124.field_1068),
            hb_knobX + hb_togH / 2, hb_togY + (hb_togH - this.field_22793.field_2000) / 2, -1);

        y = hb_togY + hb_togH + 12;

        // — SOUL display —
        if (currentSoul == null) {
            ctx.method_27534(this.field_22793,
                class_2561.method_43470("Your Soul").method_27695(class_124.field_1065, class_124.field_1067),
                cx, y, 0xFFFFDD44);
            ctx.method_27534(this.field_22793,
                class_2561.method_43470("Complete the intro sequence to reveal your SOUL.").method_27692(class_124.field_1080),
                cx, y + 18, 0xFF888888);
        } else {
            ctx.method_27534(this.field_22793,
                class_2561.method_43470(currentSoul.getDisplayName())
                    .method_27695(class_124.field_1065, class_124.field_1067),
                cx, y, currentSoul.getColor());

            List<String> lines = wrapText(currentSoul.getDescription(), 250);
            int ly = y + 15;
            for (String line : lines) {
                ctx.method_27534(this.field_22793,
                    class_2561.method_43470(line).method_27692(class_124.field_1080),
                    cx, ly, 0xFFAAAAAA);
                ly += 12;
            }

            if (TurnBattleClientMod.clientPlayerRace == CharacterRace.MONSTER) {
                List<String> absorbed = TurnBattleClientMod.clientAbsorbedSouls;
                int ay = ly + 14;
                ctx.method_27534(this.field_22793,
                    class_2561.method_43470("Absorbed Souls: " + absorbed.size() + " / 7")
                        .method_27692(class_124.field_1075),
                    cx, ay, 0xFF44DDFF);
                ay += 14;
                int soulSz = 14, soulGap = 4;
                // The trailing gap is removed so the row centers exactly; an empty list gives
                // width 0.
                int totalW = absorbed.size() * (soulSz + soulGap) - (absorbed.isEmpty() ? 0 : soulGap);
                int sx = cx - totalW / 2;
                for (int i = 0; i < absorbed.size(); i++) {
                    // Unknown soul names are skipped
                    try {
                        // valueOf throws for unknown names; the catch skips that icon but keeps
                        // its slot, so later icons keep their positions.
                        SoulType st = SoulType.valueOf(absorbed.get(i));
                        class_2960 tex = st.getTexture();
                        RenderSystem.enableBlend();
                        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                        ctx.method_25290(tex,
                            sx + i * (soulSz + soulGap), ay, 0f, 0f, soulSz, soulSz, soulSz, soulSz);
                    } catch (Exception ignored) {}
                }
            }
        }
    }


    // ── Party sub-tab ─────────────────────────────────────────────────────────
    private int partySubTab        = 0;
    private int partyInviteScroll  = 0;

    // ── Equipment card layout constants ───────────────────────────────────────
    private static final int EQ_CARD_H   = 48;   // height of each equipment card
    private static final int EQ_CARD_PAD = 4;    // padding inside card
    private static final int EQ_BTN_W    = 46;   // Equip button width
    private static final int EQ_BTN_H    = 12;   // Equip button height

    // ── Accessory card layout constants ───────────────────────────────────────
    private static final int ACC_CARD_H = 56;
    private static final int ACC_BTN_W  = 46;
    private static final int ACC_BTN_H  = 12;

}
