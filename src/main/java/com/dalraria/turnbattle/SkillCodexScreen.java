/*
 * Draws a client-side skill tree for one of four contexts: the main player, a party member, a
 * fixed recruit, or a custom recruit slot. The constructor picks the context, and the party toggle
 * button can switch it later. The active* accessors send every read of points, unlocked skills,
 * unequipped skills and class to the matching state, mostly live collections on
 * TurnBattleClientMod. Each frame rebuilds the tree from currentTree() and places nodes on a grid
 * shifted by the scroll offsets. Clicking a node sets selectedNode, which swaps the tree for a
 * detail card; the card's button rectangles are recorded while it renders and then hit-tested by
 * the click handler. Unlocks and equip toggles change the client copies at once and also send a
 * packet to the server.
 */
package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_124;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Full-screen skill tree display for TurnBattle.
 *
 * Renders a scrollable visual tree of skills that can be unlocked with
 * skill points, for the player, a party member or a recruit.
 *
 * Layout:
 *   - Top bar:    title, skill point count, skill slot count
 *   - Middle:     scrollable canvas with nodes and connector lines
 *   - Overlay:    selected-node detail card with Back / Equip / Unlock buttons
 */
@Environment(EnvType.CLIENT)
public class SkillCodexScreen extends class_437 {


    // ── Party / recruit context ───────────────────────────────────────────

    /** True when the Monster tab is selected. */
    private boolean monsterTab = false;

    /**
     * Flipped only by the party toggle button; while true, the party snapshot fields below replace
     * the player's own points and unlocked set.
     */
    private boolean  viewingParty    = false;
    /**
     * Set by loadPartyData from the client's party-member ordinal; when it stays NONE, no toggle
     * button is created and party view cannot be entered.
     */
    private PartyMember viewedMember = PartyMember.NONE;
    /**
     * A snapshot taken in loadPartyData; sendUnlock lowers it locally and writes the new value
     * back into the client array.
     */
    private int      partySkillPoints;
    /**
     * Holds a copy, not the client's set, so sendUnlock adds the skill both here and to
     * TurnBattleClientMod.clientPartyUnlockedSkills.
     */
    private Set<String> partyUnlockedSkills;
    /**
     * Final and set by every constructor; the slot maximum depends on this value alone, whichever
     * tree is being viewed.
     */
    private final int playerLevel;
    private PlayerClass playerClass;
    private SoulType playerSoul;
    private int      skillPoints;
    private Set<String> unlockedSkills;
    /**
     * Selected soul tab for soul mages; null makes currentTree fall back to playerSoul.
     */
    private SoulType soulTab;

    /** True when the Human tab is selected. */
    private boolean humanTab = false;

    /** Non-null when the codex shows a recruit's skill tree. */
    private Recruit viewingRecruit = null;
    /** Recruit ordinal index cached for network packets (-1 when not viewing a recruit). */
    private int     recruitOrdinal = -1;
    /** Index of the custom recruit being edited (-1 = not custom). */
    private int     customRecruitIndex = -1;

    /**
     * Covers both recruit kinds; used to hide the Human/Monster tabs and their click zones.
     */
    private boolean isViewingAnyRecruit() {
        return (viewingRecruit != null && recruitOrdinal >= 0) || customRecruitIndex >= 0;
    }

    // ── Context-aware state accessors ────────────────────────────────────────

    private int activeSkillPoints() {
        // The custom-recruit index is checked first, so it overrides every other context. If the
        // array is absent or the index is past its end, the constructor's pts is shown instead.
        if (customRecruitIndex >= 0) {
            int[] cSp = TurnBattleClientMod.customRecruitSkillPoints;
            return (cSp != null && customRecruitIndex < cSp.length) ? cSp[customRecruitIndex] : skillPoints;
        }
        // Reads the live client array on each call, so updated recruit points appear without
        // rebuilding the screen.
        if (viewingRecruit != null && recruitOrdinal >= 0)
            return TurnBattleClientMod.clientRecruitSkillPoints[recruitOrdinal];
        return viewingParty ? partySkillPoints : skillPoints;
    }

    /**
     * Uses the same priority as activeSkillPoints: custom recruit, recruit, party, player. It
     * returns the live set rather than a copy, so adds made in sendUnlock show up here on the next
     * frame.
     */
    private Set<String> activeUnlocked() {
        if (customRecruitIndex >= 0) {
            Set<String>[] cSkills = TurnBattleClientMod.customRecruitSkills;
            return (cSkills != null && customRecruitIndex < cSkills.length && cSkills[customRecruitIndex] != null)
                ? cSkills[customRecruitIndex] : unlockedSkills;
        }
        if (viewingRecruit != null && recruitOrdinal >= 0)
            return TurnBattleClientMod.clientRecruitSkills[recruitOrdinal];
        return viewingParty ? partyUnlockedSkills : unlockedSkills;
    }

    /**
     * The custom-recruit fallback is an immutable empty set, so nothing can be toggled through it.
     * Recruit views share one unindexed client set. Party views fall through to the player's set.
     */
    private Set<String> activeUnequipped() {
        if (customRecruitIndex >= 0) {
            Set<String>[] cUneq = TurnBattleClientMod.customRecruitUnequippedSkills;
            return (cUneq != null && customRecruitIndex < cUneq.length && cUneq[customRecruitIndex] != null)
                ? cUneq[customRecruitIndex] : Collections.emptySet();
        }
        if (viewingRecruit != null && recruitOrdinal >= 0)
            return TurnBattleClientMod.clientRecruitUnequippedSkills;
        return TurnBattleClientMod.clientUnequippedSkills;
    }

    /**
     * Adds up the slot cost of each unlocked skill that is not in the unequipped set. Example:
     * unlocked A (cost 2) and B (cost 1) with B unequipped gives 2.
     */
    private int activeSlotsUsed() {
        // Use activeUnlocked() and activeUnequipped() so recruit context is respected
        Set<String> unlocked = activeUnlocked();
        Set<String> uneq = activeUnequipped();
        PlayerClass cls = activeClass();
        int used = 0;
        for (String s : unlocked) {
            if (!uneq.contains(s)) used += SkillTreeDefs.skillSlotCost(s, cls, playerSoul);
        }
        return used;
    }

    /**
     * Derived from playerLevel only, so every context on this screen shares the same cap.
     */
    private int activeMaxSlots() {
        return SkillTreeDefs.maxSkillSlots(playerLevel);
    }

    /**
     * For a custom recruit the class is read from playerClass, because that constructor stores the
     * recruit's class there. A party member's class is used only while party view is on.
     */
    private PlayerClass activeClass() {
        if (customRecruitIndex >= 0) return playerClass; // class passed to the custom recruit constructor
        if (viewingRecruit != null) return viewingRecruit.playerClass;
        // When viewing a party member, use their class for tree rendering
        if (viewingParty && viewedMember != PartyMember.NONE)
            return viewedMember.playerClass;
        return playerClass;
    }

    /** Recruit constructor: opens the codex showing a recruit's own skill tree. */
    public SkillCodexScreen(Recruit recruit, int level, int pts, Set<String> unlocked) {
        // Party fields are zeroed and loadPartyData is not called, so viewedMember stays NONE and
        // init adds no party toggle.
        super(class_2561.method_43470("Skill Tree — " + recruit.displayName));
        this.playerLevel    = level;
        this.playerClass    = recruit.playerClass;
        this.playerSoul     = recruit.soulType;
        this.skillPoints    = pts;
        this.unlockedSkills = new HashSet<>(unlocked);
        this.soulTab        = null;
        this.viewingRecruit = recruit;
        this.recruitOrdinal = recruit.ordinal();
        this.viewingParty   = false;
        this.viewedMember   = PartyMember.NONE;
        this.partySkillPoints    = 0;
        this.partyUnlockedSkills = new HashSet<>();
    }

    /** Custom recruit constructor: opens the codex showing a custom recruit's own skill tree. */
    public SkillCodexScreen(String customName, PlayerClass cls, SoulType soul,
                            int level, int pts, Set<String> unlocked, int customIndex) {
        // With customRecruitIndex at 0 or above, the accessors read the custom arrays first. The
        // pts and unlocked values passed here are used only when those arrays are missing or too
        // short.
        super(class_2561.method_43470("Skill Tree — " + customName));
        this.playerLevel         = level;
        this.playerClass         = cls;
        this.playerSoul          = soul;
        this.skillPoints         = pts;
        this.unlockedSkills      = new HashSet<>(unlocked);
        this.soulTab             = null;
        this.viewingRecruit      = null;
        this.recruitOrdinal      = -1;
        this.customRecruitIndex  = customIndex;
        this.viewingParty        = false;
        this.viewedMember        = PartyMember.NONE;
        this.partySkillPoints    = 0;
        this.partyUnlockedSkills = new HashSet<>();
    }

    // ── Layout constants ───────────────────────────────────────────────────
    private static final int NODE_W  = 76;
    private static final int NODE_H  = 30;
    private static final int COL_GAP = 20;   // horizontal gap between nodes
    private static final int ROW_GAP = 16;   // vertical gap between nodes

    // Selected node for detail panel (null = none)
    private SkillTreeDefs.Node selectedNode = null;
    private static final int TREE_PAD_X = 24;  // left padding
    /**
     * The 56 px top padding matches the hard-coded 56 cutoff used for hover, clicks and culling.
     * Nodes scrolled up under the header therefore take no input and are not drawn.
     */
    private static final int TREE_PAD_Y = 56;  // top padding below header

    // Tab bar (below header, above tree)
    private static final int TAB_W  = 42;
    private static final int TAB_H  = 14;
    /**
     * Puts the tab row between the header band (y 0–28) and the first node row at y 56.
     */
    private static final int TAB_Y  = 32;   // y position of tab row

    // ── Scrolling state ────────────────────────────────────────────────────
    private int scrollX = 0;
    private int scrollY = 0;
    /**
     * On press, a drag records the mouse position and scroll offsets as anchors; each drag event
     * recomputes scroll from these anchors rather than adding up deltas.
     */
    private boolean dragging   = false;
    private int     dragMX0, dragMY0;
    private int     dragSX0, dragSY0;

    /**
     * Main-player constructor: takes the soul from client state, starts a soul mage on the tab of
     * their own soul, and loads the party-member snapshot.
     */
    public SkillCodexScreen(int level, PlayerClass cls, int pts, Set<String> unlocked) {
        super(class_2561.method_43470("Skill Tree"));
        this.playerLevel    = level;
        this.playerClass    = cls;
        this.playerSoul     = TurnBattleClientMod.clientSoul;
        this.skillPoints    = pts;
        this.unlockedSkills = new HashSet<>(unlocked);
        this.soulTab        = (cls == PlayerClass.SOUL_MAGE) ? playerSoul : null;
        loadPartyData();
    }

    /**
     * Ordinals of 0 or below, or past the end of the enum, count as no party member. Otherwise the
     * points and a copy of the unlocked set are taken from the client arrays.
     */
    private void loadPartyData() {
        PartyMember[] members = PartyMember.values();
        int memberOrd = TurnBattleClientMod.clientPartyMember;
        if (memberOrd > 0 && memberOrd < members.length) {
            viewedMember      = members[memberOrd];
            partySkillPoints  = TurnBattleClientMod.clientPartySkillPoints[memberOrd];
            partyUnlockedSkills = new HashSet<>(TurnBattleClientMod.clientPartyUnlockedSkills[memberOrd]);
        } else {
            viewedMember      = PartyMember.NONE;
            partySkillPoints  = 0;
            partyUnlockedSkills = new HashSet<>();
        }
    }

    /** Refreshes the player's class, soul, skill points and unlocked skills. */
    public void refreshData(int pts, Set<String> unlocked) {
        // Reads class and soul from client state rather than from the parameters. It keeps an
        // already chosen soulTab and reloads the party snapshot, which replaces
        // partyUnlockedSkills with a fresh copy. Widgets are not rebuilt here.
        this.playerClass = TurnBattleClientMod.clientPlayerClass;
        this.playerSoul  = TurnBattleClientMod.clientSoul;
        this.skillPoints    = pts;
        this.unlockedSkills = new HashSet<>(unlocked);
        if (playerClass == PlayerClass.SOUL_MAGE && soulTab == null) soulTab = playerSoul;
        loadPartyData();
    }

    // ── Buttons ──────────────────────────────────────────────────────────
    @Override
    protected void method_25426() {
        // The close button is 56 px wide, placed 62 px in from the right edge of the screen.
        method_37063(class_4185.method_46430(class_2561.method_43470("X Close"), b -> method_25419())
            .method_46434(this.field_22789 - 62, 5, 56, 16).method_46431());
        // The party toggle is added only when a member exists. It sits left of the close button at
        // width − 150; for a 400 px screen that is x = 250.
        if (viewedMember != PartyMember.NONE) {
            method_37063(class_4185.method_46430(
                class_2561.method_43470(viewingParty ? "◀ My Tree" : viewedMember.displayName + " ▶"),
                b -> {
                    // Switching trees clears the scroll and the selected card. soulTab is restored
                    // to the player's soul only when going back to a soul mage's own tree;
                    // otherwise it is cleared.
                    viewingParty = !viewingParty;
                    // Update label in-place
                    b.method_25355(class_2561.method_43470(
                        viewingParty ? "◀ My Tree" : viewedMember.displayName + " ▶"));
                    scrollX = 0; scrollY = 0; selectedNode = null;
                    soulTab = (!viewingParty && playerClass == PlayerClass.SOUL_MAGE)
                              ? playerSoul : null;
                }
            ).method_46434(this.field_22789 - 62 - 84 - 4, 5, 84, 16).method_46431());
        }
    }

    @Override
    public boolean method_25421() { return false; }

    // ── Current tree (with soul tab switching) ─────────────────────────────

    private List<SkillTreeDefs.Node> currentTree() {
        // Human / Monster tabs (main player only)
        if (humanTab && !viewingParty && !isViewingAnyRecruit()) return SkillTreeDefs.getTree(PlayerClass.HUMAN_MAGE, null);
        if (monsterTab && !viewingParty && !isViewingAnyRecruit()) return SkillTreeDefs.getTree(PlayerClass.MONSTER, null);

        // In your own view or either recruit view, a soul-mage class gets the tree of the selected
        // soul tab, or an empty list when no soul is known; party view skips this branch.
        PlayerClass cls = activeClass();
        // Soul Mages: tree of the selected soul tab
        if (!viewingParty && cls == PlayerClass.SOUL_MAGE) {
            SoulType s = (soulTab != null) ? soulTab : playerSoul;
            return s != null ? SkillTreeDefs.getSoulTree(s) : List.of();
        }
        // Custom recruit: show fixed class tree
        if (customRecruitIndex >= 0)
            return cls != null ? SkillTreeDefs.getTree(cls, null) : List.of();
        // Recruit: use getRecruitTree
        if (viewingRecruit != null) return SkillTreeDefs.getRecruitTree(viewingRecruit);
        // Party member or main player: tree of activeClass()
        return cls != null ? SkillTreeDefs.getTree(cls, null) : List.of();
    }

    // ── Canvas coordinates ────────────────────────────────────────────────

    private int nx(SkillTreeDefs.Node n) { return TREE_PAD_X + n.col() * (NODE_W + COL_GAP) - scrollX; }
    /**
     * Example: row 1 with scrollY 0 gives 56 + 46 = 102.
     */
    private int ny(SkillTreeDefs.Node n) { return TREE_PAD_Y + n.row() * (NODE_H + ROW_GAP) - scrollY; }
    /**
     * Node centres, used by drawConnector so lines meet the middle of each box.
     */
    private int ncx(SkillTreeDefs.Node n){ return nx(n) + NODE_W / 2; }
    private int ncy(SkillTreeDefs.Node n){ return ny(n) + NODE_H / 2; }

    // ── Unlock logic ──────────────────────────────────────────────────────

    private boolean isUnlocked(String s) {
        return activeUnlocked().contains(s);
    }

    /**
     * Every prerequisite must be unlocked in the active context; a node with an empty prereqs
     * array passes.
     */
    private boolean prereqsMet(SkillTreeDefs.Node n) {
        for (String r : n.prereqs())
            if (!isUnlocked(r)) return false;
        return true;
    }

    /** True when viewing a soul-mage tab that is NOT the player's soul (locked/view-only). */
    private boolean isLockedSoul() {
        // Party member trees are never locked
        if (viewingParty) return false;
        // Compares the player's own class and soul, so only a soul mage's own view of another
        // soul's tab counts as locked.
        return playerClass == PlayerClass.SOUL_MAGE && soulTab != null && soulTab != playerSoul;
    }

    /** Returns the soul gate required to unlock this node (0 = no gate). */
    private int soulsNeeded(SkillTreeDefs.Node n) {
        // The soul gate comes only from the monster-skill table; names not found there have no
        // gate.
        MonsterSkill ms = SkillTreeDefs.monsterSkillByName(n.skill());
        return (ms != null) ? ms.soulsRequired() : 0;
    }

    /** True if the player has enough absorbed souls to unlock this node. */
    private boolean soulReqMet(SkillTreeDefs.Node n) {
        // Counts the entries in the client's absorbed-soul collection, whichever tree is being
        // viewed.
        int needed = soulsNeeded(n);
        if (needed <= 0) return true;
        return TurnBattleClientMod.clientAbsorbedSouls.size() >= needed;
    }

    /**
     * Five checks must all pass: the soul tab is not locked, points cover the cost, the skill is
     * not yet unlocked, prerequisites are met, and the soul gate is met. Example: cost 3, 3
     * points, prereqs unlocked, no gate → true.
     */
    private boolean canAfford(SkillTreeDefs.Node n) {
        if (isLockedSoul()) return false;
        return activeSkillPoints() >= n.cost() && !isUnlocked(n.skill()) && prereqsMet(n) && soulReqMet(n);
    }

    // ── Rendering ─────────────────────────────────────────────────────────

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Intentionally empty — the backdrop is drawn in method_25394.
    }

    /**
     * Draw order: opaque backdrop, top bar, then either the detail card (and return) or tabs,
     * branch dividers, connectors, nodes, the hint and finally the widgets.
     */
    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // Solid full-coverage backdrop — prevents world bleed-through
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0xEE040412);

        // ── Top bar ────────────────────────────────────────────────────────

        PlayerClass dispClass = activeClass();
        // A soul mage's own view with a tab selected shows the soul name. Party view puts the
        // member's name before the class name. With no class the header is plain.
        String hdr = dispClass == null ? "Skill Tree"
                   : (!viewingParty && dispClass == PlayerClass.SOUL_MAGE && soulTab != null)
                     ? (soulTab.getDisplayName() + " Soul Skill Tree")
                     : (viewingParty ? viewedMember.displayName + " — " : "") + dispClass.displayName + " Skill Tree";
        // Header band from y 0 to 28, with a one-pixel separator line at y 28.
        ctx.method_25294(0, 0, this.field_22789, 28, 0xAA000022);
        ctx.method_25294(0, 28, this.field_22789, 29, 0x44AAAAFF);
        ctx.method_27534(this.field_22793,
            class_2561.method_43470("  " + hdr + "  ").method_27692(class_124.field_1075),
            this.field_22789 / 2, 8, 0xFFFFFF);

        // Skill point counter
        int dispPts = activeSkillPoints();
        // Zero points switches the counter to its dim colours.
        boolean hasPts = dispPts > 0;
        ctx.method_25294(this.field_22789/2 - 64, 16, this.field_22789/2 + 64, 27, hasPts ? 0x99331A00 : 0x33111111);
        ctx.method_27534(this.field_22793,
            class_2561.method_43470("Skill Points: " + dispPts),
            this.field_22789 / 2, 17, hasPts ? 0xFFFFDD44 : 0xFF555555);

        // Skill slot counter
        int slotsUsed = activeSlotsUsed(); int slotsMax = activeMaxSlots();
        // Reads as full once used reaches the cap, e.g. 4/4, and also past it, e.g. 5/4.
        boolean slotsFull = slotsUsed >= slotsMax;
        ctx.method_25294(this.field_22789/2 + 70, 16, this.field_22789/2 + 190, 27, slotsFull ? 0x99331111 : 0x33112211);
        ctx.method_27534(this.field_22793,
            class_2561.method_43470("Skill Slots: " + slotsUsed + "/" + slotsMax),
            this.field_22789 / 2 + 130, 17, slotsFull ? 0xFFFF6666 : 0xFF88FF88);

        // Detail panel overlay
        if (selectedNode != null) {
            // Widgets are drawn before the card so the card's dim backdrop covers them. The early
            // return keeps the tree from being drawn behind the card.
            super.method_25394(ctx, mx, my, delta);
            renderDetailCard(ctx, selectedNode, mx, my);
            return;
        }

        // Soul mage sub-tab bar (only for main player)
        if (!viewingParty && playerClass == PlayerClass.SOUL_MAGE) renderSoulTabs(ctx, mx, my);
        // Human / Monster sub-tab bar (only for main player, not for recruits)
        if (!viewingParty && !isViewingAnyRecruit() && TurnBattleClientMod.clientPlayerRace == CharacterRace.HUMAN)
            renderHumanTab(ctx, mx, my);
        if (!viewingParty && !isViewingAnyRecruit() && TurnBattleClientMod.clientPlayerRace == CharacterRace.MONSTER)
            renderMonsterTab(ctx, mx, my);

        // ── Scrollable canvas ─────────────────────────────────────────────
        // Build node map for connector line lookups
        List<SkillTreeDefs.Node> tree = currentTree();
        // Maps each skill to its node for prerequisite lookups. On duplicate names the later node
        // wins, and prerequisites with no node in this tree draw no line.
        Map<String, SkillTreeDefs.Node> bySkill = new HashMap<>();
        for (SkillTreeDefs.Node n : tree) bySkill.put(n.skill(), n);

        // Draw branch dividers first (behind connectors) — pass tree to avoid recomputing
        if (activeClass() != PlayerClass.SOUL_MAGE || viewingParty) renderBranchDividers(ctx, tree);

        // Draw connector lines (simple L-shaped paths)
        for (SkillTreeDefs.Node n : tree) {
            for (String req : n.prereqs()) {
                SkillTreeDefs.Node p = bySkill.get(req);
                if (p == null) continue;
                // Lines have three states: both ends unlocked, only the prerequisite unlocked, or
                // neither.
                boolean both = isUnlocked(n.skill()) && isUnlocked(req);
                int lc = both ? 0xFF44FF88 : isUnlocked(req) ? 0x88AAAAAA : 0x33333355;
                drawConnector(ctx, p, n, lc);
            }
        }

        // Draw nodes
        for (SkillTreeDefs.Node n : tree) {
            int x = nx(n), y = ny(n);
            // The my >= 56 check stops nodes hidden under the header from showing hover.
            boolean hov = mx >= x && mx < x + NODE_W && my >= y && my < y + NODE_H && my >= 56;
            renderNode(ctx, n, hov);
        }

        // Hint text at bottom
        ctx.method_27535(this.field_22793, class_2561.method_43470("Click a skill to inspect  •  Right-drag to scroll")
            .method_27692(class_124.field_1063), 4, this.field_22790 - 10, 0xFF333344);

        // Drawn last so the close and toggle buttons stay on top of the tree.
        super.method_25394(ctx, mx, my, delta); // renders widgets on top
    }

    private void renderHumanTab(class_332 ctx, int mx, int my) {
        // Two fixed tabs, 42 px wide, at x 8 and 54, with a 4 px gap between them; the click
        // handler uses the same numbers.
        int tab1X = 8;     // Player's own magic tab
        int tab2X = 54;    // Human Mage tab
        int ty = TAB_Y;
        boolean aHov = mx >= tab1X && mx < tab1X+TAB_W && my >= ty && my < ty+TAB_H;
        boolean hHov = mx >= tab2X && mx < tab2X+TAB_W && my >= ty && my < ty+TAB_H;
        // Player's own tab (inactive when Human Mage is active)
        ctx.method_25294(tab1X, ty, tab1X+TAB_W, ty+TAB_H, !humanTab ? 0xCC0A1A33 : aHov ? 0x44FFFFFF : 0x22FFFFFF);
        ctx.method_25294(tab1X, ty+TAB_H-1, tab1X+TAB_W, ty+TAB_H, !humanTab ? 0xFF4488FF : 0x22FFFFFF);
        // Use the player's class name
        ctx.method_27534(this.field_22793, class_2561.method_43470(playerClass != null ? playerClass.displayName : "Attunement"), tab1X + TAB_W/2, ty+3, !humanTab ? 0xFF88BBFF : 0xFF555566);
        // Human Mage tab
        ctx.method_25294(tab2X, ty, tab2X+TAB_W, ty+TAB_H, humanTab ? 0xCC0A1A33 : hHov ? 0x44FFFFFF : 0x22FFFFFF);
        ctx.method_25294(tab2X, ty+TAB_H-1, tab2X+TAB_W, ty+TAB_H, humanTab ? 0xFF88FF44 : 0x22FFFFFF);
        ctx.method_27534(this.field_22793, class_2561.method_43470("Human"), tab2X + TAB_W/2, ty+3, humanTab ? 0xFFAAFF66 : 0xFF555566);
    }

    private void renderMonsterTab(class_332 ctx, int mx, int my) {
        // Same layout as the Human tabs, driven by monsterTab instead.
        int tab1X = 8, tab2X = 54, ty = TAB_Y;
        boolean aHov = mx >= tab1X && mx < tab1X+TAB_W && my >= ty && my < ty+TAB_H;
        boolean mHov = mx >= tab2X && mx < tab2X+TAB_W && my >= ty && my < ty+TAB_H;
        // Player's own tab (inactive = Monster tab is active)
        ctx.method_25294(tab1X, ty, tab1X+TAB_W, ty+TAB_H, !monsterTab ? 0xCC0A1A33 : aHov ? 0x44FFFFFF : 0x22FFFFFF);
        ctx.method_25294(tab1X, ty+TAB_H-1, tab1X+TAB_W, ty+TAB_H, !monsterTab ? 0xFF4488FF : 0x22FFFFFF);
        ctx.method_27534(this.field_22793, class_2561.method_43470(playerClass != null ? playerClass.displayName : "Attunement"), tab1X + TAB_W/2, ty+3, !monsterTab ? 0xFF88BBFF : 0xFF555566);
        // Monster Mage tab
        ctx.method_25294(tab2X, ty, tab2X+TAB_W, ty+TAB_H, monsterTab ? 0xCC0A1A33 : mHov ? 0x44FFFFFF : 0x22FFFFFF);
        ctx.method_25294(tab2X, ty+TAB_H-1, tab2X+TAB_W, ty+TAB_H, monsterTab ? 0xFFDD4444 : 0x22FFFFFF);
        ctx.method_27534(this.field_22793, class_2561.method_43470("Monster"), tab2X + TAB_W/2, ty+3, monsterTab ? 0xFFFF8888 : 0xFF555566);
    }

    private void renderSoulTabs(class_332 ctx, int mx, int my) {
        SoulType[] souls = SoulType.values();
        // The tabs are centred. Example: 5 souls give 5·44 − 2 = 218 px, and on a 400 px screen
        // startX = 91. The click handler repeats this maths.
        int totalW = souls.length * (TAB_W + 2) - 2;
        int startX = (this.field_22789 - totalW) / 2;
        for (int i = 0; i < souls.length; i++) {
            SoulType s = souls[i];
            int tx = startX + i*(TAB_W+2);
            boolean active = (s == soulTab), isPlayer = (s == playerSoul);
            boolean hover = mx >= tx && mx < tx+TAB_W && my >= TAB_Y && my < TAB_Y+TAB_H;
            // Forces a fully opaque colour; the active fill replaces that alpha with CC.
            int sc = s.getColor() | 0xFF000000;
            ctx.method_25294(tx, TAB_Y, tx+TAB_W, TAB_Y+TAB_H, active ? (sc&0xFFFFFF)|0xCC000000 : hover ? 0x44FFFFFF : 0x22FFFFFF);
            ctx.method_25294(tx, TAB_Y+TAB_H-1, tx+TAB_W, TAB_Y+TAB_H, active ? sc : 0x22FFFFFF);
            String name = s.getDisplayName();
            // Labels use up to the first four letters in upper case, with a leading star on the
            // player's own soul.
            String lbl  = (isPlayer?"*":"") + name.substring(0, Math.min(4,name.length())).toUpperCase(Locale.ROOT);
            ctx.method_27534(this.field_22793, class_2561.method_43470(lbl), tx+TAB_W/2, TAB_Y+3, active ? sc : isPlayer ? 0xFFFFFF44 : 0xFF444455);
        }
    }

    /** Draws vertical dividing lines between branches. */
    private void renderBranchDividers(class_332 ctx, List<SkillTreeDefs.Node> tree) {
        // LinkedHashMap preserves branch insertion order
        Map<String, int[]> colRange = new LinkedHashMap<>(); // branch -> [minCol, maxCol]
        // Records the lowest and highest column of each non-Root branch, in the order branches
        // first appear in the tree list.
        for (var n : tree) {
            // Skip Root — only draw dividers and column ranges for named branches
            if (n.branch().equals("Root")) continue;
            // The range is seeded from the first node met in each branch, then widened by the min
            // and max below.
            int[] r = colRange.computeIfAbsent(n.branch(), k -> new int[]{n.col(), n.col()});
            r[0] = Math.min(r[0], n.col());
            r[1] = Math.max(r[1], n.col());
        }
        // Draw a vertical divider between consecutive branches
        List<String> branches = new ArrayList<>(colRange.keySet());
        // Draws a divider after every branch except the last, half a gap right of that branch's
        // rightmost node. Example: rightmost column 1 gives 24 + 96 + 76 + 10 = 206, minus
        // scrollX.
        for (int i = 0; i + 1 < branches.size(); i++) {
            int rc = colRange.get(branches.get(i))[1]; // right-most col of this branch
            int dx = TREE_PAD_X + rc * (NODE_W + COL_GAP) + NODE_W + COL_GAP/2 - scrollX;
            ctx.method_25294(dx, TAB_Y + 10, dx + 1, this.field_22790 - 16, 0x1C3344AA);
        }
    }

    /** Draws faint branch name labels above the first column of each branch. */
    private void renderBranchLabels(class_332 ctx, List<SkillTreeDefs.Node> tree) {
        // Finds the smallest column of each non-Root branch with merge, keeping first-appearance
        // order, and places the label above that column.
        Map<String, Integer> minCol = new LinkedHashMap<>();
        for (var n : tree) {
            if (n.branch().equals("Root")) continue;
            minCol.merge(n.branch(), n.col(), Math::min);
        }
        for (var e : minCol.entrySet()) {
            int lx = TREE_PAD_X + e.getValue() * (NODE_W + COL_GAP) - scrollX;
            int ly = TAB_Y + 10;
            ctx.method_27535(this.field_22793, class_2561.method_43470("-- " + e.getKey() + " --").method_27692(class_124.field_1062),
                lx, ly, 0xFF223344);
        }
    }

    /** Draws a 3-segment L-shaped connector between two nodes, with an arrowhead. */
    private void drawConnector(class_332 ctx, SkillTreeDefs.Node from, SkillTreeDefs.Node to, int col) {
        // Runs from the bottom centre of the prerequisite to the top centre of the dependent node.
        int x1 = ncx(from), y1 = ny(from) + NODE_H;
        int x2 = ncx(to),   y2 = ny(to);
        // When both nodes share a column, a single 2 px vertical bar is drawn.
        if (x1 == x2) {
            ctx.method_25294(x1-1, y1, x1+1, y2, col);
        } else {
            // The horizontal segment sits halfway down. Example: y1 86 and y2 102 give midY 94.
            int midY = (y1 + y2) / 2;
            ctx.method_25294(x1-1, y1,  x1+1,           midY,     col); // down from from
            // The bar spans from the smaller to the larger x, plus one pixel, so it joins both
            // vertical segments.
            ctx.method_25294(Math.min(x1,x2), midY-1, Math.max(x1,x2)+1, midY+1, col); // horiz
            ctx.method_25294(x2-1, midY, x2+1,           y2,       col); // down to to
        }
        // Arrowhead
        ctx.method_25294(x2-2, y2-3, x2+2, y2, col);
    }

    /** Draws a single skill node box. */
    private void renderNode(class_332 ctx, SkillTreeDefs.Node n, boolean hov) {
        int x = nx(n), y = ny(n);
        // Cull off-screen nodes
        if (x + NODE_W < 0 || x > this.field_22789 || y + NODE_H < 56 || y > this.field_22790) return;

        boolean isRoot   = n.branch().equals("Root");
        // Stat nodes use their own compact style and return before the regular drawing.
        boolean isStat   = SkillTreeDefs.isStatNode(n.skill());
        boolean unlocked = isUnlocked(n.skill());
        boolean affordable = canAfford(n);
        boolean locked   = isLockedSoul();
        // Root nodes use a fixed accent colour instead of the node's own colour.
        int     nc       = isRoot ? 0xFFDD44 : n.color();

        // ── Stat node: distinct compact style ──────────────────────────
        if (isStat) {
            int statBg  = unlocked ? 0xAA003322 : 0xAA001A14;
            int statBorder = unlocked ? 0xFF44FFCC
                : affordable       ? 0xFF44DDBB
                : hov              ? 0xFF336655
                                   : 0xFF1A3330;
            int statTxt = unlocked ? 0xFFFFFFFF : affordable ? 0xFF88FFEE : 0xFF336655;
            int statIco = unlocked ? 0xFF44FFCC : affordable ? 0xFF22BBAA : 0xFF226655;
            ctx.method_25294(x, y, x+NODE_W, y+NODE_H, statBg);
            ctx.method_25294(x, y, x+NODE_W, y+1, statBorder);
            ctx.method_25294(x, y+NODE_H-1, x+NODE_W, y+NODE_H, statBorder);
            ctx.method_25294(x, y, x+1, y+NODE_H, statBorder);
            ctx.method_25294(x+NODE_W-1, y, x+NODE_W, y+NODE_H, statBorder);
            if (unlocked) ctx.method_25294(x, y, x+3, y+NODE_H, 0xFF44FFCC);
            // Icon (small diamond)
            ctx.method_27535(this.field_22793, class_2561.method_43470("◆"), x+4, y+4, statIco);
            String lbl = SkillTreeDefs.statNodeDisplayName(n.skill());
            // Cuts one character at a time until the text fits in NODE_W − 18 px, keeping at least
            // two characters; no ellipsis is added.
            while (this.field_22793.method_1727(lbl) > NODE_W-18 && lbl.length() > 2)
                lbl = lbl.substring(0, lbl.length()-1);
            ctx.method_27535(this.field_22793, class_2561.method_43470(lbl), x+15, y+4, statTxt);
            // Cost label (right side)
            String costStr = n.cost() + "pt";
            // The cost is right-aligned and turns green whenever points cover it, even if
            // prerequisites are unmet.
            ctx.method_27535(this.field_22793, class_2561.method_43470(costStr),
                x+NODE_W-this.field_22793.method_1727(costStr)-3, y+NODE_H-10,
                activeSkillPoints() >= n.cost() ? 0xFF44CC44 : 0xFF773333);
            // Status row
            if (unlocked) ctx.method_27535(this.field_22793,
                class_2561.method_43470("OK"), x+4, y+NODE_H-10, 0xFF33EE33);
            else if (!locked && affordable) ctx.method_27535(this.field_22793,
                class_2561.method_43470("+" + n.cost()), x+4, y+NODE_H-10, 0xFF44FFCC);
            return;
        }

        // ── Regular skill node ──────────────────────────────────────────
        // Background colour
        int bg;
        if (isRoot) {
            bg = unlocked ? 0xCC332200 : 0xAA221100;
        } else {
            // An unlocked node's background is its own colour at alpha AA.
            bg = unlocked  ? (nc & 0xFFFFFF) | 0xAA000000
               : affordable ? 0xAA14142A
               :             0x660E0E1A;
        }
        ctx.method_25294(x, y, x+NODE_W, y+NODE_H, bg);

        // Border (1px)
        int border = isRoot  ? (unlocked ? 0xFFFFDD44 : 0xFFAA8800)
                   : unlocked ? nc
                   : affordable ? 0xFF8888EE
                   : hov        ? 0xFF444466
                   :             0xFF252535;
        // Hover overrides the border colour except on a locked soul tab.
        if (hov && !locked) border = isRoot ? 0xFFFFEE66 : 0xFFDDDDFF;
        ctx.method_25294(x,            y,        x+NODE_W, y+1,       border);
        ctx.method_25294(x,            y+NODE_H-1,x+NODE_W,y+NODE_H,  border);
        ctx.method_25294(x,            y,        x+1,      y+NODE_H,   border);
        ctx.method_25294(x+NODE_W-1,   y,        x+NODE_W,y+NODE_H,   border);

        // Double border for root
        if (isRoot) {
            // The root glow is drawn one pixel outside the box on all four sides.
            int glow = unlocked ? 0x66FFDD44 : 0x33AA8800;
            ctx.method_25294(x-1, y-1, x+NODE_W+1, y, glow);
            ctx.method_25294(x-1, y+NODE_H, x+NODE_W+1, y+NODE_H+1, glow);
            ctx.method_25294(x-1, y-1, x, y+NODE_H+1, glow);
            ctx.method_25294(x+NODE_W, y-1, x+NODE_W+1, y+NODE_H+1, glow);
        }

        // Colour accent bar on left side
        if (unlocked) {
            ctx.method_25294(x, y, x+3, y+NODE_H, nc);
        }

        // Skill name text
        BattleSkill skill = resolveSkill(n.skill());
        // Falls back to the raw skill key when no skill table knows the name.
        String lbl = skill != null ? skill.getDisplayName() : n.skill();
        // Truncate if needed
        while (this.field_22793.method_1727(lbl) > NODE_W - 12 && lbl.length() > 2)
            lbl = lbl.substring(0, lbl.length() - 1);
        int textCol = isRoot ? (unlocked ? 0xFFFFEE88 : 0xFFCCAA44)
                   : unlocked ? 0xFFFFFFFF
                   : affordable ? 0xFFBBBBFF
                   :             0xFF444455;
        ctx.method_27535(this.field_22793, class_2561.method_43470(lbl), x+5, y+4, textCol);

        // Cost label (bottom-right corner)
        String costStr = n.cost() + "pt";
        ctx.method_27535(this.field_22793, class_2561.method_43470(costStr),
            x + NODE_W - this.field_22793.method_1727(costStr) - 3, y + NODE_H - 10,
            activeSkillPoints() >= n.cost() ? 0xFF44CC44 : 0xFF773333);

        // Soul gate badge (top-right corner) — shows ♥N if a soul requirement exists
        int soulReq = soulsNeeded(n);
        // The badge shows only until the node is unlocked; it is green once enough souls are
        // absorbed.
        if (soulReq > 0 && !unlocked) {
            boolean soulMet = TurnBattleClientMod.clientAbsorbedSouls.size() >= soulReq;
            String soulStr  = "♥" + soulReq;
            ctx.method_27535(this.field_22793, class_2561.method_43470(soulStr),
                x + NODE_W - this.field_22793.method_1727(soulStr) - 3, y + 4,
                soulMet ? 0xFF44FF88 : 0xFFFF4444);
        }

        // Status indicator (bottom-left corner)
        if (unlocked) {
            // Priority of the status text: OK for unlocked, then START for an affordable root,
            // then +cost for any other affordable node.
            ctx.method_27535(this.field_22793, class_2561.method_43470("OK"), x+4, y+NODE_H-10, 0xFF33EE33);
        } else if (isRoot && !locked && affordable) {
            // Root: show START instead of +N
            ctx.method_27535(this.field_22793, class_2561.method_43470("START"), x+4, y+NODE_H-10, 0xFFFFDD44);
        } else if (!locked && affordable) {
            ctx.method_27535(this.field_22793, class_2561.method_43470("+" + n.cost()), x+4, y+NODE_H-10, 0xFF8899FF);
        }
    }

    // ── Detail card ───────────────────────────────────────────────────────

    private int[] btnUnlockRect = new int[4];
    /**
     * Stored as {x, y, width, height} and rewritten each time the card is drawn. The zero start
     * values give zero-width rectangles that no click can hit.
     */
    private int[] btnBackRect   = new int[4];
    private int[] btnEquipRect  = new int[4];

    /**
     * Builds a list of text lines, sizes the card from the line count, centres it, draws the text
     * and buttons, and stores the button rectangles for method_25402. A non-stat node whose skill
     * cannot be resolved draws nothing.
     */
    private void renderDetailCard(class_332 ctx, SkillTreeDefs.Node n, int mx, int my) {
        boolean isStat   = SkillTreeDefs.isStatNode(n.skill());
        BattleSkill skill = isStat ? null : resolveSkill(n.skill());
        if (!isStat && skill == null) return;

        boolean unlocked   = isUnlocked(n.skill());
        boolean affordable = canAfford(n);
        boolean locked     = isLockedSoul();
        int ac   = isStat ? 0xFF44FFCC : (n.branch().equals("Root") ? 0xFFDD44 : n.color());

        // Geometry constants — declared early so wrapText width budget is correct
        final int CW  = Math.min(340, this.field_22789 - 40);
        final int PAD = 14;
        final int LH  = 12;
        final int TW  = CW - PAD * 2;

        // Build text lines as (string, colour, bold)
        List<DetailLine> lines = new ArrayList<>();

        if (isStat) {
            lines.add(new DetailLine(SkillTreeDefs.statNodeDisplayName(n.skill()), ac, true));
            // Empty lines are spacers; the draw loop advances only half a line height for them.
            lines.add(new DetailLine("", 0, false));
            lines.add(new DetailLine("Type: Stat Upgrade", 0x44FFCC, false));
            // Adds a plural "s" only when the cost is above 1.
            lines.add(new DetailLine("Skill Point Cost: " + n.cost() + " pt" + (n.cost()>1?"s":""), 0xFFDD44, false));
            lines.add(new DetailLine("", 0, false));
        } else {
            String skillName = skill.getDisplayName();
            lines.add(new DetailLine(skillName, ac, true));
            lines.add(new DetailLine("", 0, false));
            lines.add(new DetailLine("Type: " + skill.getType().name(), 0x55CCCC, false));
            lines.add(new DetailLine("TP Cost: " + skill.getTpCost(), 0x55CCCC, false));
            lines.add(new DetailLine("Skill Point Cost: " + n.cost() + " pt" + (n.cost()>1?"s":""), 0xFFDD44, false));
            int slotCost = SkillTreeDefs.skillSlotCost(n.skill(), activeClass(), playerSoul);
            lines.add(new DetailLine("Skill Slot Cost: " + slotCost, 0xFF88DDFF, false));
            // Soul gate requirement
            int soulReq = soulsNeeded(n);
            if (soulReq > 0) {
                int absorbed = TurnBattleClientMod.clientAbsorbedSouls.size();
                lines.add(new DetailLine("Souls Required: " + absorbed + " / " + soulReq,
                    absorbed >= soulReq ? 0xFF44FF88 : 0xFFFF4444, false));
            }
            lines.add(new DetailLine("", 0, false));
        }

        // Shows the first reason that applies, in this order: already unlocked, locked soul,
        // missing prerequisites, souls, points, then ready.
        if (unlocked) {
            lines.add(new DetailLine("✔  Already Unlocked", 0x44FF44, false));
        } else if (locked) {
            lines.add(new DetailLine("Locked Soul — view only", 0x556677, false));
        } else if (!prereqsMet(n)) {
            // Lists every prerequisite, met or not, by display name when one can be found.
            StringBuilder sb = new StringBuilder("Requires: ");
            for (int i = 0; i < n.prereqs().length; i++) {
                if (i > 0) sb.append(", ");
                if (SkillTreeDefs.isStatNode(n.prereqs()[i]))
                    sb.append(SkillTreeDefs.statNodeDisplayName(n.prereqs()[i]));
                else {
                    BattleSkill r = resolveSkill(n.prereqs()[i]);
                    sb.append(r != null ? r.getDisplayName() : n.prereqs()[i]);
                }
            }
            lines.add(new DetailLine(sb.toString(), 0xFF8833, false));
        } else if (!soulReqMet(n)) {
            lines.add(new DetailLine("Not enough absorbed souls ("
                + TurnBattleClientMod.clientAbsorbedSouls.size() + " / " + soulsNeeded(n) + ")",
                0xFF4444, false));
        } else if (activeSkillPoints() < n.cost()) {
            lines.add(new DetailLine("Not enough skill points (" + activeSkillPoints()
                + " / " + n.cost() + ")", 0xFF4444, false));
        } else {
            lines.add(new DetailLine("Ready to unlock!", isStat ? 0x44FFCC : 0x88AAFF, false));
        }

        lines.add(new DetailLine("", 0, false));
        String desc = isStat ? SkillTreeDefs.statNodeDescription(n.skill())
                             : skill.getContextDescription();
        if (desc != null && !desc.isEmpty()) {
            lines.add(new DetailLine("Effect:", 0xFFFFAA, false));
            // The TW / 6 character budget allows about 6 px per character for the wrap.
            for (String wl : wrapText(desc, TW / 6)) lines.add(new DetailLine(wl, 0xCCCCCC, false));
        }

        // Compute panel height
        final int BTN_H = 20;
        final int BTN_GAP = 6;
        // equip button shown: unlocked skills (not stat nodes, not party view) — can equip or unequip
        boolean showEquipBtn = unlocked && !isStat && !viewingParty;
        int numBtns = showEquipBtn ? 3 : 2;
        // Example with CW 340: three buttons give (340 − 28 − 12) / 3 = 100 px each; two give (340
        // − 28 − 6) / 2 = 153.
        int btnW = (CW - PAD*2 - BTN_GAP*(numBtns-1)) / numBtns;
        // Every line is budgeted a full LH here, even though empty lines only advance half, so the
        // card leaves extra space above the buttons.
        int contentH = lines.size() * LH + BTN_H + BTN_GAP + PAD*2 + BTN_GAP;
        final int CH = contentH;
        int cx = (this.field_22789  - CW) / 2;
        int cy = (this.field_22790 - CH) / 2;

        // Dim backdrop
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0xCC000011);
        // Card shadow
        ctx.method_25294(cx-3, cy-3, cx+CW+3, cy+CH+3, ac & 0xFFFFFF | 0x44000000);
        // Card body
        ctx.method_25294(cx, cy, cx+CW, cy+CH, 0xF8030315);
        // Top accent
        ctx.method_25294(cx, cy,   cx+CW, cy+4, ac);
        // Left glow bar
        ctx.method_25294(cx, cy+4, cx+3,  cy+CH, (ac & 0xFFFFFF) | 0x66000000);
        // Bottom border
        ctx.method_25294(cx, cy+CH-1, cx+CW, cy+CH, (ac & 0xFFFFFF) | 0x88000000);

        // Draw lines
        int ly = cy + PAD;
        for (var line : lines) {
            if (line.text().isEmpty()) { ly += LH / 2; continue; }
            // DetailLine colours carry no alpha, so full opacity is added before drawing.
            int col = 0xFF000000 | line.col();
            // Bold is faked by drawing the text a second time one pixel to the right.
            if (line.bold()) ctx.method_27535(this.field_22793, class_2561.method_43470(line.text()), cx+PAD+1, ly, col);
            ctx.method_27535(this.field_22793, class_2561.method_43470(line.text()), cx+PAD, ly, col);
            ly += LH;
        }

        // ── Buttons: Back | Equip (unlocked only) | Unlock (if missing) ──
        int btnY = cy + CH - BTN_H - PAD;
        int totalBtnW = numBtns * btnW + BTN_GAP * (numBtns - 1);
        // Integer division in btnW can leave the row slightly narrower than the content width, so
        // it is re-centred.
        int btnAreaX = cx + (CW - totalBtnW) / 2;

        // Back button (always first)
        int backX = btnAreaX;
        boolean backHov = mx >= backX && mx < backX+btnW && my >= btnY && my < btnY+BTN_H;
        ctx.method_25294(backX, btnY, backX+btnW, btnY+BTN_H, backHov ? 0xFF333355 : 0xFF1A1A33);
        ctx.method_25294(backX, btnY, backX+btnW, btnY+1, 0xFF6666AA);
        ctx.method_25294(backX, btnY, backX+1, btnY+BTN_H, 0xFF6666AA);
        ctx.method_27534(this.field_22793, class_2561.method_43470("◄ Back").method_27692(class_124.field_1080),
            backX + btnW/2, btnY + (BTN_H-9)/2, 0xFFCCCCCC);
        // The Back rectangle is refreshed on every card draw.
        btnBackRect = new int[]{ backX, btnY, btnW, BTN_H };

        // Equip / Unequip button (unlocked skills only)
        if (showEquipBtn) {
            // Resolves the unequipped set with the same priority as activeUnequipped.
            Set<String> uneqSet;
            if (customRecruitIndex >= 0) {
                Set<String>[] cUneq = TurnBattleClientMod.customRecruitUnequippedSkills;
                uneqSet = (cUneq != null && customRecruitIndex < cUneq.length && cUneq[customRecruitIndex] != null)
                    ? cUneq[customRecruitIndex] : Collections.emptySet();
            } else if (viewingRecruit != null && recruitOrdinal >= 0)
                uneqSet = TurnBattleClientMod.clientRecruitUnequippedSkills;
            else
                uneqSet = TurnBattleClientMod.clientUnequippedSkills;
            // A skill in the unequipped set gets the green Equip label; otherwise it gets the red
            // Unequip label.
            boolean isUneq = uneqSet.contains(n.skill());
            int eqX   = btnAreaX + btnW + BTN_GAP;
            boolean eqHov = mx >= eqX && mx < eqX+btnW && my >= btnY && my < btnY+BTN_H;
            int eqBg  = isUneq ? (eqHov ? 0xFF224422 : 0xFF112211) : (eqHov ? 0xFF442222 : 0xFF221111);
            int eqBdr = isUneq ? 0xFF44CC44 : 0xFFCC4444;
            ctx.method_25294(eqX, btnY, eqX+btnW, btnY+BTN_H, eqBg);
            ctx.method_25294(eqX, btnY, eqX+btnW, btnY+1, eqBdr);
            ctx.method_25294(eqX, btnY, eqX+1, btnY+BTN_H, eqBdr);
            String eqLabel = isUneq ? "⊕ Equip" : "⊖ Unequip";
            int eqTxt = isUneq ? (eqHov ? 0xFF88FF88 : 0xFF44CC44)
                               : (eqHov ? 0xFFFF8888 : 0xFFCC4444);
            ctx.method_27534(this.field_22793, class_2561.method_43470(eqLabel),
                eqX + btnW/2, btnY + (BTN_H-9)/2, eqTxt);
            // Updated only when the button is drawn; otherwise the old rectangle stays, which is
            // why the click handler re-checks unlocked and non-stat status.
            btnEquipRect = new int[]{ eqX, btnY, btnW, BTN_H };
        }

        // Unlock button (only for skills not yet learned)
        int unlockX = btnAreaX + (showEquipBtn ? 2 : 1) * (btnW + BTN_GAP);
        // Drawn only for skills that are not yet unlocked and not on a locked soul tab; when they
        // cannot be afforded it is drawn in dim colours.
        if (!unlocked && !locked) {
            boolean canDo = affordable;
            boolean unlHov = mx >= unlockX && mx < unlockX+btnW && my >= btnY && my < btnY+BTN_H;
            int unlBg = canDo ? (unlHov ? 0xFF224422 : 0xFF112211) : 0xFF1A1111;
            int unlBdr = canDo ? 0xFF44CC44 : 0xFF554444;
            ctx.method_25294(unlockX, btnY, unlockX+btnW, btnY+BTN_H, unlBg);
            ctx.method_25294(unlockX, btnY, unlockX+btnW, btnY+1, unlBdr);
            ctx.method_25294(unlockX, btnY, unlockX+1, btnY+BTN_H, unlBdr);
            int unlTxt = canDo ? (unlHov ? 0xFF88FF88 : 0xFF44CC44) : 0xFF554444;
            ctx.method_27534(this.field_22793,
                class_2561.method_43470("Unlock  (" + n.cost() + "pt)").method_27692(canDo ? class_124.field_1060 : class_124.field_1063),
                unlockX + btnW/2, btnY + (BTN_H-9)/2, unlTxt);
        }
        // Recorded even when the button is hidden; the click handler's own checks stop hidden
        // clicks from acting.
        btnUnlockRect = new int[]{ unlockX, btnY, btnW, BTN_H };
    }

    /**
     * col holds RGB only; bold lines are drawn twice to look heavier.
     */
    private record DetailLine(String text, int col, boolean bold) {}

    // ── Input ─────────────────────────────────────────────────────────────

    @Override
    public boolean method_25402(double mx, double my, int btn) {
        // Only left, right and middle buttons are handled here; others go to the base screen.
        if (btn != 0 && btn != 1 && btn != 2) return super.method_25402(mx, my, btn);

        // ── If detail card is open: handle Back / Unlock / Equip buttons ──
        if (selectedNode != null) {
            // While the card is open every click is consumed, and only left clicks can reach Back,
            // Equip or Unlock.
            if (btn == 0) {
                if (mx >= btnBackRect[0] && mx < btnBackRect[0]+btnBackRect[2] &&
                    my >= btnBackRect[1] && my < btnBackRect[1]+btnBackRect[3]) {
                    // Closes the card without changing any skill state.
                    selectedNode = null; TurnBattleSounds.playSelect(); return true;
                }
                // Equip / Unequip toggle
                if (!viewingParty && isUnlocked(selectedNode.skill()) && !SkillTreeDefs.isStatNode(selectedNode.skill()) &&
                    mx >= btnEquipRect[0] && mx < btnEquipRect[0]+btnEquipRect[2] &&
                    my >= btnEquipRect[1] && my < btnEquipRect[1]+btnEquipRect[3]) {
                    // Toggle client-side immediately for instant feedback
                    Set<String> uneqSet;
                    // Same context priority as the card uses. A missing custom set gives null, so
                    // the click only plays the select sound.
                    if (customRecruitIndex >= 0) {
                        Set<String>[] cUneq = TurnBattleClientMod.customRecruitUnequippedSkills;
                        uneqSet = (cUneq != null && customRecruitIndex < cUneq.length && cUneq[customRecruitIndex] != null)
                            ? cUneq[customRecruitIndex] : null;
                    } else if (viewingRecruit != null)
                        uneqSet = TurnBattleClientMod.clientRecruitUnequippedSkills;
                    else
                        uneqSet = TurnBattleClientMod.clientUnequippedSkills;
                    if (uneqSet != null) {
                        // Check if equipping (moving from unequipped → equipped) would exceed slot limit
                        boolean wouldEquip = uneqSet.contains(selectedNode.skill());
                        if (wouldEquip) {
                            int cost = SkillTreeDefs.skillSlotCost(selectedNode.skill(), activeClass(), playerSoul);
                            if (activeSlotsUsed() + cost > activeMaxSlots()) {
                                TurnBattleSounds.playClient(TurnBattleSounds.DAMAGE, 1.0f, 1.0f);
                                return true; // block — not enough slots
                            }
                            uneqSet.remove(selectedNode.skill());
                        } else {
                            uneqSet.add(selectedNode.skill());
                        }
                        // Notify server
                        class_2540 buf = PacketByteBufs.create();
                        // Selects which tree the server applies the toggle to: 1000 plus the index
                        // for a custom recruit (index 2 gives 1002), the recruit ordinal for a
                        // recruit, and -1 for the main player. Party-member views do not reach this point.
                        int slotCode = customRecruitIndex >= 0 ? (1000 + customRecruitIndex) : (viewingRecruit != null ? recruitOrdinal : -1);
                        // The packet carries the int slot code followed by the skill name, written
                        // with a 64-character limit.
                        buf.method_53002(slotCode);
                        buf.method_10788(selectedNode.skill(), 64);
                        Net121.sendToServer(TurnBattleMod.SKILL_EQUIP_TOGGLE, buf);
                    }
                    TurnBattleSounds.playSelect(); return true;
                }
                // Unlock button
                if (!isUnlocked(selectedNode.skill()) && !isLockedSoul() &&
                    mx >= btnUnlockRect[0] && mx < btnUnlockRect[0]+btnUnlockRect[2] &&
                    my >= btnUnlockRect[1] && my < btnUnlockRect[1]+btnUnlockRect[3]) {
                    // canAfford is re-checked on click. An unaffordable click leaves the card open
                    // and only plays the sound; a successful one sends the unlock and closes the
                    // card.
                    if (canAfford(selectedNode)) { sendUnlock(selectedNode.skill()); selectedNode = null; }
                    TurnBattleSounds.playSelect(); return true;
                }
            }
            // Clicks anywhere else while the card is open are swallowed.
            TurnBattleSounds.playSelect(); return true;
        }

        // Human Mage sub-tab click (left = player's tab, right = Human tab)
        if (!viewingParty && !isViewingAnyRecruit() && TurnBattleClientMod.clientPlayerRace == CharacterRace.HUMAN) {
            // Same hit boxes as renderHumanTab. Switching tabs clears the selection and the scroll
            // so the new tree starts at its top-left.
            int tab1X  = 8, tab2X = 54;
            if (mx >= tab1X && mx < tab1X+TAB_W && my >= TAB_Y && my < TAB_Y+TAB_H) { humanTab = false; selectedNode = null; scrollX = 0; scrollY = 0; TurnBattleSounds.playSelect(); return true; }
            if (mx >= tab2X && mx < tab2X+TAB_W && my >= TAB_Y && my < TAB_Y+TAB_H) { humanTab = true;  selectedNode = null; scrollX = 0; scrollY = 0; TurnBattleSounds.playSelect(); return true; }
        }
        if (!viewingParty && !isViewingAnyRecruit() && TurnBattleClientMod.clientPlayerRace == CharacterRace.MONSTER) {
            // Mirrors the Human tab handling for the monster tabs.
            int tab1X = 8, tab2X = 54;
            if (mx >= tab1X && mx < tab1X+TAB_W && my >= TAB_Y && my < TAB_Y+TAB_H) { monsterTab = false; selectedNode = null; scrollX = 0; scrollY = 0; TurnBattleSounds.playSelect(); return true; }
            if (mx >= tab2X && mx < tab2X+TAB_W && my >= TAB_Y && my < TAB_Y+TAB_H) { monsterTab = true;  selectedNode = null; scrollX = 0; scrollY = 0; TurnBattleSounds.playSelect(); return true; }
        }
        // Soul tab click (soul mages)
        if (playerClass == PlayerClass.SOUL_MAGE) {
            // Repeats the centring maths of renderSoulTabs so clicks line up with the drawn tabs.
            // Unlike the race tabs, switching here keeps the current scroll.
            SoulType[] souls = SoulType.values();
            int totalW = souls.length * (TAB_W + 2) - 2;
            int startX = (this.field_22789 - totalW) / 2;
            for (int i = 0; i < souls.length; i++) {
                int tx = startX + i*(TAB_W+2);
                if (mx >= tx && mx < tx+TAB_W && my >= TAB_Y && my < TAB_Y+TAB_H) {
                    soulTab = souls[i]; TurnBattleSounds.playSelect(); return true;
                }
            }
        }
        // Left-click node → open detail card
        if (btn == 0) {
            // Hit-tests nodes in list order, so the first match wins; the my >= 56 check ignores
            // nodes under the header.
            for (SkillTreeDefs.Node n : currentTree()) {
                int x = nx(n), y = ny(n);
                if (mx >= x && mx < x+NODE_W && my >= y && my < y+NODE_H && my >= 56) {
                    selectedNode = n; TurnBattleSounds.playSelect(); return true;
                }
            }
        }
        // Right/middle-drag — start scrolling
        if (btn == 1 || btn == 2) {
            // Saves the anchor mouse position and scroll values that method_25403 measures the
            // drag against.
            dragging = true;
            dragMX0 = (int)mx; dragMY0 = (int)my;
            dragSX0 = scrollX; dragSY0 = scrollY;
            TurnBattleSounds.playSelect();
            return true;
        }
        return super.method_25402(mx, my, btn);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape closes the card before the base screen gets the key.
        if (keyCode == 256 && selectedNode != null) { // ESC closes detail card first
            selectedNode = null; return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25406(double mx, double my, int btn) {
        // Only the right and middle buttons start a drag, so only their release ends one.
        if (btn == 1 || btn == 2) dragging = false;
        return super.method_25406(mx, my, btn);
    }

    @Override
    public boolean method_25403(double mx, double my, int btn, double dx, double dy) {
        if (dragging) {
            // Scroll equals the anchor minus mouse travel, clamped at 0 with no upper limit.
            // Example: anchor 40 and a 30 px drag right gives 10; a 60 px drag gives 0.
            scrollX = Math.max(0, dragSX0 - ((int)mx - dragMX0));
            scrollY = Math.max(0, dragSY0 - ((int)my - dragMY0));
            return true;
        }
        return super.method_25403(mx, my, btn, dx, dy);
    }

    @Override
    public boolean method_25401(double mx, double my, double scrollX, double delta) {
        // Each wheel notch moves 22 px; a delta of +1 scrolls up toward 0, clamped there. The
        // horizontal wheel amount is ignored.
        scrollY = Math.max(0, this.scrollY - (int)(delta * 22));
        return true;
    }

    // ── Networking ────────────────────────────────────────────────────────

    private void sendUnlock(String skill) {
        // The cost is taken from SkillTreeDefs before sending, and used only to lower the local
        // point count, which is clamped at 0.
        int cost = SkillTreeDefs.nodeCost(skill, activeClass());

        // Uses the same context priority as the accessors. A custom recruit shares the recruit
        // unlock packet with an offset of 1000 plus its index, so index 0 sends 1000.
        if (customRecruitIndex >= 0) {
            // Custom recruit remote edit
            class_2540 buf = PacketByteBufs.create();
            buf.method_53002(1000 + customRecruitIndex);
            buf.method_10788(skill, 64);
            Net121.sendToServer(TurnBattleMod.RECRUIT_SKILL_UNLOCK, buf);
            Set<String>[] cSkills = TurnBattleClientMod.customRecruitSkills;
            if (cSkills != null && customRecruitIndex < cSkills.length && cSkills[customRecruitIndex] != null)
                cSkills[customRecruitIndex].add(skill);
            int[] cSp = TurnBattleClientMod.customRecruitSkillPoints;
            if (cSp != null && customRecruitIndex < cSp.length)
                cSp[customRecruitIndex] = Math.max(0, cSp[customRecruitIndex] - cost);
        } else if (viewingRecruit != null && recruitOrdinal >= 0) {
            // Recruit remote edit
            class_2540 buf = PacketByteBufs.create();
            // A regular recruit is identified by its ordinal written as an int.
            buf.method_53002(recruitOrdinal);
            buf.method_10788(skill, 64);
            Net121.sendToServer(TurnBattleMod.RECRUIT_SKILL_UNLOCK, buf);
            TurnBattleClientMod.clientRecruitSkills[recruitOrdinal].add(skill);
            TurnBattleClientMod.clientRecruitSkillPoints[recruitOrdinal] =
                Math.max(0, TurnBattleClientMod.clientRecruitSkillPoints[recruitOrdinal] - cost);
        } else if (viewingParty && viewedMember != PartyMember.NONE) {
            // Party member remote edit
            class_2540 buf = PacketByteBufs.create();
            // The party member's ordinal is written with a different buffer writer from the int
            // the recruit branches use.
            buf.method_52997(viewedMember.ordinal());
            buf.method_10788(skill, 64);
            Net121.sendToServer(TurnBattleMod.PARTY_SKILL_UNLOCK, buf);
            // Both the local copy and the client arrays are updated, because partyUnlockedSkills
            // is a separate set.
            partyUnlockedSkills.add(skill);
            partySkillPoints = Math.max(0, partySkillPoints - cost);
            TurnBattleClientMod.clientPartySkillPoints[viewedMember.ordinal()] = partySkillPoints;
            TurnBattleClientMod.clientPartyUnlockedSkills[viewedMember.ordinal()].add(skill);
        } else {
            // Main player
            class_2540 buf = PacketByteBufs.create();
            // The player's packet carries only the skill name; the unlock and point cost are
            // mirrored into client state at once.
            buf.method_10788(skill, 64);
            Net121.sendToServer(TurnBattleMod.SKILL_UNLOCK, buf);
            unlockedSkills.add(skill);
            skillPoints = Math.max(0, skillPoints - cost);
            TurnBattleClientMod.clientUnlockedSkills.add(skill);
            TurnBattleClientMod.clientSkillPoints = skillPoints;
        }
    }

    // ── Skill resolution ──────────────────────────────────────────────────

    private BattleSkill resolveSkill(String name) {
        // Tables are tried in a fixed order and the first hit wins, so a name present in several
        // tables resolves to the earliest one.
        BattleSkill s;
        if ((s = SkillTreeDefs.psiByName(name))          != null) return s;
        if ((s = SkillTreeDefs.lightnerByName(name))     != null) return s;
        if ((s = SkillTreeDefs.humanMageByName(name))    != null) return s; // ← Human Mage branch
        if ((s = SkillTreeDefs.soulMageSkillByName(name))!= null) return s;
        if ((s = SkillTreeDefs.monsterSkillByName(name)) != null) return s;
        if ((s = SkillTreeDefs.oriSkillByName(name))     != null) return s;
        return null;
    }

    // ── Text helpers ──────────────────────────────────────────────────────

    private static List<String> wrapText(String text, int maxChars) {
        // Greedy word wrap. A word longer than maxChars stays whole on its own line, and runs of
        // spaces produce empty words. Example: "a bb ccc" with 4 gives "a bb" and "ccc".
        List<String> out = new ArrayList<>();
        String[] words = text.split(" ");
        StringBuilder cur = new StringBuilder();
        for (String w : words) {
            if (cur.isEmpty())      cur.append(w);
            else if (cur.length() + 1 + w.length() <= maxChars) cur.append(' ').append(w);
            else { out.add(cur.toString()); cur = new StringBuilder(w); }
        }
        // Adds the last partial line; an empty input text still adds one empty line.
        if (!cur.isEmpty()) out.add(cur.toString());
        return out;
    }
}
