package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

@Environment(EnvType.CLIENT)
public class PartyScreen extends class_437 {

    // ── Profile data ─────────────────────────────────────────────
    private int    playerLevel    = 1;

    // ── Tab ──────────────────────────────────────────────────────
    private int activeTab = 0; // 0=Stats, 1=Skills, 2=Player, 3=Equipment, 4=Items, 5=Story

    // ── Stat spending state ───────────────────────────────────────
    private int   statTarget     = 0;


    // ── Equipment sub-tab ─────────────────────────────────────────
    // 0 = weapons, otherwise the accessories / armor sub-tab index
    private int    equipSubTab    = 0;
    private final List<int[]> equipBtns = new ArrayList<>(); // {x,y,w,h, slotCode}

    private final List<int[]> rollBtns = new ArrayList<>();

    // ── Accessory target selection ────────────────────────────────
    // -1 = player, otherwise a recruit target
    private int            accTargetSlot = -1;
    // -1 = player, otherwise a recruit target
    private int            armTargetSlot = -1;
    // region entries: {x, y, w, h, slotIndex}   slotIndex=-9001/-9002 for ◄/► nav
    private final List<int[]> accBtns = new ArrayList<>();

    // ── Stats skill list scroll ───────────────────────────────────
    private int statSkillScrollIdx = 0;
    private final List<int[]> armorBtns    = new ArrayList<>(); // {x,y,w,h, code}
    // {x,y,w,h, invSlot} — one ROLL button per armor piece
    private final List<int[]> armorRollBtns = new ArrayList<>();
    // {x,y,w,h, statIdx} — +1 buttons per stat row
    private final List<int[]> plusBtns     = new ArrayList<>();
    // Reset button region {x,y,w,h}
    private int[] resetBtnRegion = null;

    // ── Layout constants (populated/updated in updateScaledConstants) ──────
    private int SCALE;
    private int PANEL_W;
    private int PANEL_H;
    private int CONTENT_Y_OFF;   // offset from spriteTop to content area
    private int TAB_AREA_X_OFF;  // x offset of tab strip from spriteLeft
    private int TAB_AREA_Y_OFF;  // y offset of tab strip from spriteTop
    private int TAB_AREA_W;
    private int TAB_AREA_H;
    private int CLOSE_X_OFF;     // x offset of close button from spriteLeft
    private int CLOSE_Y_OFF;     // y offset of close button from spriteTop
    private int CLOSE_W;
    private int CLOSE_H;
    private float lastRenderScale = 1.0f;
    // STATS TAB – member tab hit regions: idx → {x,y,w,h}
    private final Map<Integer, int[]> statMemberTabRegions  = new HashMap<>();
    // idx → {x,y,w,h} hit regions for left-click skin picker (portrait faces)
    private final Map<Integer, int[]> statMemberFaceRegions = new HashMap<>();
    private List<String> statMemberLabelsCache = new ArrayList<>();
    private int[] statSkillUpRegion   = null;
    private int[] statSkillDownRegion = null;

    // PARTY TAB – sub-tab + invite system
    private int partySubTab = 0; // 0=My Party, 1=Vessels, 2=Invites
    private int partyInviteScroll = 0;
    // hitboxes for skills tab  {x,y,w,h, memberIndex}
    private final List<int[]> skillMemberBtns = new ArrayList<>();
    // STORY TAB – 0=tree, 1=confirm
    private int    storyView       = 0;
    private String storySelectedId = "";

    // QL confirm screen hover state
    private boolean hoverQlAccept = false, hoverQlBack = false, hoverQlRetry = false;

    private int equipSelectedTarget = 0;


    // ===================================================================
    //  INPUT
    // ===================================================================

    @Override
    public boolean method_25402(double mx, double my, int button) {
        // The layout constants are recomputed before hit testing so the regions match the current
        // window size, even if no render has run since a resize.
        updateScaledConstants();
        if (lastRenderScale < 1.0f) {
            // When the last render shrank the panel around the screen centre, the mouse point is
            // mapped back into unscaled layout space before any hit test. For example, width 400,
            // scale 0.8 and mx 40 give 200 + (40 - 200) / 0.8 = 0.
            mx = field_22789 / 2.0 + (mx - field_22789 / 2.0) / lastRenderScale;
            my = field_22790 / 2.0 + (my - field_22790 / 2.0) / lastRenderScale;
        }
        // The panel sprite is 284 by 129 units, multiplied by SCALE and centred on the screen. For
        // example, a width of 854 with SCALE 2 gives spriteX = (854 - 568) / 2 = 143.
        int spriteX = (field_22789 - 284 * SCALE) / 2;
        int spriteY = (field_22790 - 129 * SCALE) / 2;
        int panelX  = spriteX + 5 * SCALE;

        // Rogue World — info button below the tab strip
        if (TurnBattleClientMod.isRogueliteWorld) {
            int tabAreaX = spriteX + TAB_AREA_X_OFF;
            int tabAreaY = spriteY + TAB_AREA_Y_OFF;
            int rbW  = TAB_AREA_W - 8;
            int rbH  = 14;
            int rbX  = tabAreaX + 4;
            int rbY  = tabAreaY + TAB_AREA_H + 6;
            if (mx >= rbX && mx <= rbX + rbW && my >= rbY && my <= rbY + rbH) {
                if (field_22787 != null) {
                    Net121.sendToServer(TurnBattleMod.ROGUE_INFO_REQUEST, PacketByteBufs.empty());
                    field_22787.method_1507(new RogueliteScreen());
                }
                TurnBattleSounds.playSelect(); return true;
            }
        }

        // Close button
        { int closeX = spriteX + CLOSE_X_OFF;
            int closeY = spriteY + CLOSE_Y_OFF;
            if (mx >= closeX && mx < closeX + CLOSE_W && my >= closeY && my < closeY + CLOSE_H) {
                if (field_22787 != null) field_22787.method_1507(null);
                TurnBattleSounds.playSelect(); return true;
            } }

        // Tab buttons — mirrors render layout
        boolean showStoryClick = !TurnBattleClientMod.isRogueliteWorld;
        int numTabs = showStoryClick ? 6 : 5;
        { int tabAreaX = spriteX + TAB_AREA_X_OFF;
            int tabAreaY = spriteY + TAB_AREA_Y_OFF;
            // Each tab's height is the tab area divided by the tab count. With the story tab
            // hidden there are 5 tabs, so each is taller: a height of 120 gives 20 per tab with 6
            // tabs and 24 with 5. Any remainder pixels at the bottom match no tab.
            int tabHC    = TAB_AREA_H / numTabs;
            if (mx >= tabAreaX && mx < tabAreaX + TAB_AREA_W) {
                for (int i = 0; i < numTabs; i++) {
                    if (my >= tabAreaY + i * tabHC && my < tabAreaY + (i+1) * tabHC) {
                        // The last tab is the story tab only when it is shown. A click on it is
                        // consumed and plays the select sound even when story mode is off, in
                        // which case the active tab does not change.
                        if (showStoryClick && i == numTabs - 1) {
                            // Lore tab — only on vanilla worlds
                            if (TurnBattleClientMod.storyModeEnabled) {
                                activeTab = i;
                                String active = TurnBattleClientMod.clientActiveQuestlineId;
                                // An active questline opens straight onto its confirm view.
                                // Otherwise the tree view is shown.
                                if (active != null && !active.isEmpty()) { storySelectedId = active; storyView = 1; }
                                else storyView = 0;
                            }
                        } else {
                            activeTab = i;
                        }
                        TurnBattleSounds.playSelect(); return true;
                    }
                }
            } }

        // ── Stats tab: member portrait clicks (skin picker) + tab clicks─────────
        if (activeTab == 0) {
            int contentY = spriteY + CONTENT_Y_OFF;
            // Portrait: left-click → skin picker
            for (var e : statMemberFaceRegions.entrySet()) {
                int[] r = e.getValue(); int idx = e.getKey();
                if (mx >= r[0] && mx < r[0]+r[2]
                        && my >= r[1] && my < r[1]+r[3]
                        && idx < statMemberLabelsCache.size()) {
                    String recruitName = statMemberLabelsCache.get(idx);
                    RecruitSkinManager.pickSkinFile(recruitName, (success, error) -> {
                        // The picker reports back through a callback that may run later, after the
                        // screen or player is gone, so both are checked again here.
                        if (field_22787 == null || field_22787.field_1724 == null) return;
                        if (success) {
                            field_22787.field_1724.method_7353(
                                class_2561.method_43470("Updated skin for " + recruitName + ".")
                                    .method_27692(class_124.field_1060), false);
                        } else if (error != null) {
                            field_22787.field_1724.method_7353(
                                class_2561.method_43470("Skin picker error: " + error)
                                    .method_27692(class_124.field_1061), false);
                        }
                    });
                    TurnBattleSounds.playSelect(); return true;
                }
            }
            // Roster strip member tabs (switch which character stats show)
            for (var e : statMemberTabRegions.entrySet()) {
                int[] r = e.getValue();
                if (mx >= r[0] && mx < r[0]+r[2] && my >= r[1] && my < r[1]+r[3]) {
                    // This rebuilds the same target order the roster strip uses: 0 for the player,
                    // then 1, 2, ... for each unlocked built-in recruit in ordinal order (sequence
                    // numbers, not ordinals), then 20000 + ci for each custom recruit. The tab key
                    // indexes into this list, so its order must match the render.
                    List<Integer> statTargets = new ArrayList<>();
                    statTargets.add(0);
                    int seq = 1;
                    for (Recruit r2 : Recruit.values())
                        if (r2.ordinal() < TurnBattleClientMod.clientRecruitUnlocked.length
                                && TurnBattleClientMod.clientRecruitUnlocked[r2.ordinal()])
                            statTargets.add(seq++);
                    String[] cNamesC = TurnBattleClientMod.customRecruitNames;
                    if (cNamesC != null)
                        for (int ci2 = 0; ci2 < cNamesC.length; ci2++)
                            statTargets.add(20000 + ci2);
                    int idx = e.getKey();
                    // A key past the end of the list leaves the current target unchanged.
                    if (idx < statTargets.size()) statTarget = statTargets.get(idx);
                    // The skill list scroll resets so a new target does not open at the previous
                    // member's offset.
                    statSkillScrollIdx = 0;
                    TurnBattleSounds.playSelect(); return true;
                }
            }
            // +1 buttons
            for (int[] btn : plusBtns) {
                if (mx >= btn[0] && mx < btn[0]+btn[2] && my >= btn[1] && my < btn[1]+btn[3]) {
                    sendStatSpend(statTarget, btn[4]);
                    TurnBattleSounds.playSelect(); return true;
                }
            }
            // Reset button
            if (resetBtnRegion != null) {
                int[] r = resetBtnRegion;
                if (mx >= r[0] && mx < r[0]+r[2] && my >= r[1] && my < r[1]+r[3]) {
                    sendStatReset(statTarget);
                    TurnBattleSounds.playSelect(); return true;
                }
            }
            // Skill list scroll arrows
            if (statSkillUpRegion != null) {
                int[] r = statSkillUpRegion;
                if (mx >= r[0] && mx < r[0]+r[2] && my >= r[1] && my < r[1]+r[3]) {
                    // Scrolling up stops at 0. Scrolling down is not bounded here.
                    statSkillScrollIdx = Math.max(0, statSkillScrollIdx - 1);
                    TurnBattleSounds.playSelect(); return true;
                }
            }
            if (statSkillDownRegion != null) {
                int[] r = statSkillDownRegion;
                if (mx >= r[0] && mx < r[0]+r[2] && my >= r[1] && my < r[1]+r[3]) {
                    statSkillScrollIdx++;
                    TurnBattleSounds.playSelect(); return true;
                }
            }
        }

        // ── Player tab sub-tabs ───────────────────────────────────────────────
        if (activeTab == 2) {
            int[] subTabWidths = { 60, 68, 60 };
            int subTabH = 14;
            int subTabGap = 4;
            int totalSubW = 0;
            // The sum adds a gap after each sub-tab and then removes the last one: 60 + 68 + 60 +
            // 2 * 4 = 196.
            for (int w : subTabWidths) totalSubW += w + subTabGap;
            totalSubW -= subTabGap;
            int subStartX = panelX + (PANEL_W - totalSubW) / 2;
            int subTabY = spriteY + CONTENT_Y_OFF + 4;
            int ssx = subStartX;
            for (int i = 0; i < subTabWidths.length; i++) {
                if (mx >= ssx && mx < ssx + subTabWidths[i] && my >= subTabY && my < subTabY + subTabH) {
                    partySubTab = i;
                    TurnBattleSounds.playSelect(); return true;
                }
                ssx += subTabWidths[i] + subTabGap;
            }

            int subContentY = subTabY + subTabH + 6;

            // 0=My Party: party active-slot buttons
            if (partySubTab == 0) {
                // Rows start below the sub-tab header lines, with each line's font height plus its
                // spacing added.
                int rowY = subContentY + 4 + (field_22793.field_2020 + 4) + (field_22793.field_2020+2) + (field_22793.field_2020+8);
                int cardH = 44; int cardW = PANEL_W - 16;
                int actBtnW = 46; int actBtnH = 12;
                // Active slot (1) buttons first
                for (Recruit r : Recruit.values()) {
                    int ri = r.ordinal();
                    if (ri >= TurnBattleClientMod.clientRecruitUnlocked.length
                            || !TurnBattleClientMod.clientRecruitUnlocked[ri]) continue;
                    // The two slot buttons are right-aligned inside each card. The first sits at
                    // cardW - 98 and the second at cardW - 48 from the card's left edge.
                    int b1x = panelX + 8 + cardW - actBtnW*2 - 6;
                    int b2x = panelX + 8 + cardW - actBtnW - 2;
                    int btnRowY = rowY + cardH - actBtnH - 3;
                    if (mx >= b1x && mx < b1x + actBtnW && my >= btnRowY && my < btnRowY + actBtnH) {
                        // Clicking the slot that already holds this recruit clears it to -1. The
                        // client copy is updated before the packet is sent so the next render
                        // shows the change at once.
                        int newActive = TurnBattleClientMod.clientActiveRecruit == ri ? -1 : ri;
                        TurnBattleClientMod.clientActiveRecruit = newActive;
                        var rbuf = PacketByteBufs.create();
                        rbuf.method_53002(newActive);
                        Net121.sendToServer(TurnBattleMod.RECRUIT_SET_ACTIVE, rbuf);
                        TurnBattleSounds.playSelect(); return true;
                    }
                    if (mx >= b2x && mx < b2x + actBtnW && my >= btnRowY && my < btnRowY + actBtnH) {
                        int newSecond = TurnBattleClientMod.clientSecondRecruit == ri ? -1 : ri;
                        TurnBattleClientMod.clientSecondRecruit = newSecond;
                        var rbuf = PacketByteBufs.create();
                        rbuf.method_53002(newSecond);
                        Net121.sendToServer(TurnBattleMod.SET_SECOND_RECRUIT, rbuf);
                        TurnBattleSounds.playSelect(); return true;
                    }
                    // Only unlocked recruits take a card, so each locked recruit is skipped
                    // without moving rowY.
                    rowY += cardH + 6;
                }
                // Custom members
                String[] cNames = TurnBattleClientMod.customRecruitNames;
                if (cNames != null) for (int ci = 0; ci < cNames.length; ci++) {
                    // Custom members use slot codes 1000 + ci in the same active and second
                    // fields, which keeps them apart from built-in ordinals.
                    int slotCode = 1000 + ci;
                    int b1x = panelX + 8 + cardW - actBtnW*2 - 6;
                    int b2x = panelX + 8 + cardW - actBtnW - 2;
                    int btnRowY = rowY + cardH - actBtnH - 3;
                    if (mx >= b1x && mx < b1x + actBtnW && my >= btnRowY && my < btnRowY + actBtnH) {
                        int newActive = TurnBattleClientMod.clientActiveRecruit == slotCode ? -1 : slotCode;
                        TurnBattleClientMod.clientActiveRecruit = newActive;
                        var rbuf = PacketByteBufs.create();
                        rbuf.method_53002(newActive);
                        Net121.sendToServer(TurnBattleMod.RECRUIT_SET_ACTIVE, rbuf);
                        TurnBattleSounds.playSelect(); return true;
                    }
                    if (mx >= b2x && mx < b2x + actBtnW && my >= btnRowY && my < btnRowY + actBtnH) {
                        int newSecond = TurnBattleClientMod.clientSecondRecruit == slotCode ? -1 : slotCode;
                        TurnBattleClientMod.clientSecondRecruit = newSecond;
                        var rbuf = PacketByteBufs.create();
                        rbuf.method_53002(newSecond);
                        Net121.sendToServer(TurnBattleMod.SET_SECOND_RECRUIT, rbuf);
                        TurnBattleSounds.playSelect(); return true;
                    }
                    rowY += cardH + 6;
                }
            }
            // 2=Party Invite: toggle public invites, leave, rogue info, invite clicks
            else if (partySubTab != 1) {
                int subRowH = 14;
                int subPY   = subContentY;
                // Toggle invites button
                int toggleW = 130; int toggleH = 14;
                int toggleX = panelX + (PANEL_W - toggleW) / 2;
                if (mx >= toggleX && mx < toggleX + toggleW
                        && my >= subPY && my < subPY + toggleH) {
                    TurnBattleClientMod.publicInvites = !TurnBattleClientMod.publicInvites;
                    var tb = PacketByteBufs.create();
                    tb.method_52964(TurnBattleClientMod.publicInvites);
                    Net121.sendToServer(TurnBattleMod.PARTY_INVITE_TOGGLE, tb);
                    TurnBattleSounds.playSelect(); return true;
                }
                // Party player list height (dynamic)
                subPY += toggleH + 8 + field_22793.field_2020 + 4;
                List<TurnBattleClientMod.PartyMemberInfo> currentParty = TurnBattleClientMod.clientPartyPlayers;
                // An empty party still takes one line, for the placeholder row.
                subPY += currentParty.isEmpty() ? (field_22793.field_2020+4) : currentParty.size() * (field_22793.field_2020+4);
                // Leave party button
                int listLeft = panelX + 8;
                if (mx >= listLeft && mx < listLeft + 100 && my >= subPY && my < subPY + 12) {
                    Net121.sendToServer(TurnBattleMod.PARTY_LEAVE, PacketByteBufs.empty());
                    TurnBattleSounds.playSelect(); return true;
                }
                // Rogue World info button
                subPY += 12 + 8 + field_22793.field_2020 + 4;
                int refBW = 52; int refBH = 10;
                int refBX = panelX + PANEL_W - 14 - refBW;
                // The info button sits on the header line just above the invite list, so its Y is
                // stepped back by one line.
                int refBY = subPY - field_22793.field_2020 - 4;
                if (mx >= refBX && mx < refBX + refBW && my >= refBY && my < refBY + refBH) {
                    Net121.sendToServer(TurnBattleMod.ROGUE_INFO_REQUEST, PacketByteBufs.empty());
                    TurnBattleSounds.playSelect(); return true;
                }
                // Invite list clicks
                Set<UUID> alreadyIn = new HashSet<>();
                for (TurnBattleClientMod.PartyMemberInfo m : currentParty) alreadyIn.add(m.uuid());
                List<TurnBattleClientMod.OnlinePlayerEntry> invitable = new ArrayList<>();
                for (TurnBattleClientMod.OnlinePlayerEntry op : TurnBattleClientMod.onlinePlayers)
                    if (!alreadyIn.contains(op.uuid())) invitable.add(op);
                // Rows start at the scroll offset and are 13 pixels apart. The loop stops once a
                // row would start past the panel bottom.
                for (int i = partyInviteScroll; i < invitable.size(); i++) {
                    int ry = subPY + (i - partyInviteScroll) * 13;
                    if (ry > spriteY + CONTENT_Y_OFF + PANEL_H - 10) break;
                    if (mx >= listLeft && mx < panelX + PANEL_W - 12
                            && my >= ry - 1 && my < ry + 12) {
                        var ib = PacketByteBufs.create();
                        // Index i points into the list with current members filtered out, so this
                        // filter must match the one used when drawing.
                        ib.method_10797(invitable.get(i).uuid());
                        Net121.sendToServer(TurnBattleMod.PARTY_INVITE, ib);
                        TurnBattleSounds.playSelect(); return true;
                    }
                }
            }
            // 1=Vessels: custom character creation + vessel list
            else {
                // Customize Vessel button
                int vesselBtnY = subContentY + 8 + field_22793.field_2020 + 6 + field_22793.field_2020 + 12;
                int vesselBtnW = 160; int vesselBtnH = 20;
                int vesselBtnX = panelX + (PANEL_W - vesselBtnW) / 2;
                if (mx >= vesselBtnX && mx < vesselBtnX + vesselBtnW
                        && my >= vesselBtnY && my < vesselBtnY + vesselBtnH) {
                    if (field_22787 != null) field_22787.method_1507(new VesselCreatorScreen(this));
                    TurnBattleSounds.playSelect(); return true;
                }
                vesselBtnY += vesselBtnH + 8 + vesselBtnH + 8 + field_22793.field_2020 + 4;
                // Delete buttons for custom vessels
                String[] vesselNames = TurnBattleClientMod.customRecruitNames;
                boolean hasCustomVessels = vesselNames != null && vesselNames.length > 0;
                if (hasCustomVessels) {
                    for (int ci = 0; ci < vesselNames.length; ci++) {
                        // Delete button
                        int xBtnX = vesselBtnX + vesselBtnW - 16;
                        if (mx >= xBtnX && mx < xBtnX + 14
                                && my >= vesselBtnY + 2 && my < vesselBtnY + 14) {
                            // A delete click returns without playing the select sound.
                            removeVessel(ci);
                            return true;
                        }
                        vesselBtnY += 18;
                    }
                }
            }
        }

        // ── Skills tab clicks ─────────────────────────────────────────────────
        if (activeTab == 1 && !TurnBattleClientMod.rogueliteInRun) {
            // Member name rows → SkillCodexScreen
            for (int[] btn : skillMemberBtns) {
                if (mx >= btn[0] && mx < btn[0] + btn[2]
                        && my >= btn[1] && my < btn[1] + btn[3]) {
                    int memberIdx = btn[4];
                    // Member index 0 is the player, 10000 and above are custom recruits, and any
                    // other value is resolved as a built-in recruit.
                    if (memberIdx == 0) {
                        // Player → request profile data so codex opens with real data
                        TurnBattleClientMod.pendingCodexOpen = true;
                        Net121.sendToServer(
                            TurnBattleMod.SKILL_INFO_REQUEST, PacketByteBufs.empty());
                    } else if (memberIdx >= 10000) {
                        // Custom recruit
                        int ci = memberIdx - 10000;
                        String[]   cNames   = TurnBattleClientMod.customRecruitNames;
                        int[]      cClasses = TurnBattleClientMod.customRecruitClasses;
                        int[]      cSouls   = TurnBattleClientMod.customRecruitSouls;
                        int[]      cLevels  = TurnBattleClientMod.customRecruitLevels;
                        int[]      cSp      = TurnBattleClientMod.customRecruitSkillPoints;
                        @SuppressWarnings("unchecked")
                        Set<String>[] cSkills = TurnBattleClientMod.customRecruitSkills;
                        if (cNames != null && ci < cNames.length && field_22787 != null) {
                            // Out-of-range class codes fall back to HUMAN_MAGE and out-of-range
                            // soul codes to null. Missing skill sets become empty and missing
                            // skill points become 0.
                            PlayerClass cls = cClasses[ci] >= 0
                                && cClasses[ci] < PlayerClass.values().length
                                ? PlayerClass.values()[cClasses[ci]] : PlayerClass.HUMAN_MAGE;
                            SoulType st = cSouls[ci] >= 0
                                && cSouls[ci] < SoulType.values().length
                                ? SoulType.values()[cSouls[ci]] : null;
                            Set<String> skills = cSkills != null && ci < cSkills.length
                                && cSkills[ci] != null ? cSkills[ci] : new HashSet<>();
                            int sp = cSp != null && ci < cSp.length ? cSp[ci] : 0;
                            field_22787.method_1507(new SkillCodexScreen(
                                cNames[ci], cls, st,
                                cLevels[ci], sp, skills, ci));
                        }
                    } else {
                        // Built-in recruit
                        int recruitOrd = resolveRecruitOrdFromStatTarget(memberIdx);
                        if (recruitOrd >= 0) {
                            Recruit r = Recruit.values()[recruitOrd];
                            if (field_22787 != null)
                                field_22787.method_1507(new SkillCodexScreen(
                                    r,
                                    TurnBattleClientMod.clientRecruitLevels[recruitOrd],
                                    TurnBattleClientMod.clientRecruitSkillPoints[recruitOrd],
                                    TurnBattleClientMod.clientRecruitSkills[recruitOrd]));
                        }
                    }
                    TurnBattleSounds.playSelect(); return true;
                }
            }
        }

        // ── Story tab clicks ──────────────────────────────────────────────────
        if (activeTab == 5 && !TurnBattleClientMod.isRogueliteWorld) {
            if (storyView == 0) {
                // Tree node clicks
                int r = 12; int startY = spriteY + CONTENT_Y_OFF + 6 + field_22793.field_2020 + 14;
                int oriCX   = panelX + PANEL_W / 2;
                int oriCY   = startY + r;
                int branchY = oriCY + r + 28;
                Map<String, int[]> pos = new LinkedHashMap<>();
                pos.put("ori",   new int[]{ oriCX, oriCY });
                pos.put("avery", new int[]{ panelX + PANEL_W/2 - 44, branchY });
                pos.put("hazel", new int[]{ panelX + PANEL_W/2 + 44, branchY });
                for (QuestlineManager.QuestlineMeta ql : QuestlineManager.ALL_QUESTLINES) {
                    int[] p = pos.get(ql.id());
                    if (p == null) continue;
                    boolean prereqMet = checkPrereqs(ql.prereqs());
                    boolean levelOk   = playerLevel >= ql.levelRequired();
                    // Completed questlines count as locked, together with ones whose prerequisites
                    // or required level are not met.
                    boolean locked    = !prereqMet || !levelOk
                        || TurnBattleClientMod.clientCompletedQuestlines.contains(ql.id());
                    if (locked) continue;
                    // The node hit test is a square of half-size r around the node centre.
                    if (mx >= p[0]-r && mx <= p[0]+r && my >= p[1]-r && my <= p[1]+r) {
                        storySelectedId = ql.id();
                        storyView = 1;
                        TurnBattleSounds.playSelect(); return true;
                    }
                }
            } else {
                // Confirm screen buttons (uses hover state from last render)
                if (hoverQlBack) {
                    storyView = 0; TurnBattleSounds.playSelect(); return true;
                }
                if (hoverQlAccept) {
                    var buf = PacketByteBufs.create();
                    buf.method_10814(storySelectedId);
                    Net121.sendToServer(TurnBattleMod.QUESTLINE_START, buf);
                    TurnBattleSounds.playSelect(); return true;
                }
                if (hoverQlRetry) {
                    var rb = PacketByteBufs.create();
                    rb.method_10814(storySelectedId);
                    Net121.sendToServer(TurnBattleMod.QUESTLINE_RETRY, rb);
                    // Retry also closes the screen. Accept leaves it open.
                    if (field_22787 != null) field_22787.method_1507(null);
                    TurnBattleSounds.playSelect(); return true;
                }
            }
        }

        // ── Equipment tab clicks ──────────────────────────────────────────
        if (activeTab == 3) {
            int subTabH = 16;
            int contentTopY = spriteY + CONTENT_Y_OFF;
            Recruit[] recruits = Recruit.values();
            // The accessories and armor sub-tab codes come after 0 and the recruit count, so they
            // cannot clash with lower sub-tab values.
            int accSubTab = 1 + recruits.length;
            // Compute sub-tab positions (must match render)
            int contentY = spriteY + CONTENT_Y_OFF;
            int navX = panelX + 4; int navY = contentY + 4; int rowH = 20; int navW = 64;
            int armorSubTab = accSubTab + 1;
            // Armor sub-tab button (right)
            int armorBW = 60; int tabBH = 14;
            int armorBX = panelX + PANEL_W - armorBW - 6;
            int armorBY = contentY + 4;
            if (mx >= armorBX && mx < armorBX + armorBW && my >= armorBY && my < armorBY + tabBH) {
                equipSubTab = armorSubTab; TurnBattleSounds.playSelect(); return true;
            }
            // Accessories sub-tab button
            int accBW = 80; int accBH = 14;
            int accBX = armorBX - accBW - 4;
            int accBY = contentY + 4;
            if (mx >= accBX && mx < accBX + accBW && my >= accBY && my < accBY + accBH) {
                equipSubTab = accSubTab; TurnBattleSounds.playSelect(); return true;
            }
            // Armor tab click handling
            if (equipSubTab == armorSubTab) {
                // Back button
                int backW = 44; int backH = 14;
                int backX = panelX + 8; int backY = contentY + 6;
                if (mx >= backX && mx < backX + backW && my >= backY && my < backY + backH) {
                    equipSubTab = 0; TurnBattleSounds.playSelect(); return true;
                }
                // Roll buttons
                for (int[] btn : armorRollBtns) {
                    if (mx >= btn[0] && mx < btn[0]+btn[2] && my >= btn[1] && my < btn[1]+btn[3]) {
                        var rbuf = PacketByteBufs.create();
                        rbuf.method_53002(btn[4]);
                        Net121.sendToServer(TurnBattleMod.ARMOR_ROLL_REQUEST, rbuf);
                        TurnBattleSounds.playSelect(); return true;
                    }
                }
                // Armor slot / nav clicks
                for (int[] btn : armorBtns) {
                    if (mx >= btn[0] && mx < btn[0]+btn[2] && my >= btn[1] && my < btn[1]+btn[3]) {
                        int code = btn[4];
                        // The nav sentinels are checked before the general negative-code decode.
                        // Otherwise -9001 would be read as armor index 9000.
                        if (code == -9001 || code == -9002) {
                            // ◄/► navigation for armor target
                            List<Integer> targets = buildAccTargetList(); // same member list
                            int idx = targets.indexOf(armTargetSlot);
                            // A target that is not in the list starts from the first entry.
                            if (idx < 0) idx = 0;
                            // Navigation wraps at both ends. With 3 targets, going back from index
                            // 0 gives index 2.
                            idx = (code == -9001)
                                ? (idx - 1 + targets.size()) % targets.size()
                                : (idx + 1) % targets.size();
                            armTargetSlot = targets.get(idx);
                            TurnBattleSounds.playSelect(); return true;
                        }
                        var abuf = PacketByteBufs.create();
                        if (code < 0) {
                            // Negative codes mean unequip, with armor index -code - 1. For
                            // example, -3 gives index 2.
                            int armorIndex = -code - 1;
                            if (armTargetSlot == -1) {
                                abuf.method_53002(armorIndex);
                                Net121.sendToServer(TurnBattleMod.UNEQUIP_ARMOR, abuf);
                            } else {
                                abuf.method_53002(armTargetSlot);
                                abuf.method_53002(armorIndex);
                                Net121.sendToServer(TurnBattleMod.RECRUIT_UNEQUIP_ARMOR, abuf);
                            }
                        } else {
                            // Equip codes pack invSlot * 10 + armorIndex, so armorIndex must fit
                            // in 0..9. For example, 234 gives slot 23 and index 4.
                            int invSlot   = code / 10;
                            int armorIndex = code % 10;
                            if (armTargetSlot == -1) {
                                abuf.method_53002(invSlot);
                                abuf.method_53002(armorIndex);
                                Net121.sendToServer(TurnBattleMod.EQUIP_ARMOR, abuf);
                            } else {
                                // Recruit equip writes target, armor index and then inventory
                                // slot, which is a different order from the player packet.
                                abuf.method_53002(armTargetSlot);
                                abuf.method_53002(armorIndex);
                                abuf.method_53002(invSlot);
                                Net121.sendToServer(TurnBattleMod.RECRUIT_EQUIP_ARMOR, abuf);
                            }
                        }
                        TurnBattleSounds.playSelect(); return true;
                    }
                }
                // Returning here keeps clicks on the armor view from reaching the weapon buttons
                // below.
                return false;
            }
            // Accessories tab handling
            if (equipSubTab == accSubTab) {
                // Back button
                int backW = 44; int backH = 14;
                int backX = panelX + 8; int backY = contentY + 6;
                if (mx >= backX && mx < backX + backW && my >= backY && my < backY + backH) {
                    equipSubTab = 0; TurnBattleSounds.playSelect(); return true;
                }
                // Accessory slot / nav clicks
                for (int[] btn : accBtns) {
                    if (mx >= btn[0] && mx < btn[0]+btn[2] && my >= btn[1] && my < btn[1]+btn[3]) {
                        int slotIndex = btn[4];
                        if (slotIndex == -9001 || slotIndex == -9002) {
                            // ◄/► navigation for accessory target
                            List<Integer> targets = buildAccTargetList();
                            int idx = targets.indexOf(accTargetSlot);
                            if (idx < 0) idx = 0;
                            idx = (slotIndex == -9001)
                                ? (idx - 1 + targets.size()) % targets.size()
                                : (idx + 1) % targets.size();
                            accTargetSlot = targets.get(idx);
                            TurnBattleSounds.playSelect(); return true;
                        }
                        var buf = PacketByteBufs.create();
                        if (slotIndex < 0) {
                            // Unequip the current accessory
                            if (accTargetSlot == -1) {
                                // A player unequip sends an empty buffer.
                                Net121.sendToServer(TurnBattleMod.UNEQUIP_ACCESSORY, buf);
                            } else {
                                buf.method_53002(accTargetSlot);
                                Net121.sendToServer(TurnBattleMod.RECRUIT_UNEQUIP_ACCESSORY, buf);
                            }
                        } else if (accTargetSlot == -1) {
                            buf.method_53002(slotIndex);
                            Net121.sendToServer(TurnBattleMod.EQUIP_ACCESSORY, buf);
                        } else {
                            buf.method_53002(accTargetSlot);
                            buf.method_53002(slotIndex);
                            Net121.sendToServer(TurnBattleMod.RECRUIT_EQUIP_ACCESSORY, buf);
                        }
                        TurnBattleSounds.playSelect(); return true;
                    }
                }
                return false;
            }
            // Target nav items occupy rows in left nav column
            int rowY = navY + 4;
            // Player
            if (mx >= navX+2 && mx < navX+navW-2 && my >= rowY && my < rowY+rowH) {
                equipSelectedTarget = 0; TurnBattleSounds.playSelect(); return true;
            }
            rowY += rowH + 2;
            // Built-in recruits
            for (int ri = 0; ri < recruits.length; ri++) {
                boolean unl = ri < TurnBattleClientMod.clientRecruitUnlocked.length
                    && TurnBattleClientMod.clientRecruitUnlocked[ri];
                // Only unlocked recruits take a nav row.
                if (unl) {
                    if (mx >= navX+2 && mx < navX+navW-2 && my >= rowY && my < rowY+rowH) {
                        // Nav targets are 0 for the player, ordinal + 1 for built-ins, and
                        // recruits.length + 1 + ci for custom recruits.
                        equipSelectedTarget = ri + 1;
                        TurnBattleSounds.playSelect(); return true;
                    }
                    rowY += rowH + 2;
                }
            }
            // Custom recruits
            int customBase = recruits.length + 1;
            String[] customNames = TurnBattleClientMod.customRecruitNames;
            if (customNames != null) for (int ci = 0; ci < customNames.length; ci++) {
                if (mx >= navX+2 && mx < navX+navW-2 && my >= rowY && my < rowY+rowH) {
                    equipSelectedTarget = customBase + ci;
                    TurnBattleSounds.playSelect(); return true;
                }
                rowY += rowH + 2;
            }
            // Roll buttons (before equip buttons — more specific)
            for (int[] btn : rollBtns) {
                if (mx >= btn[0] && mx < btn[0]+btn[2] && my >= btn[1] && my < btn[1]+btn[3]) {
                    var buf = PacketByteBufs.create();
                    buf.method_53002(btn[4]);
                    Net121.sendToServer(TurnBattleMod.WEAPON_ROLL_REQUEST, buf);
                    TurnBattleSounds.playSelect(); return true;
                }
            }

            // Equip / unequip buttons
            for (int[] btn : equipBtns) {
                if (mx >= btn[0] && mx < btn[0]+btn[2] && my >= btn[1] && my < btn[1]+btn[3]) {
                    int slot = btn[4];
                    var buf = PacketByteBufs.create();
                    if (slot == -1) {
                        Net121.sendToServer(TurnBattleMod.UNEQUIP_WEAPON, buf);
                    } else if (slot <= -100) {
                        // Encoded recruit unequip: -(100 + recruitOrdinal)
                        buf.method_53002(-(slot + 100));
                        Net121.sendToServer(TurnBattleMod.RECRUIT_UNEQUIP_WEAPON, buf);
                    } else if (slot >= 10000) {
                        // Encoded recruit equip: 10000 + recruitOrdinal*1000 + invSlot
                        buf.method_53002((slot - 10000) / 1000);
                        buf.method_53002((slot - 10000) % 1000);
                        Net121.sendToServer(TurnBattleMod.RECRUIT_EQUIP_WEAPON, buf);
                    } else {
                        buf.method_53002(slot);
                        buf.method_52964(false);
                        Net121.sendToServer(TurnBattleMod.EQUIP_WEAPON, buf);
                    }
                    TurnBattleSounds.playSelect(); return true;
                }
            }
        }

        // Items tab
        if (activeTab == 4) {
            int contentY = spriteY + CONTENT_Y_OFF;
            int equipLettersH = field_22793.field_2020;
            int fH = equipLettersH;
            int listX = panelX + 8; int listW = PANEL_W - 16;
            int y = contentY + 4 + equipLettersH + 6;
            class_746 lp = class_310.method_1551().field_1724;
            if (lp != null) {
                for (int si = 0; si < lp.method_31548().method_5439(); si++) {
                    var st = lp.method_31548().method_5438(si);
                    if (st.method_7960()) continue;
                    // Only food items are listed
                    if (st.method_57824(class_9334.field_50075) == null) continue;
                    // The list stops when a row would pass the panel bottom, the same cut-off as
                    // the render.
                    if (y > contentY + PANEL_H - fH - 4) break;
                    int rowH = fH + 6;
                    // Favorite star button
                    String id = class_7923.field_41178.method_10221(st.method_7909()).toString();
                    int btnW = 26; int btnH = fH + 4;
                    int btnY = y - 1;
                    // The star hit area is the leftmost 14 pixels of the row.
                    if (mx >= listX && mx < listX + 14 && my >= btnY && my < btnY + btnH) {
                        var fb = PacketByteBufs.create();
                        // The item id string is written with a maximum length of 128.
                        fb.method_10788(id, 128);
                        Net121.sendToServer(TurnBattleMod.FAVORITE_TOGGLE, fb);
                        TurnBattleSounds.playSelect(); return true;
                    }
                    // Feed buttons are laid out right to left: second slot (2), then first slot
                    // (1), then the player (0). Each present slot shifts the next button left by
                    // 28 pixels.
                    boolean hasSlot2 = TurnBattleClientMod.clientSecondRecruit >= 0;
                    boolean hasSlot1 = TurnBattleClientMod.clientActiveRecruit >= 0;
                    int btnBaseX = listX + listW - btnW;
                    if (hasSlot2) {
                        if (mx >= btnBaseX && mx < btnBaseX+btnW && my >= btnY && my < btnY+btnH) {
                            var fb = PacketByteBufs.create();
                            fb.method_53002(si); fb.method_53002(2);
                            Net121.sendToServer(TurnBattleMod.ITEM_FEED, fb);
                            TurnBattleSounds.playSelect(); return true;
                        }
                        btnBaseX -= btnW + 2;
                    }
                    if (hasSlot1) {
                        if (mx >= btnBaseX && mx < btnBaseX+btnW && my >= btnY && my < btnY+btnH) {
                            var fb = PacketByteBufs.create();
                            fb.method_53002(si); fb.method_53002(1);
                            Net121.sendToServer(TurnBattleMod.ITEM_FEED, fb);
                            TurnBattleSounds.playSelect(); return true;
                        }
                        btnBaseX -= btnW + 2;
                    }
                    if (mx >= btnBaseX && mx < btnBaseX+btnW && my >= btnY && my < btnY+btnH) {
                        var fb = PacketByteBufs.create();
                        fb.method_53002(si); fb.method_53002(0);
                        Net121.sendToServer(TurnBattleMod.ITEM_FEED, fb);
                        TurnBattleSounds.playSelect(); return true;
                    }
                    y += rowH;
                }
            }
        }

        // Clicks that match no region are passed to the base screen.
        return super.method_25402(mx, my, button);
    }

}
