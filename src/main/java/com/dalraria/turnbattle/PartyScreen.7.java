package com.dalraria.turnbattle;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class PartyScreen extends class_437 {

    private int activeTab = 0;
    private int PANEL_W;
    private int PANEL_H;

    private void renderRecruitsTab(class_332 ctx, int panelX, int contentY, int mx, int my) {
        int y      = contentY + 4;
        int cardH  = 44;
        int cardW  = PANEL_W - 16;
        int btnW   = 46;
        int btnH   = 12;

        ctx.method_27535(field_22793,
            class_2561.method_43470("Active Party").method_27692(class_124.field_1065),
            panelX + 8, y, 0xFFFFDD44);
        y += field_22793.field_2000 + 4;

        String slot1Name = TurnBattleClientMod.clientActiveRecruit >= 0
            ? getRecruitDisplayName(TurnBattleClientMod.clientActiveRecruit) : "Empty";
        ctx.method_27535(field_22793,
            class_2561.method_43470("Slot 1: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(slot1Name)
                    .method_27692(TurnBattleClientMod.clientActiveRecruit >= 0
                        ? class_124.field_1075 : class_124.field_1063)),
            panelX + 10, y, 0xFFFFFFFF);
        y += field_22793.field_2000 + 2;

        String slot2Name = TurnBattleClientMod.clientSecondRecruit >= 0
            ? getRecruitDisplayName(TurnBattleClientMod.clientSecondRecruit) : "Empty";
        ctx.method_27535(field_22793,
            class_2561.method_43470("Slot 2: ").method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(slot2Name)
                    .method_27692(TurnBattleClientMod.clientSecondRecruit >= 0
                        ? class_124.field_1075 : class_124.field_1063)),
            panelX + 10, y, 0xFFFFFFFF);
        y += field_22793.field_2000 + 8;

        boolean anyUnlocked = false;
        for (Recruit r : Recruit.values()) {
            int ri = r.ordinal();
            // Recruits beyond the length of the synced unlock array are skipped. This tolerates an
            // enum that has more entries than the client has received.
            if (ri >= TurnBattleClientMod.clientRecruitUnlocked.length) continue;
            if (!TurnBattleClientMod.clientRecruitUnlocked[ri]) continue;
            anyUnlocked = true;

            boolean isSlot1 = TurnBattleClientMod.clientActiveRecruit == ri;
            boolean isSlot2 = TurnBattleClientMod.clientSecondRecruit == ri;
            // The hover test is half-open, so the right and bottom edges do not count as inside
            // the card.
            boolean hov     = mx >= panelX+8 && mx < panelX+8+cardW && my >= y && my < y+cardH;

            // The idle border keeps the soul's RGB but forces alpha to 0x88 so that unselected
            // cards look dimmed. A card in either slot uses the full soul colour instead.
            int soulCol = r.soulType != null ? (r.soulType.getColor() & 0x00FFFFFF) | 0x88000000 : 0x88AAAAAA;
            ctx.method_25294(panelX+7, y-1, panelX+8+cardW+1, y+cardH+1,
                (!isSlot1&&!isSlot2) ? soulCol : (r.soulType!=null ? r.soulType.getColor() : 0xFFFFFFFF));
            ctx.method_25294(panelX+8, y, panelX+8+cardW, y+cardH,
                hov ? 0xFF151528 : 0xFF080818);

            ctx.method_27535(field_22793,
                class_2561.method_43470(r.displayName + "  Lv." + TurnBattleClientMod.clientRecruitLevels[ri])
                    .method_27692(isSlot1 ? class_124.field_1075 : class_124.field_1068),
                panelX+14, y+4, 0xFFFFFFFF);

            String meta = r.playerClass.displayName
                + (r.soulType != null ? " • " + r.soulType.getDisplayName() : "");
            ctx.method_27535(field_22793,
                class_2561.method_43470(meta).method_27692(class_124.field_1080),
                panelX+14, y+14, 0xFF888888);

            // HP bar
            float hp = TurnBattleClientMod.clientRecruitHp[ri];
            float maxH = TurnBattleClientMod.clientRecruitMaxHp[ri];
            // The HP bar is skipped when max HP is zero or less, which avoids dividing by zero.
            if (maxH > 0) {
                int barW = cardW - 4;
                // An HP value above max would make frac greater than 1, and the fill would then
                // run past the track.
                float frac = hp / maxH;
                ctx.method_25294(panelX+10, y+28, panelX+10+barW, y+34, 0xFF222222);
                // The colour bands are green above 50%, yellow above 25%, and red otherwise. For
                // example, 30/100 gives 0.3, which is yellow.
                ctx.method_25294(panelX+10, y+28, panelX+10+(int)(barW*frac), y+34,
                    frac > 0.5f ? 0xFF44CC44 : frac > 0.25f ? 0xFFCCAA00 : 0xFFCC2222);
            }

            // The two 46 px buttons sit right-aligned at the bottom of the card. Slot 2 has a 2 px
            // right margin and slot 1 sits 4 px to its left.
            int b1x = panelX+8+cardW - btnW*2 - 6;
            int b2x = panelX+8+cardW - btnW - 2;
            int by  = y+cardH - btnH - 3;
            boolean h1 = mx>=b1x&&mx<b1x+btnW&&my>=by&&my<by+btnH;
            boolean h2 = mx>=b2x&&mx<b2x+btnW&&my>=by&&my<by+btnH;
            ctx.method_25294(b1x, by, b1x+btnW, by+btnH, isSlot1?0xFF224433:(h1?0xFF113322:0xFF0A1A14));
            ctx.method_25294(b2x, by, b2x+btnW, by+btnH, isSlot2?0xFF224433:(h2?0xFF113322:0xFF0A1A14));
            ctx.method_27534(field_22793,
                class_2561.method_43470(isSlot1?"✓ Slot 1":"Slot 1")
                    .method_27692(isSlot1?class_124.field_1075:class_124.field_1080),
                b1x+btnW/2, by+2, 0xFFFFFFFF);
            ctx.method_27534(field_22793,
                class_2561.method_43470(isSlot2?"✓ Slot 2":"Slot 2")
                    .method_27692(isSlot2?class_124.field_1075:class_124.field_1080),
                b2x+btnW/2, by+2, 0xFFFFFFFF);

            y += cardH + 6;
        }

        // Custom recruits; their slot codes start at 1000
        int[]   customSouls   = TurnBattleClientMod.customRecruitSouls;
        String[] customNames  = TurnBattleClientMod.customRecruitNames;
        int[]   customClasses = TurnBattleClientMod.customRecruitClasses;
        int[]   customLevels  = TurnBattleClientMod.customRecruitLevels;
        float[] customHp      = TurnBattleClientMod.customRecruitHp;
        float[] customMaxHp   = TurnBattleClientMod.customRecruitMaxHp;
        // The other custom arrays are indexed by ci with no length check, so they must be at least
        // as long as customNames.
        if (customNames != null) {
            for (int ci = 0; ci < customNames.length; ci++) {
                // Custom recruits are addressed as 1000 + index, so they can never collide with
                // Recruit ordinals in clientActiveRecruit or clientSecondRecruit. For example,
                // custom index 2 is slot code 1002.
                int slotCode     = 1000 + ci;
                boolean isSlot1  = TurnBattleClientMod.clientActiveRecruit == slotCode;
                boolean isSlot2  = TurnBattleClientMod.clientSecondRecruit == slotCode;
                boolean hov      = mx >= panelX + 8 && mx < panelX + 8 + cardW && my >= y && my < y + cardH;

                // An out-of-range soul index falls back to null, which gives a grey border and no
                // soul suffix. This keeps an unknown soul id from throwing.
                SoulType st = (customSouls[ci] >= 0 && customSouls[ci] < SoulType.values().length)
                    ? SoulType.values()[customSouls[ci]] : null;
                int soulCol = st != null ? (st.getColor() & 0x00FFFFFF) | 0x88000000 : 0x88AAAAAA;
                ctx.method_25294(panelX + 7, y - 1, panelX + 8 + cardW + 1, y + cardH + 1,
                    (!isSlot1 && !isSlot2) ? soulCol : (st != null ? st.getColor() : 0xFFFFFFFF));
                ctx.method_25294(panelX + 8, y, panelX + 8 + cardW, y + cardH,
                    hov ? 0xFF151528 : 0xFF080818);

                // An out-of-range class index falls back to HUMAN_MAGE so the card still has a
                // class label. In the Vessel tab the same case shows no class at all.
                PlayerClass cls = (customClasses[ci] >= 0 && customClasses[ci] < PlayerClass.values().length)
                    ? PlayerClass.values()[customClasses[ci]] : PlayerClass.HUMAN_MAGE;
                ctx.method_27535(field_22793,
                    class_2561.method_43470(customNames[ci] + " [Custom]  Lv." + customLevels[ci])
                        .method_27692(isSlot1 ? class_124.field_1075 : class_124.field_1068),
                    panelX + 14, y + 4, 0xFFFFFFFF);
                ctx.method_27535(field_22793,
                    class_2561.method_43470(cls.displayName + (st != null ? " • " + st.getDisplayName() : ""))
                        .method_27692(class_124.field_1080),
                    panelX + 14, y + 14, 0xFF888888);

                float hp2 = customHp[ci];
                float maxH2 = customMaxHp[ci];
                if (maxH2 > 0) {
                    int barW = cardW - 4;
                    float frac = hp2 / maxH2;
                    ctx.method_25294(panelX + 10, y + 28, panelX + 10 + barW, y + 34, 0xFF222222);
                    ctx.method_25294(panelX + 10, y + 28, panelX + 10 + (int)(barW * frac), y + 34,
                        frac > 0.5f ? 0xFF44CC44 : frac > 0.25f ? 0xFFCCAA00 : 0xFFCC2222);
                }

                int b1x = panelX + 8 + cardW - btnW * 2 - 6;
                int b2x = panelX + 8 + cardW - btnW - 2;
                int by  = y + cardH - btnH - 3;
                boolean h1 = mx >= b1x && mx < b1x + btnW && my >= by && my < by + btnH;
                boolean h2 = mx >= b2x && mx < b2x + btnW && my >= by && my < by + btnH;
                ctx.method_25294(b1x, by, b1x + btnW, by + btnH, isSlot1 ? 0xFF224433 : (h1 ? 0xFF113322 : 0xFF0A1A14));
                ctx.method_25294(b2x, by, b2x + btnW, by + btnH, isSlot2 ? 0xFF224433 : (h2 ? 0xFF113322 : 0xFF0A1A14));
                ctx.method_27534(field_22793,
                    class_2561.method_43470(isSlot1 ? "✓ Slot 1" : "Slot 1")
                        .method_27692(isSlot1 ? class_124.field_1075 : class_124.field_1080),
                    b1x + btnW / 2, by + 2, 0xFFFFFFFF);
                ctx.method_27534(field_22793,
                    class_2561.method_43470(isSlot2 ? "✓ Slot 2" : "Slot 2")
                        .method_27692(isSlot2 ? class_124.field_1075 : class_124.field_1080),
                    b2x + btnW / 2, by + 2, 0xFFFFFFFF);

                anyUnlocked = true;
                y += cardH + 6;
            }
        }

        // This is set by both the enum loop and the custom loop, so the empty message shows only
        // when neither loop drew any card.
        if (!anyUnlocked) {
            ctx.method_27534(field_22793,
                class_2561.method_43470("No recruits yet. Complete questlines or create a Vessel.")
                    .method_27692(class_124.field_1063),
                panelX + PANEL_W / 2, contentY + PANEL_H / 2 - 4, 0xFF444455);
        }
    }

    private String getRecruitDisplayName(int slotCode) {
        // Slot codes from 1000 up refer to custom recruits
        if (slotCode >= 1000) {
            // Subtracting 1000 turns the slot code back into an index into customRecruitNames. For
            // example, 1003 becomes index 3.
            int ci = slotCode - 1000;
            String[] names = TurnBattleClientMod.customRecruitNames;
            // A code at or above 1000 whose index is past the end of the array, or whose array is
            // null, shows a generic "Custom" instead of throwing.
            return (names != null && ci < names.length) ? names[ci] + " [Custom]" : "Custom";
        }
        // Any other negative code, and any ordinal past the enum, shows "Empty".
        if (slotCode >= 0 && slotCode < Recruit.values().length)
            return Recruit.values()[slotCode].displayName;
        return "Empty";
    }

    // ── Vessel Creator Tab ────────────────────────────────────────────────────
    private void renderVesselCreatorTab(class_332 ctx, int panelX, int contentY, int mx, int my) {
        int y = contentY + 8;

        ctx.method_27535(this.field_22793,
                class_2561.method_43470("Vessel Creator").method_27692(class_124.field_1075),
                panelX + 8, y, 0xFF44AAFF);
        y += this.field_22793.field_2000 + 6;
        ctx.method_27535(this.field_22793,
                class_2561.method_43470("Create a custom NPC companion").method_27692(class_124.field_1063),
                panelX + 10, y, 0xFF555566);
        y += this.field_22793.field_2000 + 12;

        // Create New Vessel button
        int btnW = 160, btnH = 20;
        // Centred horizontally: with btnW 160 the left edge sits (PANEL_W - 160) / 2 px in from
        // panelX, and the rows for custom vessels below reuse this same x range.
        int btnX = panelX + (PANEL_W - btnW) / 2;
        boolean hov = mx >= btnX && mx < btnX + btnW && my >= y && my < y + btnH;
        ctx.method_25294(btnX - 1, y - 1, btnX + btnW + 1, y + btnH + 1, hov ? 0xFF44AAFF : 0xFF224466);
        ctx.method_25294(btnX, y, btnX + btnW, y + btnH, hov ? 0xFF0A1A33 : 0xFF060F1A);
        ctx.method_27534(this.field_22793,
            class_2561.method_43470("+ Create New Vessel").method_27692(hov ? class_124.field_1075 : class_124.field_1068),
            btnX + btnW / 2, y + (btnH - this.field_22793.field_2000) / 2, 0xFFFFFFFF);
        y += btnH + 8;

        // ── Custom Vessels ────────────────────────────────────────────────────
        String[] cNames = TurnBattleClientMod.customRecruitNames;
        boolean hasCustom = cNames != null && cNames.length > 0;

        if (hasCustom) {
            // This adds a second btnH + 8 on top of the advance already made after the create
            // button, so the "Custom Vessels:" header starts 28 px lower than it would otherwise.
            y += btnH + 8;
            ctx.method_27535(this.field_22793,
                class_2561.method_43470("Custom Vessels:").method_27692(class_124.field_1063),
                panelX + 10, y, 0xFF555566);
            y += this.field_22793.field_2000 + 4;

            int[] cClasses = TurnBattleClientMod.customRecruitClasses;
            for (int ci = 0; ci < cNames.length; ci++) {
                boolean rowHov = mx >= btnX && mx < btnX + btnW && my >= y && my < y + 16;
                ctx.method_25294(btnX, y, btnX + btnW, y + 16, rowHov ? 0xFF2A1008 : 0xFF120804);
                ctx.method_25294(btnX, y, btnX + 3, y + 16, 0xFF884422);

                PlayerClass cls = (cClasses != null && ci < cClasses.length && cClasses[ci] >= 0
                    && cClasses[ci] < PlayerClass.values().length)
                    ? PlayerClass.values()[cClasses[ci]] : null;
                // This label is built but never drawn. The name and the class name are drawn as
                // two separate calls below, and the class text is offset by the pixel width of the
                // name.
                String label = cNames[ci] + (cls != null ? "  §8(" + cls.displayName + ")" : "");
                ctx.method_27535(this.field_22793,
                    class_2561.method_43470(cNames[ci]).method_27692(class_124.field_1068),
                    btnX + 6, y + (16 - this.field_22793.field_2000) / 2, 0xFFFFFFFF);
                if (cls != null) {
                    ctx.method_27535(this.field_22793,
                        class_2561.method_43470("  " + cls.displayName).method_27692(class_124.field_1063),
                        btnX + 6 + this.field_22793.method_1727(cNames[ci]),
                        y + (16 - this.field_22793.field_2000) / 2, 0xFF666655);
                }

                // ✕ button
                int xBtnX = btnX + btnW - 16;
                // The hit box of the ✕ button is 14×12 px, inset 2 px from the top and bottom of
                // the 16 px row. Rows are 18 px apart, so there is a 2 px gap between the ✕ boxes
                // of neighbouring rows.
                boolean xHov = mx >= xBtnX && mx < xBtnX + 14 && my >= y + 2 && my < y + 14;
                ctx.method_25294(xBtnX, y + 2, xBtnX + 14, y + 14, xHov ? 0xFF882222 : 0xFF441111);
                ctx.method_27534(this.field_22793,
                    class_2561.method_43470("✕"), xBtnX + 7, y + (16 - this.field_22793.field_2000) / 2, 0xFFFF6666);

                y += 18;
            }
        }
    }

    private int storyView = 0;
    private String storySelectedId = "";

    public void onQuestlineState() {
        String active = TurnBattleClientMod.clientActiveQuestlineId;
        // The screen only jumps to the detail of the active questline while the story tab (index
        // 5) is open. Updates that arrive on other tabs leave storyView unchanged.
        if (active != null && !active.isEmpty() && activeTab == 5) {
            storySelectedId = active;
            storyView = 1;
        }
    }

    private boolean hoverQlAccept = false;
    private boolean hoverQlBack   = false;
    private boolean hoverQlRetry  = false;

    private void renderStoryTab(class_332 ctx, int panelX, int contentY, int mx, int my) {
        // The hover flags are cleared every frame before drawing, so a flag is only true if the
        // current frame's detail view set it.
        hoverQlAccept = false; hoverQlBack = false; hoverQlRetry = false;
        if (storyView == 0) renderQuestlineDiamonds(ctx, panelX, contentY, mx, my);
        else                renderQuestlineDetail(ctx, panelX, contentY, mx, my);
    }

    private void renderQuestlineDiamonds(class_332 ctx, int panelX, int contentY, int mx, int my) {


        int y = contentY + 6;
        ctx.method_27535(this.field_22793,
            class_2561.method_43470("Chapter 1").method_27692(class_124.field_1065),
            panelX + 8, y, 0xFFFFDD44);
        y += this.field_22793.field_2000 + 14;

    // ── Tree geometry ────────────────────────────────────────────────────
    // Three diamonds: Ori on top, Avery+Hazel branch below
    int r        = 12;
    int oriCX    = panelX + PANEL_W / 2;
    int oriCY    = y + r;

    // Branch row: Avery (left), Hazel (right)
    int branchY  = oriCY + r + 28;
    // The branches sit 44 px to either side of the panel centre, so with r = 12 the two diamonds
    // do not overlap.
    int averyX   = panelX + PANEL_W / 2 - 44;
    int hazelX   = panelX + PANEL_W / 2 + 44;

    Map<String, int[]> pos = new LinkedHashMap<>();
    pos.put("ori",    new int[]{oriCX,   oriCY});
    pos.put("avery",  new int[]{averyX,  branchY});
    pos.put("hazel",  new int[]{hazelX,  branchY});

    // ── Single trunk + Y-fork ─────────────────────────────────────────────
    int[] oriPos     = pos.get("ori");
    // The fork junction sits 14 px below the bottom tip of Ori. Branch diamonds are centred a
    // further 14 + r px below it: branchY = oriCY + r + 28.
    int trunkMidY    = oriCY + r + 14;   // fork junction

    // Straight vertical trunk from Ori down to the junction
    ctx.method_25294(oriCX - 1, oriCY + r, oriCX + 1, trunkMidY, 0xFF444466);

    // Horizontal bar at junction spanning Avery↔Hazel
    ctx.method_25294(averyX, trunkMidY - 1, hazelX, trunkMidY + 1, 0xFF444466);

    // Vertical stubs down to each diamond
    ctx.method_25294(averyX - 1, trunkMidY, averyX + 1, branchY - r, 0xFF444466);
    ctx.method_25294(hazelX - 1, trunkMidY, hazelX + 1, branchY - r, 0xFF444466);

        for (QuestlineManager.QuestlineMeta ql : QuestlineManager.ALL_QUESTLINES) {
            int[] p = pos.get(ql.id());
            // Questlines with no entry in the position map are not drawn. Only ori, avery and
            // hazel have positions.
            if (p == null) continue;
            int cx = p[0], cy = p[1];

            boolean completed = TurnBattleClientMod.clientCompletedQuestlines.contains(ql.id());
            boolean active    = ql.id().equals(TurnBattleClientMod.clientActiveQuestlineId);
            boolean prereqMet = checkPrereqs(ql.prereqs());
            // A questline that is active or completed is never shown as locked, even if its
            // prereqs are no longer met.
            boolean locked    = !prereqMet && !completed && !active;

            int col = completed ? 0xFF44CC44 : active ? 0xFF44AAFF :
                      locked ? 0xFF2A2A44 : 0xFF7777BB;

            // Draw diamond by filling rows
            for (int dy = -r; dy <= r; dy++) {
                // The half-width shrinks by 1 px per row away from the centre, which gives a
                // 25-row diamond of radius 12. The +1 includes the centre column.
                int hw = r - Math.abs(dy);
                ctx.method_25294(cx - hw, cy + dy, cx + hw + 1, cy + dy + 1, col);
            }
            // Hover highlight
            boolean hov = mx >= cx - r && mx <= cx + r && my >= cy - r && my <= cy + r;
            if (hov && !locked) {
                for (int dy = -r; dy <= r; dy++) {
                    int hw = r - Math.abs(dy);
                    // With hw = r - |dy|, hw is 0 exactly when |dy| == r, so only the top and
                    // bottom tip pixels are highlighted, not a full outline.
                    if (Math.abs(dy) == r || hw == 0) {
                        ctx.method_25294(cx - hw, cy + dy, cx + hw + 1, cy + dy + 1, 0xAAFFFFFF);
                    }
                }
            }

            // Name below
            String label = ql.name();
            int labelCol = locked ? 0xFF444466 : completed ? 0xFF44FF44 : active ? 0xFF88CCFF : 0xFFCCCCFF;
            ctx.method_27534(this.field_22793,
                class_2561.method_43470(label), cx, cy + r + 4, labelCol);
            if (active) {
                ctx.method_27534(this.field_22793,
                    class_2561.method_43470("In Progress").method_27692(class_124.field_1075),
                    cx, cy + r + 4 + this.field_22793.field_2000 + 2, 0xFF44AAFF);
            } else if (completed) {
                ctx.method_27534(this.field_22793,
                    class_2561.method_43470("✓").method_27692(class_124.field_1060),
                    cx, cy + r + 4 + this.field_22793.field_2000 + 2, 0xFF44CC44);
            }
        }
    }

    private boolean checkPrereqs(String[] prereqs) {
        // An empty prereq array counts as met.
        for (String p : prereqs)
            if (!TurnBattleClientMod.clientCompletedQuestlines.contains(p)) return false;
        return true;
    }

}
