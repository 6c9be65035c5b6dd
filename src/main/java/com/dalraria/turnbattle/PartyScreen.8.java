package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class PartyScreen extends class_437 {

    private int playerLevel = 1;

    // Equipment tab
    private class_1799 equippedWeapon = class_1799.field_8037;
    private int[] invEquipSlots = new int[0];
    private class_1799[] invEquipStacks = new class_1799[0];
    private int equipScrollOffset = 0;
    private boolean equipDataLoaded = false;
    /** 0 = weapons, 1 + recruit count = accessories, the one after = armor */
    private int equipSubTab = 0;
    /** Clickable zones from last equip render: x,y,w,h,invSlotOrContextId */
    private final List<int[]> equipBtns  = new ArrayList<>();
    private final List<int[]> rollBtns   = new ArrayList<>();

    // Accessories sub-tab state
    private boolean accDataLoaded = false;
    private final List<int[]> accBtns = new ArrayList<>();

    // Armor sub-tab state
    private boolean armorDataLoaded = false;
    private final List<int[]> armorBtns = new ArrayList<>();
    private final List<int[]> armorRollBtns = new ArrayList<>();

    private int PANEL_W;
    private int PANEL_H;

    // ---- Quest tab view state ----
    /** 0 = questline list, 1 = questline detail */
    private int storyView = 0;
    private String storySelectedId = "";

    private boolean hoverQlAccept = false;
    private boolean hoverQlBack   = false;
    private boolean hoverQlRetry  = false;

    /** Quest detail (storyView == 1): render the selected questline info + accept/retry/back. */
    private void renderQuestlineDetail(class_332 ctx, int panelX, int contentY, int mx, int my) {
        var ql = QuestlineManager.ALL_QUESTLINES.stream()
                .filter(q -> q.id().equals(storySelectedId))
                .findFirst().orElse(null);
        // The selected questline id no longer matches a known questline, so the view falls back to
        // the list instead of drawing an empty detail.
        if (ql == null) { storyView = 0; return; }

        boolean completed      = TurnBattleClientMod.clientCompletedQuestlines.contains(ql.id());
        boolean active         = ql.id().equals(TurnBattleClientMod.clientActiveQuestlineId);
        // Only true when the server has reported some active questline and it is not this one. An
        // empty id means none is active.
        boolean otherActive    = !TurnBattleClientMod.clientActiveQuestlineId.isEmpty() && !active;
        boolean levelMet       = playerLevel >= ql.levelRequired();

        // Title
        int y = contentY + 8;
        ctx.method_27535(field_22793, class_2561.method_43470(ql.name()).method_27692(class_124.field_1065),
                panelX + 8, y, 0xFFFFDD44);
        y += field_22793.field_2000 + 4;

        // Description
        List<String> descLines = wrapText(ql.description(), PANEL_W - 16);
        for (String line : descLines) {
            ctx.method_27535(field_22793, class_2561.method_43470(line).method_27692(class_124.field_1080), panelX + 8, y, 0xFF888899);
            y += field_22793.field_2000 + 2;
        }
        y += 4;

        // Reward preview
        ctx.method_27535(field_22793, class_2561.method_43470("Recruits available: " + ql.recruitsAvailable()
                + "   Quests: " + ql.questCount()).method_27692(class_124.field_1063),
                panelX + 8, y, 0xFF555566);
        y += field_22793.field_2000 + 4;
        if (ql.levelRequired() > 0) {
            boolean met = levelMet;
            ctx.method_27535(field_22793, class_2561.method_43470("Requires Lv." + ql.levelRequired())
                    .method_27692(met ? class_124.field_1060 : class_124.field_1061),
                    panelX + 8, y, met ? 0xFF44CC44 : 0xFFCC4444);
            y += field_22793.field_2000 + 6;
        } else { y += 8; }

        // The branches run in priority order: complete, then active, then blocked by another
        // active questline, then level too low, then accept. Only the first matching state is
        // drawn. The hover flag for Accept or Continue only changes in its own branch.
        if (completed) {
            ctx.method_27534(field_22793,
                    class_2561.method_43470("✓ Questline Complete").method_27692(class_124.field_1060),
                    panelX + PANEL_W / 2, y + 4, 0xFF44FF44);
        } else if (active) {
            // The node index picks fixed objective text. Any index past the known nodes shows the
            // resolved message.
            String nodeDesc = switch (TurnBattleClientMod.clientQuestlineNodeIndex) {
                case 0 -> "Encounter: Defeat Antonio the Ant King.";
                case 1 -> "Battle: Defeat the cultists threatening Ori.";
                default -> "Questline resolved.";
            };
            ctx.method_27535(field_22793,
                    class_2561.method_43470("Current: " + nodeDesc).method_27692(class_124.field_1075),
                    panelX + 8, y, 0xFF88AAFF);
            y += field_22793.field_2000 + 10;
            int btnW = 90, btnH = 14;
            int btnX = panelX + PANEL_W / 2 - btnW / 2;
            hoverQlRetry = mx >= btnX && mx < btnX + btnW && my >= y && my < y + btnH;
            ctx.method_25294(btnX - 1, y - 1, btnX + btnW + 1, y + btnH + 1, hoverQlRetry ? 0xFF44AA44 : 0xFF225522);
            ctx.method_25294(btnX, y, btnX + btnW, y + btnH, 0xFF051005);
            ctx.method_27534(field_22793,
                    class_2561.method_43470("▶ Continue").method_27692(class_124.field_1068),
                    btnX + btnW / 2, y + 3, 0xFF66FF66);
        } else if (otherActive) {
            ctx.method_27534(field_22793,
                    class_2561.method_43470("Finish your current questline first.").method_27692(class_124.field_1063),
                    panelX + PANEL_W / 2, y + 4, 0xFF555566);
        } else if (!levelMet) {
            ctx.method_27534(field_22793,
                    class_2561.method_43470("Requires Lv." + ql.levelRequired() + " to begin.").method_27692(class_124.field_1061),
                    panelX + PANEL_W / 2, y + 4, 0xFFCC4444);
        } else {
            int btnW = 90, btnH = 14;
            int btnX = panelX + PANEL_W / 2 - btnW / 2;
            hoverQlAccept = mx >= btnX && mx < btnX + btnW && my >= y && my < y + btnH;
            ctx.method_25294(btnX - 1, y - 1, btnX + btnW + 1, y + btnH + 1, hoverQlAccept ? 0xFF4466FF : 0xFF222288);
            ctx.method_25294(btnX, y, btnX + btnW, y + btnH, 0xFF050520);
            ctx.method_27534(field_22793,
                    class_2561.method_43470("Accept Questline").method_27692(hoverQlAccept ? class_124.field_1068 : class_124.field_1080),
                    btnX + btnW / 2, y + 3, 0xFF8899FF);
        }

        // Back button at bottom
        int backY = contentY + PANEL_H - 20;
        hoverQlBack = mx >= panelX + 8 && mx < panelX + 50 && my >= backY && my < backY + 12;
        ctx.method_25294(panelX + 7, backY - 1, panelX + 51, backY + 13, hoverQlBack ? 0xFF555566 : 0xFF222233);
        ctx.method_25294(panelX + 8, backY, panelX + 50, backY + 12, 0xFF080818);
        ctx.method_27534(field_22793, class_2561.method_43470("← Back").method_27692(class_124.field_1080), panelX + 29, backY + 2, 0xFF888899);
    }

    // Server payload stub
    public void onRecruitInfo() {}

    /**
     * Greedy word wrap, measured by the client's text renderer in pixels.
     */
    private static List<String> wrapText(String text, int maxW) {
        List<String> lines = new ArrayList<>();
        // Null or empty text gives no lines, so the caller draws no description.
        if (text == null || text.isEmpty()) return lines;
        var tr = class_310.method_1551().field_1772;
        StringBuilder cur = new StringBuilder();
        // Splitting with limit -1 keeps empty words from repeated or trailing spaces.
        for (String w : text.split(" ", -1)) {
            String test = cur.isEmpty() ? w : cur + " " + w;
            // A word is only pushed to a new line when the current line is not empty. A single
            // word wider than maxW therefore stays on its own line instead of looping or being
            // dropped.
            if (tr.method_1727(test) > maxW && !cur.isEmpty()) { lines.add(cur.toString()); cur = new StringBuilder(w); }
            else { cur = new StringBuilder(test); }
        }
        if (!cur.isEmpty()) lines.add(cur.toString());
        return lines;
    }

    // Equipment target selection: 0 = player, 1..recruit count = recruits, after that = custom recruits
    private int equipSelectedTarget = 0;
    private static final int ARM_CARD_H = 44;
    private static final int ARM_BTN_W = 52;
    private static final int ARM_BTN_H = 12;

    private void renderEquipTab(class_332 ctx, int panelX, int contentY,
                                 int mouseX, int mouseY) {
        // The clickable zones are rebuilt on every frame. Clearing them first means clicks only
        // hit buttons drawn this frame, and nothing is left over from another sub-tab.
        equipBtns.clear();
        rollBtns.clear();
        accBtns.clear();
        armorBtns.clear();
        armorRollBtns.clear();

        // Nothing is drawn, and no click zones are recorded, until all three data sets have
        // arrived. This keeps half-loaded lists from being shown as empty.
        if (!equipDataLoaded || !accDataLoaded || !armorDataLoaded) {
            String loadMsg = "Loading...";
            ctx.method_27534(field_22793,
                    class_2561.method_43470(loadMsg).method_27692(class_124.field_1080),
                    panelX + PANEL_W / 2, contentY + PANEL_H / 2 - 5, 0xFFFFFFFF);
            return;
        }

        final Recruit[] recruits = Recruit.values();
        final int accTabIdx = 1 + recruits.length;       // Accessories tab
        final int armorTabIdx = accTabIdx + 1;           // Armor tab
        // Pulls an out-of-range sub-tab back to weapons. This can happen if the recruit count
        // shrank since the tab was chosen, which moves the accessories and armor indices.
        if (equipSubTab > armorTabIdx) equipSubTab = 0;

        // ---- Armor and Accessories sub-tab buttons ----
        final int accTabW = 80, accTabH = 14;
        final int armorTabW = 60;
        int atx = panelX + PANEL_W - armorTabW - 6;
        int aty = contentY + 4;
        boolean aBtnAct = equipSubTab == armorTabIdx;
        boolean aBtnHov = mouseX >= atx && mouseX < atx + armorTabW && mouseY >= aty && mouseY < aty + accTabH;
        ctx.method_25294(atx, aty, atx + armorTabW, aty + accTabH,
                aBtnAct ? 0xFF224444 : (aBtnHov ? 0xFF1A3333 : 0xFF0D1A1A));
        ctx.method_25294(atx, aty + accTabH - 2, atx + armorTabW, aty + accTabH,
                aBtnAct ? 0xFF44FFCC : 0xFF226644);
        ctx.method_27534(field_22793,
                class_2561.method_43470("Armor").method_27692(aBtnAct ? class_124.field_1068 : class_124.field_1080),
                atx + armorTabW / 2, aty + 2, aBtnAct ? 0xFFFFFFFF : 0xFF888888);

        int accTx = atx - accTabW - 4;
        int accTy = contentY + 4;
        boolean accBtnAct = equipSubTab == accTabIdx;
        boolean accBtnHov = mouseX >= accTx && mouseX < accTx + accTabW && mouseY >= accTy && mouseY < accTy + accTabH;
        ctx.method_25294(accTx, accTy, accTx + accTabW, accTy + accTabH,
                accBtnAct ? 0xFF664499 : (accBtnHov ? 0xFF553388 : 0xFF221133));
        ctx.method_25294(accTx, accTy + accTabH - 2, accTx + accTabW, accTy + accTabH,
                accBtnAct ? 0xFFCC88FF : 0xFF442266);
        ctx.method_27534(field_22793,
                class_2561.method_43470("Accessories").method_27692(accBtnAct ? class_124.field_1068 : class_124.field_1080),
                accTx + accTabW / 2, accTy + 2, accBtnAct ? 0xFFFFFFFF : 0xFF888888);

        if (equipSubTab == armorTabIdx) {
            // ---- Armor content ----
            int armorX = panelX + 8;
            int armorY = contentY + 26;
            int armorCardW = PANEL_W - 16;

            // Back button
            int bbw = 44, bbh = 14;
            int bbx = panelX + 8, bby = contentY + 6;
            boolean bHov = mouseX >= bbx && mouseX < bbx + bbw && mouseY >= bby && mouseY < bby + bbh;
            ctx.method_25294(bbx, bby, bbx + bbw, bby + bbh, bHov ? 0xFF334466 : 0xFF1A1A33);
            ctx.method_25294(bbx, bby + bbh - 2, bbx + bbw, bby + bbh, bHov ? 0xFF8888FF : 0xFF334488);
            ctx.method_27534(field_22793,
                    class_2561.method_43470("◀ Back").method_27692(bHov ? class_124.field_1068 : class_124.field_1080),
                    bbx + bbw / 2, bby + 3, bHov ? 0xFFFFFFFF : 0xFF8888AA);

            renderArmorContent(ctx, panelX, armorX, armorY, armorCardW, contentY, mouseX, mouseY);
            return;
        }

        if (equipSubTab == accTabIdx) {
            // ---- Accessories content ----
            int accX = panelX + 8;
            int accY = contentY + 26;
            int accCardW = PANEL_W - 16;

            // Back button
            int bbw = 44, bbh = 14;
            int bbx = panelX + 8, bby = contentY + 6;
            boolean bHov = mouseX >= bbx && mouseX < bbx + bbw && mouseY >= bby && mouseY < bby + bbh;
            ctx.method_25294(bbx, bby, bbx + bbw, bby + bbh, bHov ? 0xFF334466 : 0xFF1A1A33);
            ctx.method_25294(bbx, bby + bbh - 2, bbx + bbw, bby + bbh, bHov ? 0xFF8888FF : 0xFF334488);
            ctx.method_27534(field_22793,
                    class_2561.method_43470("◀ Back").method_27692(bHov ? class_124.field_1068 : class_124.field_1080),
                    bbx + bbw / 2, bby + 3, bHov ? 0xFFFFFFFF : 0xFF8888AA);

            renderAccessoriesContent(ctx, panelX, accX, accY, accCardW, contentY, mouseX, mouseY);
            return;
        }

        // ---- Left nav panel ----
        int navW = 64;
        int navX = panelX + 4;
        int navY = contentY + 4;
        int navH = PANEL_H - 8;
        int navRowH = 20;

        ctx.method_25294(navX, navY, navX + navW, navY + navH, 0xFF0A0A1A);
        ctx.method_25294(navX, navY, navX + 1, navY + navH, 0xFF333355);
        ctx.method_25294(navX + navW - 1, navY, navX + navW, navY + navH, 0xFF333355);

        int ny = navY + 4;

        // Player tab
        {
            boolean sel = equipSelectedTarget == 0;
            boolean hov = mouseX >= navX + 2 && mouseX < navX + navW - 2 && mouseY >= ny && mouseY < ny + navRowH;
            ctx.method_25294(navX + 2, ny, navX + navW - 2, ny + navRowH,
                    sel ? 0xFF334488 : (hov ? 0xFF1A1A33 : 0xFF0D0D22));
            if (sel) ctx.method_25294(navX + 2, ny, navX + 4, ny + navRowH, 0xFF8888FF);
            var playerName = !TurnBattleClientMod.clientVesselName.isEmpty()
                    ? TurnBattleClientMod.clientVesselName : "Player";
            ctx.method_27534(field_22793,
                    class_2561.method_43470(playerName).method_27692(sel ? class_124.field_1068 : class_124.field_1080),
                    navX + navW / 2, ny + (navRowH - field_22793.field_2000) / 2, sel ? 0xFFFFFFFF : 0xFF8888AA);
            ny += navRowH + 2;
        }

        // Recruit tabs
        for (int ri = 0; ri < recruits.length; ri++) {
            // Locked recruits, and recruits beyond the unlock array the server sent, get no nav
            // row. The rows below move up to fill the gap, so row position does not match the
            // target index.
            if (ri >= TurnBattleClientMod.clientRecruitUnlocked.length
                    || !TurnBattleClientMod.clientRecruitUnlocked[ri]) continue;
            boolean sel = equipSelectedTarget == ri + 1;
            boolean hov = mouseX >= navX + 2 && mouseX < navX + navW - 2 && mouseY >= ny && mouseY < ny + navRowH;
            ctx.method_25294(navX + 2, ny, navX + navW - 2, ny + navRowH,
                    sel ? 0xFF1A3322 : (hov ? 0xFF0D1A11 : 0xFF080D0A));
            if (sel) ctx.method_25294(navX + 2, ny, navX + 4, ny + navRowH, 0xFF44CC66);
            ctx.method_27534(field_22793,
                    class_2561.method_43470(recruits[ri].displayName).method_27692(sel ? class_124.field_1068 : class_124.field_1080),
                    navX + navW / 2, ny + (navRowH - field_22793.field_2000) / 2, sel ? 0xFFFFFFFF : 0xFF88AA88);
            ny += navRowH + 2;
        }

        // Custom recruits
        String[] cNames = TurnBattleClientMod.customRecruitNames;
        // Custom recruit targets start right after the fixed recruits. This is the same value as
        // accTabIdx, and equipSubTab and equipSelectedTarget are separate counters, so the two do
        // not clash.
        int customBaseIdx = 1 + recruits.length;
        if (cNames != null) {
            for (int ci = 0; ci < cNames.length; ci++) {
                int tgtIdx = customBaseIdx + ci;
                boolean sel = equipSelectedTarget == tgtIdx;
                boolean hov = mouseX >= navX + 2 && mouseX < navX + navW - 2 && mouseY >= ny && mouseY < ny + navRowH;
                ctx.method_25294(navX + 2, ny, navX + navW - 2, ny + navRowH,
                        sel ? 0xFF1A2233 : (hov ? 0xFF0D1122 : 0xFF080D1A));
                if (sel) ctx.method_25294(navX + 2, ny, navX + 4, ny + navRowH, 0xFF44AAFF);
                ctx.method_27534(field_22793,
                        class_2561.method_43470(cNames[ci]).method_27692(sel ? class_124.field_1075 : class_124.field_1080),
                        navX + navW / 2, ny + (navRowH - field_22793.field_2000) / 2, sel ? 0xFF88DDFF : 0xFF6688AA);
                ny += navRowH + 2;
            }
        }

        // ---- Right content panel ----
        int panX = navX + navW + 4;
        int panW = PANEL_W - navW - 12;
        int panStart = contentY + 22;

        // Equipped weapon slot
        class_1799 equipped;
        String targetLabel;
        // Starts as the recruit ordinal, since target 1 means Recruit.values()[0]. It stays -1 for
        // the player and is only used when a recruit or custom recruit is selected.
        int targetOrd = equipSelectedTarget - 1; // -1 = player
        if (equipSelectedTarget == 0) {
            equipped = equippedWeapon;
            targetLabel = "Player Weapon";
        } else if (equipSelectedTarget >= customBaseIdx) {
            int ci = equipSelectedTarget - customBaseIdx;
            // From here on, targetOrd follows the 1000 + index convention instead of a recruit
            // ordinal. Both button encodings rely on this to tell custom recruits apart from the
            // fixed recruits.
            targetOrd = 1000 + ci; // custom ordinal convention
            String cName = (TurnBattleClientMod.customRecruitNames != null && ci < TurnBattleClientMod.customRecruitNames.length)
                    ? TurnBattleClientMod.customRecruitNames[ci] : "Custom";
            targetLabel = cName + "'s Weapon";
            equipped = (TurnBattleClientMod.customRecruitWeapons != null
                    && ci < TurnBattleClientMod.customRecruitWeapons.length
                    && TurnBattleClientMod.customRecruitWeapons[ci] != null)
                    ? TurnBattleClientMod.customRecruitWeapons[ci]
                    : class_1799.field_8037;
        } else {
            equipped = TurnBattleClientMod.clientRecruitWeapons != null
                    && targetOrd < TurnBattleClientMod.clientRecruitWeapons.length
                    ? TurnBattleClientMod.clientRecruitWeapons[targetOrd]
                    : class_1799.field_8037;
            // This assumes the selected target still maps to a valid Recruit ordinal. It is only
            // reached when equipSelectedTarget is between 1 and the recruit count.
            targetLabel = recruits[targetOrd].displayName + "'s Weapon";
        }

        int cy = panStart;
        ctx.method_27535(field_22793,
                class_2561.method_43470(targetLabel).method_27692(class_124.field_1054),
                panX, cy, 0xFFFFDD44);
        cy += 11;

        // Uses the empty-stack check as well as the null check. An empty stack means no weapon,
        // the same as a missing one.
        boolean hasEquipped = equipped != null && !equipped.method_7960();
        if (hasEquipped) {
            WeaponStats es = WeaponStats.fromStack(equipped);
            int cardH = 48;
            ctx.method_25294(panX - 2, cy - 2, panX + panW + 2, cy + cardH + 2, 0xFF8888FF);
            ctx.method_25294(panX, cy, panX + panW, cy + cardH,
                    (es != null && es.isQuirk) ? 0xFF1A1200 : 0xFF0D0D22);
            ctx.method_25294(panX, cy, panX + 3, cy + cardH, 0xFF8888FF);
            renderWeaponCard(ctx, panX + 7, cy + 4, panW - 10, equipped, es, mouseX, mouseY);

            int unBtnW = 46, unBtnH = 12;
            int unBtnX = panX + panW - unBtnW - 4;
            int unBtnY = cy + cardH - unBtnH - 4;
            boolean unHov = mouseX >= unBtnX && mouseX < unBtnX + unBtnW
                    && mouseY >= unBtnY && mouseY < unBtnY + unBtnH;
            ctx.method_25294(unBtnX, unBtnY, unBtnX + unBtnW, unBtnY + unBtnH,
                    unHov ? 0xFF551111 : 0xFF330A0A);
            ctx.method_25294(unBtnX + 1, unBtnY + 1, unBtnX + unBtnW - 1, unBtnY + unBtnH - 1,
                    unHov ? 0xFF771111 : 0xFF440E0E);
            ctx.method_27534(field_22793,
                    class_2561.method_43470("Unequip").method_27692(class_124.field_1061),
                    unBtnX + unBtnW / 2, unBtnY + 2, 0xFFFF4444);
            // -1 = player; otherwise the target ordinal is encoded as -(100 + ordinal)
            equipBtns.add(new int[]{unBtnX, unBtnY, unBtnW, unBtnH,
                    equipSelectedTarget == 0 ? -1 : -(100 + targetOrd)});
        } else {
            ctx.method_25294(panX, cy, panX + panW, cy + 48, 0xFF0A0A1A);
            ctx.method_25294(panX, cy, panX + 3, cy + 48, 0xFF333355);
            ctx.method_27534(field_22793,
                    class_2561.method_43470("— No weapon equipped —").method_27692(class_124.field_1063),
                    panX + panW / 2, cy + 24 - 4, 0xFF666688);
        }
        cy += 56;

        // Inventory weapons header
        ctx.method_27535(field_22793,
                class_2561.method_43470("Inventory Weapons").method_27692(class_124.field_1080),
                panX, cy, 0xFF888899);
        cy += 11;

        int listY = cy;
        int listH = contentY + PANEL_H - listY - 4;

        // An empty list returns before the clip region is set, so there is no unmatched clip call
        // on this path.
        if (invEquipStacks.length == 0) {
            ctx.method_27534(field_22793,
                    class_2561.method_43470("Craft a weapon to see it here!").method_27692(class_124.field_1063),
                    panX + panW / 2, listY + listH / 2 - 4, 0xFF555566);
            return;
        }

        // Clips drawing to the list area so that scrolled cards do not spill over the header or
        // the panel edge. The method_44380 call at the end must pair with this one.
        ctx.method_44379(panX, listY, panX + panW, listY + listH);
        int drawY = listY - equipScrollOffset;
        for (int i = 0; i < invEquipStacks.length; i++) {
            var ws = invEquipStacks[i];
            WeaponStats is = WeaponStats.fromStack(ws);
            // A stack with no readable WeaponStats is treated as unrolled. It gets a Roll Stats
            // button instead of Equip.
            boolean unrolled = is == null;
            int handleH = 48;

            // Rows fully outside the clipped list area are skipped. Their height is still added,
            // so later rows keep the right scroll position. Skipped rows register no buttons, so
            // offscreen cards cannot be clicked.
            if (drawY + handleH <= listY || drawY >= listY + listH) {
                drawY += handleH;
                continue;
            }

            ctx.method_25294(panX, drawY, panX + panW, drawY + handleH - 2,
                    !unrolled && is.isQuirk ? 0xFF130D00 : (unrolled ? 0xFF0A0A12 : 0xFF0D0D1A));
            ctx.method_25294(panX, drawY, panX + 3, drawY + handleH - 2,
                    unrolled ? 0xFF224433 : 0xFF445566);
            boolean cardHov = mouseX >= panX && mouseX < panX + panW
                    && mouseY >= drawY && mouseY < drawY + handleH - 2;
            if (cardHov) ctx.method_25294(panX, drawY, panX + panW, drawY + handleH - 2, 0x22FFFFFF);

            renderWeaponCard(ctx, panX + 7, drawY + 4, panW - 10, ws, is, mouseX, mouseY);

            int btnW = 46, btnH = 12;
            int btnX = panX + panW - btnW - 4;
            int btnY = drawY + handleH - btnH - 6;
            boolean btnHov = mouseX >= btnX && mouseX < btnX + btnW
                    && mouseY >= btnY && mouseY < btnY + btnH;

            if (unrolled) {
                ctx.method_25294(btnX, btnY, btnX + btnW, btnY + btnH,
                        btnHov ? 0xFF0A3333 : 0xFF061A1A);
                ctx.method_25294(btnX + 1, btnY + 1, btnX + btnW - 1, btnY + btnH - 1,
                        btnHov ? 0xFF115555 : 0xFF0A2A2A);
                ctx.method_27534(field_22793,
                        class_2561.method_43470("Roll Stats").method_27692(class_124.field_1075),
                        btnX + btnW / 2, btnY + 2, 0xFF44FFEE);
                // Roll buttons carry the raw inventory slot with no target encoding, because
                // rolling stats does not depend on the selected target. invEquipSlots must line up
                // index for index with invEquipStacks.
                rollBtns.add(new int[]{btnX, btnY, btnW, btnH, invEquipSlots[i]});
            } else {
                ctx.method_25294(btnX, btnY, btnX + btnW, btnY + btnH,
                        btnHov ? 0xFF114411 : 0xFF0A2A0A);
                ctx.method_25294(btnX + 1, btnY + 1, btnX + btnW - 1, btnY + btnH - 1,
                        btnHov ? 0xFF226622 : 0xFF0E3A0E);
                ctx.method_27534(field_22793,
                        class_2561.method_43470("Equip").method_27692(class_124.field_1060),
                        btnX + btnW / 2, btnY + 2, 0xFF44FF44);
                // Encode target ordinal in positive value when not player (targetOrd >= 0 for recruit/custom)
                equipBtns.add(new int[]{btnX, btnY, btnW, btnH,
                    equipSelectedTarget == 0 ? invEquipSlots[i] : 10000 + targetOrd * 1000 + invEquipSlots[i]});
            }

            drawY += handleH;
        }
        ctx.method_44380();
    }

}
