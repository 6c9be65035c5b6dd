/*
 * Client-side party menu that draws a centred sprite panel with a column of tabs (Stats, Skill or
 * Deck, Party, Equip, Items and, outside roguelite worlds, Story) and maps mouse clicks and
 * scrolls back onto the same layout. On init it sends four requests to the server, and the on*Info
 * handlers store each reply in fields and set the loaded flags that render checks before drawing a
 * tab's content. Each frame recomputes the geometry, draws the active tab and refills the
 * hit-region lists (plusBtns, equipBtns, accBtns, armorBtns and others) that method_25402 then
 * tests, so a click acts on the layout of the last frame drawn. Most clicks send a packet through
 * Net121 and change shared fields in TurnBattleClientMod; stat spending and recruit slot choices
 * also update local state right away.
 */
package com.dalraria.turnbattle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_437;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.class_1799;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.LinkedHashMap;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9334;
import net.minecraft.class_327;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

/**
 * Screen state falls into three groups: fields filled from server replies, navigation indices that
 * persist while the screen is open, and hit-region lists rebuilt on every frame. Each family of
 * tabs has its own integer code for a member. statTarget uses 0, 1..K and 20000+i, skill buttons
 * use 0, 1..K and 10000+i, party slots and accessory or armor targets use the ordinal or 1000+i,
 * and equipSelectedTarget uses 0, ordinal+1 and 1+recruit count+i.
 */
@Environment(EnvType.CLIENT)
public class PartyScreen extends class_437 {

    /**
     * Fallback names indexed by currentVessel, used only while
     * TurnBattleClientMod.clientVesselName is empty. The info strip shows "?" for an index outside
     * the array. renderVesselSubTab draws one card per entry and reads VESSEL_DESCS at the same
     * index, so the two arrays must keep the same length.
     */
    private static final String[] VESSEL_NAMES = {"None", "Kris"};

    // ── GUI textures ──
    private static class_2960 gui(String name) { return class_2960.method_60655("turnbattle", "textures/gui/" + name); }
    private static final class_2960 TEX_OFFENSE_ICON    = gui("spr_offenseicon.png");
    private static final class_2960 TEX_DEFENSE_ICON    = gui("spr_defenseicon.png");
    private static final class_2960 TEX_MAGIC_ICON      = gui("spr_magicicon.png");
    private static final class_2960 TEX_VITALITY_ICON   = gui("spr_vitalityicon.png");
    private static final class_2960 TEX_IQ_ICON         = gui("spr_iqicon.png");
    private static final class_2960 TEX_LUCK_ICON       = gui("spr_luckicon.png");
    private static final class_2960 TEX_STAT_SOUL       = gui("spr_statsoul.png");
    private static final class_2960 TEX_WEAPON_ICON     = gui("spr_weaponicon.png");
    private static final class_2960 TEX_ACCESSORY_ICON  = gui("spr_accessoryicon.png");
    private static final class_2960 TEX_ARMOR_ICON_1    = gui("spr_armoricon1.png");
    private static final class_2960 TEX_ARMOR_ICON_2    = gui("spr_armoricon2.png");
    private static final class_2960 TEX_EQUIP_SLOT      = gui("spr_equipslot.png");
    private static final class_2960 TEX_STATS_TEXT      = gui("spr_statstext.png");
    private static final class_2960 TEX_STATS_TEXT_HL   = gui("spr_statstext_highlight.png");
    private static final class_2960 TEX_SKILL_TEXT      = gui("spr_skilltext.png");
    private static final class_2960 TEX_SKILL_TEXT_HL   = gui("spr_skilltext_highlight.png");
    private static final class_2960 TEX_EQUIP_TEXT      = gui("spr_equiptext.png");
    private static final class_2960 TEX_EQUIP_TEXT_HL   = gui("spr_equiptexthighlight.png");
    private static final class_2960 TEX_INFO_TEXT       = gui("spr_infotext.png");
    private static final class_2960 TEX_TP_TEXT         = gui("spr_tptext.png");
    private static final class_2960 TEX_UP_HL           = gui("spr_uparrow_highlight.png");
    private static final class_2960 TEX_UP_NOHL         = gui("spr_uparrow_nohighlight.png");
    private static final class_2960 TEX_DOWN_HL         = gui("spr_downarrow_highlight.png");
    private static final class_2960 TEX_DOWN_NOHL       = gui("spr_downarrow_nohighlight.png");

    // ── Data received from server ──────────────────────────────────────────────
    private int   playerLevel   = 1;
    /**
     * The defaults of 20 keep the info-strip HP bar at a full fraction before onPartyInfo arrives.
     * The strip also treats a non-positive max as full, so a zero max never divides.
     */
    private float playerHp      = 20f, playerMaxHp = 20f;
    /**
     * Ordinal into PlayerClass.values(). The info strip checks it against the array length and
     * resolves an out-of-range value to no class instead of throwing.
     */
    private int   playerClassOrd = 0;
    /**
     * Ordinal into PartyMember.values(). renderSwitchTab highlights this card and gives it
     * partyHp, and selectMember changes it locally before sending the switch to the server.
     */
    private int   partyMemberOrd = 0;
    private float partyHp       = 0f, partyMaxHp   = 0f;
    /**
     * Stays false until the first onPartyInfo reply. While false, render draws only the frame, the
     * tabs and a Loading message, then returns before any tab content or hit region is built.
     */
    private boolean dataLoaded  = false;
    /**
     * Sized to the PartyMember count and filled in the constructor, so renderSwitchTab can index
     * them by ordinal before any reply arrives. onPartyInfo later replaces both array references
     * with the server's arrays.
     */
    private CharStats playerStats = new CharStats();
    private CharStats[] allPartyStats = new CharStats[PartyMember.values().length];
    private int[] allPartyLevels     = new int[PartyMember.values().length];

    // ── Tab navigation ─────────────────────────────────────────────────────────
    private int activeTab   = 0;  // 0=Stats 1=Skill 2=Party 3=Equip 4=Items 5=Story
    /**
     * Stored navigation state; the Stats page in this class is drawn by renderStatsSubTab whatever
     * this value holds.
     */
    private int statsSubTab = 0;
    /**
     * Chooses whose stats the Stats tab shows. 0 is the player, 1..K is the K-th unlocked built-in
     * recruit counted in Recruit order rather than by ordinal, and 20000+i is custom recruit i.
     * For example, with only ordinals 0 and 3 unlocked, statTarget 2 means ordinal 3.
     */
    private int statTarget  = 0;
    /**
     * Set to -1 at the start of renderSwitchTab and then to the index of the card under the
     * cursor, so it only describes the last frame drawn by that method.
     */
    private int hoveredMember = -1;

    // Soul / vessel / free-roll state
    private com.dalraria.turnbattle.SoulType currentSoul   = null;
    /**
     * Seeded from TurnBattleClientMod.vesselChoice in the constructor and overwritten by
     * onVesselInfo. The info strip uses it as an index into VESSEL_NAMES.
     */
    private int     currentVessel = 1;
    /**
     * Written together with currentSoul by onSoulInfo.
     */
    private boolean freeRollUsed  = false;

    // ── Weapon equip state ────────────────────────────────────────────────────
    private net.minecraft.class_1799 equippedWeapon = net.minecraft.class_1799.field_8037;
    /**
     * Both weapon fields start as class_1799.field_8037, the same value the code substitutes
     * elsewhere for any missing slot, and onEquipInfo replaces them. Emptiness is tested with
     * method_7960 rather than null.
     */
    private net.minecraft.class_1799 partyEquippedWeapon = net.minecraft.class_1799.field_8037;
    /**
     * Parallel to invEquipStacks: entry i is the inventory slot of stack i, and the Roll and Equip
     * buttons encode it. Both arrays must therefore come from the same onEquipInfo reply, or the
     * buttons would name the wrong slot.
     */
    private int[]          invEquipSlots  = new int[0];
    private net.minecraft.class_1799[] invEquipStacks = new net.minecraft.class_1799[0];
    /**
     * Pixel offset into the weapon list. It is reset to 0 on each onEquipInfo and clamped in
     * method_25401.
     */
    private int equipScrollOffset = 0;
    /**
     * Set by onEquipInfo. renderEquipTab shows a Loading message until this flag and the accessory
     * and armor flags are all true.
     */
    private boolean equipDataLoaded = false;
    /**
     * 0 shows the weapon page, 1 + Recruit count selects Accessories and 2 + Recruit count selects
     * Armor. renderEquipTab resets any value above the armor index to 0.
     */
    private int equipSubTab = 0;
    // Cached button hit-regions
    private final java.util.List<int[]> equipBtns = new java.util.ArrayList<>();
    /**
     * Both lists are rebuilt by renderEquipTab as {x, y, w, h, code}. For equipBtns, code -1
     * unequips the player, -(100 + ord) unequips a recruit, 10000 + ord*1000 + slot equips for a
     * recruit, and any other value is a player inventory slot. rollBtns hold only the inventory
     * slot.
     */
    private final java.util.List<int[]> rollBtns  = new java.util.ArrayList<>();

    // ── Accessory state ────────────────────────────────────────────────────────
    private net.minecraft.class_1799 equippedAccessory = net.minecraft.class_1799.field_8037;
    /**
     * Parallel to invAccStacks, in the same way invEquipSlots is parallel to invEquipStacks. An
     * inventory Equip button carries invAccSlots[i].
     */
    private int[]          invAccSlots  = new int[0];
    private net.minecraft.class_1799[] invAccStacks = new net.minecraft.class_1799[0];
    /**
     * Reset to 0 by onAccessoryInfo and clamped in method_25401 against the list height in
     * accListH.
     */
    private int accScrollOffset = 0;  // scroll offset for accessory inventory list
    /**
     * -1 means the player, 0..n is a Recruit ordinal and 1000 + i is custom recruit i.
     * renderAccessoriesContent snaps it back to -1 when the value no longer appears in
     * buildAccTargetList, for example after a custom recruit is removed.
     */
    private int accTargetSlot = -1;   // which accessory slot button is clicked
    /**
     * Uses the same code scheme and the same snap-back rule as accTargetSlot, applied by
     * renderArmorContent.
     */
    private int armTargetSlot = -1;   // which armor slot button is clicked
    /**
     * renderAccessoriesContent writes the visible list height here on each frame, so the scroll
     * handler clamps against what was actually drawn. The 200 default only matters before that
     * page has been drawn once.
     */
    private int accListH = 200;      // height of accessory inventory list area
    /**
     * Set by onAccessoryInfo; it is one of the three flags renderEquipTab waits for.
     */
    private boolean accDataLoaded = false;
    /**
     * Entries are {x, y, w, h, code}. -9001 and -9002 are the previous and next target arrows, -1
     * unequips the current target, and any other value is an inventory slot to equip.
     */
    private final java.util.List<int[]> accBtns  = new java.util.ArrayList<>();

    // ── Armor state ────────────────────────────────────────────────────────────
    private net.minecraft.class_1799[] equippedArmor = { net.minecraft.class_1799.field_8037, net.minecraft.class_1799.field_8037 };
    /**
     * Parallel to invArmorStacks; each armor Roll or S1/S2 button is built from invArmorSlots[i].
     */
    private int[]          invArmorSlots  = new int[0];
    private net.minecraft.class_1799[] invArmorStacks = new net.minecraft.class_1799[0];
    /**
     * Reset by onArmorInfo and clamped in method_25401.
     */
    private int armorScrollOffset = 0;  // scroll offset for armor inventory list
    /**
     * Clamped to the list length on every renderSkillsColumn call, because the down-arrow click
     * only increments it.
     */
    private int statSkillScrollIdx = 0; // scroll index for stat screen skill list
    /**
     * Set to null at the start of renderStatsSubTab. Whichever hover check runs last in that frame
     * wins, and the info box at the bottom of the Stats tab draws the result.
     */
    private String statInfoHoverText = null; // hover text for stat screen info
    /**
     * Set by onArmorInfo; renderEquipTab needs it before drawing any equipment page.
     */
    private boolean armorDataLoaded = false;
    /**
     * armorBtns entries are {x, y, w, h, code}. -9001 and -9002 are target arrows, -(slot + 1)
     * unequips armor slot 0 or 1, and invSlot*10 + slot equips that inventory stack into that
     * slot. armorRollBtns carry only the inventory slot.
     */
    private final java.util.List<int[]> armorBtns     = new java.util.ArrayList<>();
    private final java.util.List<int[]> armorRollBtns = new java.util.ArrayList<>();
    /**
     * Entries are {x, y, w, h, statIndex}. They are cleared at the top of render and refilled by
     * renderStatsColumn.
     */
    private final java.util.List<int[]> plusBtns      = new java.util.ArrayList<>();
    /**
     * Null whenever the Reset row did not fit above the column bottom in the last frame, and then
     * no reset click is possible.
     */
    private int[] resetBtnRegion = null;
    private int[] switchBtnRegions = null;

    // ── Base (unscaled) panel geometry ────────────────────────────────────────
    private static final int BASE_SCALE  = 2;
    /**
     * Geometry in pixels of the 284x129 menu texture. updateScaledConstants multiplies each value
     * by SCALE; the 173x103 content panel becomes 346x206 screen units at scale 2.
     */
    private static final int SPRITE_W    = 284;
    private static final int SPRITE_H    = 129;
    private static final int BASE_PANEL_W    = 173;
    private static final int BASE_PANEL_H    = 103;
    private static final int BASE_CONTENT_X_OFF = 5;
    private static final int BASE_CONTENT_Y_OFF = 20;
    private static final int BASE_TAB_AREA_X_OFF  = 188;
    private static final int BASE_TAB_AREA_Y_OFF  = 14;
    private static final int BASE_TAB_AREA_W      = 91;
    private static final int BASE_TAB_AREA_H      = 78;
    private static final int BASE_INFO_AREA_X_OFF = 188;
    private static final int BASE_INFO_AREA_Y_OFF = 102;
    private static final int BASE_INFO_AREA_W     = 91;
    private static final int BASE_INFO_AREA_H     = 21;
    private static final int BASE_CLOSE_X_OFF = 169;
    private static final int BASE_CLOSE_Y_OFF = 3;
    private static final int BASE_CLOSE_W     = 11;
    private static final int BASE_CLOSE_H     = 10;
    private static final int BASE_TITLE_X_OFF = 6;
    private static final int BASE_TITLE_Y_OFF = 4;
    private static final int BASE_TITLE_W     = 160;
    private static final int BASE_TITLE_H     = 8;

    // ── Dynamic (scaled) panel geometry ───────────────────────────────────────
    private int SCALE;
    /**
     * Recomputed at the start of every render and every click, so hit tests and drawing always use
     * the same values.
     */
    private int PANEL_W, PANEL_H;
    private int CONTENT_X_OFF, CONTENT_Y_OFF;
    private int TAB_AREA_X_OFF, TAB_AREA_Y_OFF, TAB_AREA_W, TAB_AREA_H;
    private int INFO_AREA_X_OFF, INFO_AREA_Y_OFF, INFO_AREA_W, INFO_AREA_H;
    private int CLOSE_X_OFF, CLOSE_Y_OFF, CLOSE_W, CLOSE_H;
    private int TITLE_X_OFF, TITLE_Y_OFF, TITLE_W, TITLE_H;

    /**
     * Always returns 2, so SCALE equals BASE_SCALE and the sprite covers 568x258 units before
     * clampedRenderScale shrinks it.
     */
    private int computeScale() {
        // Fixed scale; render() scales the whole GUI down when it doesn't fit.
        return 2;
    }

    /** Returns the effective render scale to fit the full GUI on screen with 5% margin */
    private float clampedRenderScale() {
        // Full sprite size at the base scale
        float totalW = SPRITE_W * BASE_SCALE;
        float totalH = SPRITE_H * BASE_SCALE;
        // The factor is the smaller of the width and height ratios and never exceeds 1. On a
        // 500x300 screen maxW is 475, below 568, giving 0.836; maxH is 285, above 258, so height
        // does not lower it and the GUI draws at about 84 percent.
        float maxW = this.field_22789 * 0.95f;
        float maxH = this.field_22790 * 0.95f;
        float scale = 1.0f;
        if (totalW > maxW) scale = Math.min(scale, maxW / totalW);
        if (totalH > maxH) scale = Math.min(scale, maxH / totalH);
        return scale;
    }

    /** Tab button height */
    private int TAB_H = 0;

    /**
     * Must run before any scaled geometry is read. render and method_25402 both call it first, so
     * a click arriving before the first frame still sees valid offsets.
     */
    private void updateScaledConstants() {
        SCALE = computeScale();
        PANEL_W    = BASE_PANEL_W * SCALE;
        PANEL_H    = BASE_PANEL_H * SCALE;
        CONTENT_X_OFF = BASE_CONTENT_X_OFF * SCALE;
        CONTENT_Y_OFF = BASE_CONTENT_Y_OFF * SCALE;
        TAB_AREA_X_OFF  = BASE_TAB_AREA_X_OFF * SCALE;
        TAB_AREA_Y_OFF  = BASE_TAB_AREA_Y_OFF * SCALE;
        TAB_AREA_W      = BASE_TAB_AREA_W * SCALE;
        TAB_AREA_H      = BASE_TAB_AREA_H * SCALE;
        INFO_AREA_X_OFF = BASE_INFO_AREA_X_OFF * SCALE;
        INFO_AREA_Y_OFF = BASE_INFO_AREA_Y_OFF * SCALE;
        INFO_AREA_W     = BASE_INFO_AREA_W * SCALE;
        INFO_AREA_H     = BASE_INFO_AREA_H * SCALE;
        CLOSE_X_OFF = BASE_CLOSE_X_OFF * SCALE;
        CLOSE_Y_OFF = BASE_CLOSE_Y_OFF * SCALE;
        CLOSE_W     = BASE_CLOSE_W * SCALE;
        CLOSE_H     = BASE_CLOSE_H * SCALE;
        TITLE_X_OFF = BASE_TITLE_X_OFF * SCALE;
        TITLE_Y_OFF = BASE_TITLE_Y_OFF * SCALE;
        TITLE_W     = BASE_TITLE_W * SCALE;
        TITLE_H     = BASE_TITLE_H * SCALE;
    }

    /**
     * Fills every slot of the per-member arrays with a fresh CharStats and level 1, so code that
     * indexes them never meets null before onPartyInfo replaces the arrays.
     */
    public PartyScreen() {
        super(net.minecraft.class_2561.method_43470("Party"));
        for (int i = 0; i < allPartyStats.length; i++) allPartyStats[i] = new CharStats();
        for (int i = 0; i < allPartyLevels.length; i++) allPartyLevels[i] = 1;
        // Start from the client's stored vessel choice
        currentVessel = TurnBattleClientMod.vesselChoice;
    }

    @Override public boolean method_25421() { return false; } // don't pause
    @Override public boolean method_25422() { return true;  } // close on Esc

    // ── Init ───────────────────────────────────────────────────────────────────

    @Override
    protected void method_25426() {
        // Four independent requests. Each reply arrives through its own handler (onPartyInfo,
        // onEquipInfo, onAccessoryInfo, onArmorInfo), and the flags those handlers set gate the
        // Loading messages, so the replies may arrive in any order.
        Net121.sendToServer(TurnBattleMod.PARTY_INFO_REQUEST, net.fabricmc.fabric.api.networking.v1.PacketByteBufs.empty());
        Net121.sendToServer(TurnBattleMod.EQUIP_INFO_REQUEST, net.fabricmc.fabric.api.networking.v1.PacketByteBufs.empty());
        Net121.sendToServer(TurnBattleMod.ACCESSORY_INFO_REQUEST, net.fabricmc.fabric.api.networking.v1.PacketByteBufs.empty());
        Net121.sendToServer(TurnBattleMod.ARMOR_INFO_REQUEST, net.fabricmc.fabric.api.networking.v1.PacketByteBufs.empty());
    }

    // ── Server info handlers ───────────────────────────────────────────────────

    public void onPartyInfo(int level, float hp, float maxHp, int classOrd, int memberOrd, float partyHp, float partyMaxHp, CharStats pStats, CharStats[] mStats, int[] mLevels) {
        // Arrays are stored by reference, so allPartyStats and allPartyLevels take whatever
        // lengths the server sent, and renderSwitchTab indexes them by PartyMember ordinal.
        // dataLoaded is set after every other field, so a frame that sees it true also sees the
        // new values.
        playerLevel  = level;
        playerHp     = hp;
        playerMaxHp  = maxHp;
        playerClassOrd = classOrd;
        partyMemberOrd = memberOrd;
        this.partyHp    = partyHp;
        this.partyMaxHp = partyMaxHp;
        playerStats = pStats;
        this.allPartyStats = mStats;
        this.allPartyLevels = mLevels;
        dataLoaded  = true;
    }

    /**
     * Handles the equip info response.
     * equipped        = currently equipped weapon
     * partyEquipped   = party member's equipped weapon
     * slots / stacks  = inventory entries that can be equipped
     */
    public void onEquipInfo(net.minecraft.class_1799 equipped, net.minecraft.class_1799 partyEquipped, int[] slots, net.minecraft.class_1799[] stacks) {
        // The scroll offset goes back to 0 because the new list may be shorter than the old
        // offset.
        equippedWeapon = equipped;
        partyEquippedWeapon = partyEquipped;
        invEquipSlots  = slots;
        invEquipStacks = stacks;
        equipDataLoaded = true;
        equipScrollOffset = 0;
    }

    /** Handles the accessory info response */
    public void onAccessoryInfo(net.minecraft.class_1799 equipped, int[] slots, net.minecraft.class_1799[] stacks) {
        // Like onEquipInfo, this also resets the accessory scroll, so the list always starts at
        // the top after a reply.
        equippedAccessory = equipped;
        invAccSlots = slots;
        invAccStacks = stacks;
        accDataLoaded = true;
        accScrollOffset = 0;
    }

    /** Handles the armor info response */
    public void onArmorInfo(net.minecraft.class_1799[] equipped, int[] slots, net.minecraft.class_1799[] stacks) {
        // equipped must hold at least two entries, because renderEquipColumn and
        // renderArmorContent read indices 0 and 1 without a length check.
        equippedArmor = equipped;
        invArmorSlots = slots;
        invArmorStacks = stacks;
        armorDataLoaded = true;
        armorScrollOffset = 0;
    }

    /** Handles the vessel info update */
    public void onVesselInfo(int choice) {
        // The new choice is only used for the fallback vessel name in the info strip.
        currentVessel = choice;
    }

    /** Handles the soul info update */
    public void onSoulInfo(com.dalraria.turnbattle.SoulType soul, boolean freeRollUsed) {
        // Stores the soul shown by renderSoulSubTab; a null soul makes that page show its
        // placeholder text.
        this.currentSoul   = soul;
        this.freeRollUsed  = freeRollUsed;
    }

    // ── Render ─────────────────────────────────────────────────────────────────

    @Override // no default screen background
    public void method_25420(net.minecraft.class_332 ctx, int mouseX, int mouseY, float delta) {}

    /**
     * Stored by render and reused by method_25402 and by the matching pop at the end of render. A
     * click is therefore mapped with the scale of the last frame, not a new one.
     */
    private float lastRenderScale = 1.0f;

    /**
     * Each frame recomputes geometry, draws the frame and tab column, then draws the active tab,
     * which refills the hit lists that method_25402 reads.
     */
    @Override
    public void method_25394(net.minecraft.class_332 ctx, int mx, int my, float delta) {
        updateScaledConstants();
        lastRenderScale = clampedRenderScale();

        // If the GUI is too large to fit at full scale, apply a uniform scale-down.
        // All layout code below continues to use the normal (full-scale) coordinates.
        if (lastRenderScale < 1.0f) {
            // Scales about the screen centre: translate to the centre, scale, then translate back,
            // so the centred sprite shrinks in place. Each of the two return paths below ends with
            // a matching pop.
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(this.field_22789 / 2.0f, this.field_22790 / 2.0f, 0.0f);
            ctx.method_51448().method_22905(lastRenderScale, lastRenderScale, 1.0f);
            ctx.method_51448().method_46416(-this.field_22789 / 2.0f, -this.field_22790 / 2.0f, 0.0f);
            // Transform mouse into unscaled space so hover detection works
            mx = (int)((mx - this.field_22789 / 2.0f) / lastRenderScale + this.field_22789 / 2.0f);
            my = (int)((my - this.field_22790 / 2.0f) / lastRenderScale + this.field_22790 / 2.0f);
        }
        // Only this place clears these, while renderStatsColumn appends plus buttons and may set
        // the reset region. Without the clear, buttons from earlier frames or other tabs would
        // stay clickable.
        plusBtns.clear(); resetBtnRegion = null;

        // The sprite is centred on the whole screen at SCALE, and every other anchor is an offset
        // from its top-left. On a 500x300 screen spriteX is (500 - 568) / 2 = -34, which the
        // scale-down then brings back on screen.
        int spriteX  = (this.field_22789 - SPRITE_W * SCALE) / 2;
        int spriteY  = (this.field_22790 - SPRITE_H * SCALE) / 2;
        int panelX   = spriteX + CONTENT_X_OFF;
        int contentY = spriteY + CONTENT_Y_OFF;
        int tabAreaX  = spriteX + TAB_AREA_X_OFF;
        int tabAreaY  = spriteY + TAB_AREA_Y_OFF;
        int infoAreaX = spriteX + INFO_AREA_X_OFF;
        int infoAreaY = spriteY + INFO_AREA_Y_OFF;

        // ── Background ────────────────────────────────────────────────────────
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000011);

        // ── Tabs ──────────────────────────────────────────────────────────────
        boolean showStory = !TurnBattleClientMod.isRogueliteWorld; // hide story in roguelite
        // Controls only whether the Story tab is drawn disabled; the tab itself exists whenever
        // showStory is true.
        boolean storyEnabled = TurnBattleClientMod.storyModeEnabled;
        // The order of this array defines the activeTab numbers. method_25402 assumes the same
        // count (6, or 5 in roguelite worlds), so a tab has to be added here and there together.
        // The second label reads Deck during a roguelite run.
        String[] tabs = showStory ? new String[]{"Stats", TurnBattleClientMod.rogueliteInRun ? "Deck" : "Skill", "Party", "Equip", "Items", "Story"}
                                  : new String[]{"Stats", TurnBattleClientMod.rogueliteInRun ? "Deck" : "Skill", "Party", "Equip", "Items"};

        // ── Close button (top-right "menuexit" region) ────────────────────────
        int closeX = spriteX + CLOSE_X_OFF;
        int closeY = spriteY + CLOSE_Y_OFF;
        // Hovering the close rectangle swaps the whole background to the menuexitsel texture, so
        // the close highlight comes from the sprite and is not drawn separately.
        boolean hoverClose = mx >= closeX && mx < closeX + CLOSE_W && my >= closeY && my < closeY + CLOSE_H;
        // Non-Stats tabs use the "_old" menu background
        String suffix = (activeTab == 0) ? "" : "_old";
        // The Stats tab uses the plain menu textures and every other tab the _old variants, so the
        // background changes with activeTab as well as with hover.
        net.minecraft.class_2960 bgTex2 = hoverClose
            ? net.minecraft.class_2960.method_60655("turnbattle", "textures/menu/menuexitsel" + suffix + ".png")
            : net.minecraft.class_2960.method_60655("turnbattle", "textures/menu/menu" + suffix + ".png");
        // Draws the full 284x129 texture stretched to SPRITE_W and SPRITE_H times SCALE.
        ctx.method_25293(bgTex2, spriteX, spriteY, SPRITE_W * SCALE, SPRITE_H * SCALE, 0, 0, 284, 129, 284, 129);

        // ── Tab title overlay ────────────────────────────────────────────────
        // Draw the tab title on top of the background
        {
            int titleX = spriteX + TITLE_X_OFF;
            int titleY = spriteY + TITLE_Y_OFF;
            // Guarded because activeTab could index past a five-tab array; the title is then blank
            // and nothing throws.
            String tabTitle = activeTab < tabs.length ? tabs[activeTab] : "";
            ctx.method_27535(this.field_22793,
                net.minecraft.class_2561.method_43470(tabTitle).method_27692(net.minecraft.class_124.field_1068),
                titleX, titleY + (TITLE_H - this.field_22793.field_2000) / 2, 0xFFFFFFFF);
        }

        // ── Roguelite indicator ──────────────────────────────────────────────
        if (TurnBattleClientMod.isRogueliteWorld) {
            // Placed just below the tab area. method_25402 rebuilds the same rectangle, with
            // inclusive edges in both places, and opens RogueliteScreen on a click inside it.
            int rbW = TAB_AREA_W - 8;
            int rbH = 14;
            int rbX = tabAreaX + 4;
            int rbY = tabAreaY + TAB_AREA_H + 6;
            boolean rbHov = mx >= rbX && mx <= rbX + rbW && my >= rbY && my <= rbY + rbH;
            ctx.method_25294(rbX - 1, rbY - 1, rbX + rbW + 1, rbY + rbH + 1, rbHov ? 0xFFCC5500 : 0xFFAA3300);
            ctx.method_25294(rbX, rbY, rbX + rbW, rbY + rbH, rbHov ? 0xEE2A1000 : 0xEE180800);
            ctx.method_27534(this.field_22793,
                net.minecraft.class_2561.method_43470("\u2694 ROGUELITE \u2694").method_27692(net.minecraft.class_124.field_1065),
                rbX + rbW / 2, rbY + 3, rbHov ? 0xFFFFFFFF : 0xFFEEAA44);
        }

        // ── Tab list on right side ────────────────────────────────────────────
        int tabH = TAB_AREA_H / tabs.length; // evenly divide tab area (6 tabs outside roguelite worlds)
        // The tab height comes from integer division: 156 / 6 = 26 units per tab, or 156 / 5 = 31
        // with five tabs, leaving 1 unit blank at the bottom. The click handler divides the same
        // way.
        for (int i = 0; i < tabs.length; i++) {
            boolean active  = i == activeTab;
            boolean hover   = mx >= tabAreaX && mx < tabAreaX + TAB_AREA_W && my >= tabAreaY + i * tabH && my < tabAreaY + (i + 1) * tabH;
            // Only the last tab can be disabled, and only when the Story tab is present and story
            // mode is off. It is then drawn dim, and the click handler does not switch to it.
            boolean isStoryTab = showStory && i == tabs.length - 1 && !storyEnabled;
            int ty = tabAreaY + i * tabH;
            int bg = isStoryTab ? 0x55000000 : (active ? 0xAA334466 : (hover ? 0x77223355 : 0x33111133));
            ctx.method_25294(tabAreaX, ty, tabAreaX + TAB_AREA_W, ty + tabH, bg);
            if (active) ctx.method_25294(tabAreaX, ty, tabAreaX + 3, ty + tabH, 0xFFAABBFF);
            ctx.method_27534(this.field_22793,
                net.minecraft.class_2561.method_43470(tabs[i]).method_27692(
                    isStoryTab ? net.minecraft.class_124.field_1063 : (active ? net.minecraft.class_124.field_1068 : net.minecraft.class_124.field_1080)),
                tabAreaX + TAB_AREA_W / 2, ty + (tabH - this.field_22793.field_2000) / 2, 0xFFFFFFFF);
        }

        // ── Player info strip (bottom-right "infotext" area) ─────────────────
        if (dataLoaded && activeTab != 0) {
            // The strip appears on every tab except Stats, because the Stats tab draws its own HP
            // and level row.
            PlayerClass cls = playerClassOrd < PlayerClass.values().length ? PlayerClass.values()[playerClassOrd] : null;
            String clsName = cls != null ? cls.displayName : "?";
            // The live vessel name wins; otherwise currentVessel indexes VESSEL_NAMES, and any
            // index outside it shows "?".
            String vesselName = !TurnBattleClientMod.clientVesselName.isEmpty() ? TurnBattleClientMod.clientVesselName
                    : (currentVessel >= 0 && currentVessel < VESSEL_NAMES.length ? VESSEL_NAMES[currentVessel] : "?");

            int iy = infoAreaY + 3;
            ctx.method_27535(this.field_22793,
                net.minecraft.class_2561.method_43470(vesselName + "  Lv." + playerLevel).method_27692(net.minecraft.class_124.field_1068),
                infoAreaX + 5, iy, 0xFFFFFFFF);
            iy += this.field_22793.field_2000 + 3;

            // HP bar
            int barW = INFO_AREA_W - 10;
            // A non-positive max counts as full health. Colour bands: above 0.5 green, above 0.25
            // amber, otherwise red. For example 8 / 20 = 0.4 gives amber, and the fill is
            // (int)(barW * 0.4) wide.
            float hpPct = playerMaxHp > 0 ? (playerHp / playerMaxHp) : 1f;
            int hpColor = hpPct > 0.5f ? 0xFF44CC44 : hpPct > 0.25f ? 0xFFCCAA00 : 0xFFCC2222;
            ctx.method_25294(infoAreaX + 5, iy, infoAreaX + 5 + barW, iy + 5, 0xFF333333);
            ctx.method_25294(infoAreaX + 5, iy, infoAreaX + 5 + (int)(barW * hpPct), iy + 5, hpColor);
            iy += 8;
            ctx.method_27535(this.field_22793,
                net.minecraft.class_2561.method_43470(String.format("HP  %.0f / %.0f", playerHp, playerMaxHp)).method_27692(net.minecraft.class_124.field_1080),
                infoAreaX + 5, iy, 0xFFCCCCCC);
        }

        // This returns early, so no tab content and no hit lists are built until party data
        // arrives. The pop inside mirrors the push above; skipping it would leave the scale on the
        // matrix stack for whatever draws next.
        if (!dataLoaded) {
            ctx.method_27534(this.field_22793,
                net.minecraft.class_2561.method_43470("Loading...").method_27692(net.minecraft.class_124.field_1080),
                panelX + PANEL_W / 2, contentY + PANEL_H / 2 - 5, 0xFFFFFFFF);
            super.method_25394(ctx, mx, my, delta);
            // End scaled rendering
            if (lastRenderScale < 1.0f) {
                ctx.method_51448().method_22909();
            }
            return;
        }

        // Dispatch by activeTab. The Story branch also checks the world type, because in a
        // roguelite world index 5 does not exist.
        if (activeTab == 0) renderStatsTab(ctx, panelX, contentY, mx, my);
        else if (activeTab == 1) {
            // In roguelite runs, redirect Skills tab to Deck screen
            if (TurnBattleClientMod.rogueliteInRun) {
                // The switch happens inside render. activeTab is reset before method_1507 is
                // called, so later frames of this instance do not take this branch again.
                this.activeTab = 0;
                if (this.field_22787 != null) this.field_22787.method_1507(new com.dalraria.turnbattle.RogueDeckScreen());
            } else {
                renderSkillMemberList(ctx, panelX, contentY, mx, my);
            }
        }
        else if (activeTab == 2) renderCombinedPartyTab(ctx, panelX, contentY, mx, my);
        else if (activeTab == 3) renderEquipTab(ctx, panelX, contentY, mx, my);
        else if (activeTab == 4) renderItemsTab(ctx, panelX, contentY, mx, my);
        else if (activeTab == 5 && !TurnBattleClientMod.isRogueliteWorld) renderStoryTab(ctx, panelX, contentY, mx, my);

        // The base call runs after the tab content, so anything it draws appears on top.
        super.method_25394(ctx, mx, my, delta);

        // End scaled rendering
        if (lastRenderScale < 1.0f) {
            ctx.method_51448().method_22909();
        }
    }

    /**
     * Tries six SkillTreeDefs lookups in a fixed order and returns the first hit, so a name found
     * in more than one tree resolves to the earlier one. A null result means no tree knows the
     * name, and callers then show the raw id with a TP cost of 0.
     */
    private com.dalraria.turnbattle.BattleSkill resolveSkillByName(String name) {
        com.dalraria.turnbattle.BattleSkill s;
        if ((s = com.dalraria.turnbattle.SkillTreeDefs.psiByName(name)) != null) return s;
        if ((s = com.dalraria.turnbattle.SkillTreeDefs.lightnerByName(name)) != null) return s;
        if ((s = com.dalraria.turnbattle.SkillTreeDefs.humanMageByName(name)) != null) return s;
        if ((s = com.dalraria.turnbattle.SkillTreeDefs.soulMageSkillByName(name)) != null) return s;
        if ((s = com.dalraria.turnbattle.SkillTreeDefs.monsterSkillByName(name)) != null) return s;
        if ((s = com.dalraria.turnbattle.SkillTreeDefs.oriSkillByName(name)) != null) return s;
        return null;
    }

    // ── Stats Tab ──────────────────────────────────────────────────────────────

    private void renderStatsTab(net.minecraft.class_332 ctx, int px, int py, int mx, int my) {
        // Kept as a thin wrapper, so Stats has one entry point in the dispatch in render.
        renderStatsSubTab(ctx, px, py, mx, my);
    }



    private void renderStatsSubTab(class_332 ctx, int panelX, int contentY, int mx, int my) {
        // Cleared here so hover text from the previous frame does not stay in the info box once
        // the cursor has left its source.
        statInfoHoverText = null;
        // ── Party member tabs ──────────────────────────────────────────────────
        statMemberTabRegions.clear();
        // Both maps are keyed by tab position and read by method_25402. Clearing them stops
        // entries from a longer previous roster staying clickable.
        statMemberFaceRegions.clear();

        // Builds member list: Player + unlocked recruits + custom party members
        List<String> memberLabels = new ArrayList<>();
        // Labels, levels and targets are built as parallel lists in one order: player, unlocked
        // built-in recruits in Recruit order, then custom recruits. Index i in each list describes
        // the same tab, and method_25402 rebuilds the target list in that same order.
        List<Integer> memberLevels = new ArrayList<>();
        memberLabels.add(!TurnBattleClientMod.clientVesselName.isEmpty()
                ? TurnBattleClientMod.clientVesselName : "YOU");
        memberLevels.add(playerLevel);
        for (Recruit r : Recruit.values()) {
            int ri = r.ordinal();
            // The length check keeps a Recruit added after the unlock array was sized from
            // indexing past its end; such a recruit simply counts as locked.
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
                // Uses level 1 when the level array is missing or shorter than the name array, so
                // the lists stay the same length.
                memberLevels.add(cLevels != null && ci < cLevels.length ? cLevels[ci] : 1);
            }
        }

        // statTarget codes: 0 = player, 1..K = unlocked recruit K-th,
        // 20000+i = custom recruit ci. Build parallel target list.
        List<Integer> memberTargets = new ArrayList<>();
        // seqIdx counts only unlocked recruits, so a recruit's code depends on which earlier
        // recruits are unlocked. With ordinals 1 and 4 unlocked they get codes 1 and 2.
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
        // Each code is turned back into a soul. 0 uses the client's own soul, codes below 20000
        // walk the unlocked recruits until the count matches, and custom codes index
        // customRecruitSouls with a range check that gives null for unknown values.
        for (int i = 0; i < total; i++) {
            int tgt = memberTargets.get(i);
            if (tgt == 0) {
                memberSouls[i] = TurnBattleClientMod.clientSoul;
            } else if (tgt < 20000) {
                int recruitIdx = 0;
                int seen = 0;
                for (Recruit r : Recruit.values()) {
                    int ri = r.ordinal();
                    if (ri < TurnBattleClientMod.clientRecruitUnlocked.length
                            && TurnBattleClientMod.clientRecruitUnlocked[ri]) {
                        if (++seen == tgt) { recruitIdx = ri; break; }
                    }
                }
                memberSouls[i] = Recruit.values()[recruitIdx].soulType;
            } else {
                int ci = tgt - 20000;
                int[] souls = TurnBattleClientMod.customRecruitSouls;
                memberSouls[i] = (souls != null && ci < souls.length && souls[ci] >= 0
                        && souls[ci] < SoulType.values().length)
                        ? SoulType.values()[souls[ci]] : null;
            }
        }

        // The strip always spans PANEL_W, so 346 units shared by four members gives tabs 86 wide.
        // Math.max guards the division, although total is at least 1 because the player is always
        // added.
        int tabH = 20;
        int tabY = contentY;
        int slotW = PANEL_W / Math.max(1, total);
        for (int i = 0; i < total; i++) {
            int sx = panelX + i * slotW;
            // Compares codes, not positions. If statTarget names a member that is no longer on the
            // roster, no tab is highlighted.
            boolean isActive = memberTargets.get(i) == statTarget;
            // Member soul color: the selected tab lights up in its full color,
            // the others stay visible (dimmed) for quick soul identification.
            SoulType soul = memberSouls[i];
            // Members without a soul use grey. The active tab forces full alpha onto the soul
            // colour; the others are darkened to 40 percent, which also sets full alpha.
            int soulColor = soul != null ? soul.getColor() : 0xFF888888;
            int borderColor = isActive ? (0xFF000000 | soulColor)
                    : darkenColor(soulColor, 0.4f);

            boolean hover = mx >= sx && mx < sx + slotW
                    && my >= tabY && my < tabY + tabH;
            // The fill is drawn first and the 2-unit border as four separate strips on top, so the
            // border stays visible over all three background shades.
            ctx.method_25294(sx, tabY, sx + slotW, tabY + tabH, isActive ? 0xFF10141C : hover ? 0xFF0C0F16 : 0xFF080A0E);
            ctx.method_25294(sx, tabY, sx + slotW, tabY + 2, borderColor);
            ctx.method_25294(sx, tabY + tabH - 2, sx + slotW, tabY + tabH, borderColor);
            ctx.method_25294(sx, tabY, sx + 2, tabY + tabH, borderColor);
            ctx.method_25294(sx + slotW - 2, tabY, sx + slotW, tabY + tabH, borderColor);

            // Face texture (8x8 front + 8x8 hat at x=40) at 14x14 px, left side
            class_2960 faceTex = resolveTargetFaceTexture(
                    i == 0 ? -1 : 0, memberLabels.get(i));
            // Tab 0 asks for the player's live skin with -1. Every other tab passes 0 together
            // with its label, so resolveTargetFaceTexture looks recruits and custom recruits up by
            // display name.
            int faceSz = 14;
            int faceX = sx + 5;
            int faceY = tabY + (tabH - faceSz) / 2;

            if (faceTex != null) {
                // Blending is enabled and the shader colour reset before the face, because an
                // earlier draw in this frame may have left a tint. The second layer drawn over the
                // first then lets the first show through its transparent pixels.
                com.mojang.blaze3d.systems.RenderSystem.enableBlend();
                com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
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
            // Only the selected tab's face becomes a hit region, and never for tab 0 or for a
            // label equal to Ori's display name; a custom recruit given that same name is excluded
            // as well.
            if (skinPickable) {
                boolean faceHover = mx >= faceX && mx < faceX + faceSz
                        && my >= faceY && my < faceY + faceSz;
                // Shares statInfoHoverText with the stat, skill and equip hovers; whichever of
                // them runs later in the frame decides the final text.
                if (faceHover) statInfoHoverText = "Change your recruit's skin";
                statMemberFaceRegions.put(i, new int[]{faceX, faceY, faceSz, faceSz});
            }

            // Stored as {x, y, w, h} under the tab index; method_25402 maps that index back to a
            // statTarget code.
            int[] region = {sx, tabY, slotW, tabH};
            statMemberTabRegions.put(i, region);
        }
        // Kept so that a click on a face region can turn its tab index back into the name passed
        // to RecruitSkinManager. It reflects the roster as of this frame.
        statMemberLabelsCache = memberLabels;

        // ── Soul row + stats bars for selected member ──────────────────────────
        int y = tabY + tabH + 1;
        // Chooses the data source by code range. Recruits get a maximum HP computed locally as 20
        // + vitalityHp(), while the player's comes from the server, and a missing current-HP entry
        // counts as full.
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
            // Same counting walk as above. If the count never matches, recruitIdx stays 0 and the
            // first recruit's data is shown.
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
            // An out-of-range index falls back to a blank CharStats, so the page shows default
            // values rather than failing.
            stats = recruitIdx < TurnBattleClientMod.clientRecruitStats.length
                    ? TurnBattleClientMod.clientRecruitStats[recruitIdx]
                    : new CharStats();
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
        // Copied once, so the SP badge and the plus buttons in renderStatsColumn are judged by the
        // same number in this frame.
        int unspent = stats.unspent;

        // Soul display row
        int soulRowY = y;
        // Full alpha is forced onto the soul colour, with light grey when no soul is set; the same
        // value drives the icon tint and the soul name text.
        int soulColorFull = (selSoul != null ? (0xFF000000 | selSoul.getColor()) : 0xFFAAAAAA);
        // Tinted soul icon (white sprite modulated by soul color)
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        // The soul icon is tinted by multiplying with the soul colour's RGB components. The shader
        // colour is set back to white immediately afterwards; otherwise every later draw in this
        // frame would be tinted too.
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(
                ((soulColorFull >> 16) & 0xFF) / 255f,
                ((soulColorFull >> 8)  & 0xFF) / 255f,
                (soulColorFull & 0xFF) / 255f, 1f);
        ctx.method_25293(TEX_STAT_SOUL, panelX + 8, soulRowY, 16, 16, 0, 0, 16, 16, 16, 16);
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        String soulName = selSoul != null ? selSoul.getDisplayName() : "No Soul";
        ctx.method_27535(this.field_22793,
                class_2561.method_43470(soulName)
                        .method_27694(st -> st.method_36139(soulColorFull)),
                panelX + 26, soulRowY + (16 - this.field_22793.field_2000) / 2, 0xFFFFFFFF);

        // Soul hover -> description in the DETAILS box
        boolean soulHover = mx >= panelX + 8 && mx < panelX + 220
                && my >= soulRowY && my < soulRowY + 16;
        // The hover area runs 212 units from the icon, well past the name, and sets text only when
        // a soul exists.
        if (soulHover && selSoul != null) statInfoHoverText = selSoul.getDescription();

        // Unspent SP badge on the right half
        if (unspent > 0) {
            // With PANEL_W 346 this is panelX + 8 + 160 + 10 = panelX + 178, the same x as the LV
            // column below, so the SP badge lines up above the level.
            int spX = panelX + 8 + (PANEL_W - 16 - 10) / 2 + 10;
            ctx.method_27535(this.field_22793,
                    class_2561.method_43470("SP").method_27692(class_124.field_1067)
                            .method_10852(class_2561.method_43470(" " + unspent)),
                    spX, soulRowY + (16 - this.field_22793.field_2000) / 2, 0xFFFFDD44);
        }
        // Moves past the 16-unit soul row plus 3 units of spacing; the next 4 units leave room for
        // the text row that sits above the bars.
        y += 19;

        y += 4; // bar section breathing room
        // HP bar and LV bar drawn side by side
        int barX = panelX + 8;
        int origBarH = 8;
        // Bars are 35 percent of 8 units, rounded to 3. halfW is (346 - 16 - 10) / 2 = 160, and
        // barW is 80 percent of it, 128 units, so each bar leaves a gap inside its half.
        int barH = Math.round(origBarH * 0.35f);
        int halfGap = 10;
        int halfW = (PANEL_W - 16 - halfGap) / 2;
        int barW = Math.round(halfW * 0.8f);
        int hpX  = barX;
        int lvX  = barX + halfW + halfGap;
        
        int textRowY = y - 9; // text row sits just above the bars

        // Clamped to 0..1 so an HP above maximum or a negative HP cannot draw outside the bar. For
        // example, 15 of 20 HP fills (int)(128 * 0.75) = 96 units.
        float hpFrac = maxHp > 0 ? Math.max(0f, Math.min(1f, curHp / maxHp)) : 0f;
        int hpBarColor = selSoul != null ? (0xFF000000 | selSoul.getColor()) : 0xFF33DDDD;

        // Render HP
        ctx.method_27535(this.field_22793, class_2561.method_43470("HP").method_27692(class_124.field_1067), hpX, textRowY, 0xFFFFFFFF);
        // Both values are cut to whole numbers, so 14.6 HP shows as 14.
        String hpStr = (int)curHp + " / " + (int)maxHp;
        ctx.method_27535(this.field_22793, class_2561.method_43470(hpStr), hpX + this.field_22793.method_1727("HP") + 4, textRowY, 0xFFFFFFFF);
        
        ctx.method_25294(hpX, y, hpX + barW, y + barH, 0xFF222222);
        ctx.method_25294(hpX, y, hpX + (int)(barW * hpFrac), y + barH, hpBarColor);

        // Render LV badge, and a real LV bar when looking at the player
        if (isPlayerTarget) {
            // Only the player has an experience bar; recruits get the level badge in the else
            // branch.
            ctx.method_27535(this.field_22793,
                    class_2561.method_43470("LV").method_27692(class_124.field_1067)
                            .method_10852(class_2561.method_43470(" " + playerLevel)),
                    lvX, textRowY, 0xFFFFDD44);
            
            // max(1, …) avoids dividing by zero when the needed experience is missing. For
            // example, 30 of 120 gives 0.25 and a 32-unit fill.
            int expNeeded = Math.max(1, TurnBattleClientMod.clientExpNeeded);
            float xpFrac = Math.max(0f, Math.min(1f,
                    (float) TurnBattleClientMod.clientExp / expNeeded));
            String xpStr = TurnBattleClientMod.clientExp + "/" + expNeeded;
            // The experience text is right-aligned to the end of the bar by subtracting its
            // measured width.
            ctx.method_27535(this.field_22793, class_2561.method_43470(xpStr),
                    lvX + barW - this.field_22793.method_1727(xpStr), textRowY, 0xFFFFFFFF);

            ctx.method_25294(lvX, y, lvX + barW, y + barH, 0xFF222222);
            ctx.method_25294(lvX, y, lvX + (int)(barW * xpFrac), y + barH, 0xFFDDCC33);
        } else {
            // For recruits show level only
            int lvIdx = memberTargets.indexOf(statTarget);
            // indexOf returns -1 when statTarget is not on the roster, and the level then shows as
            // 1.
            int lvl = lvIdx >= 0 ? memberLevels.get(lvIdx) : 1;
            ctx.method_27535(this.field_22793,
                    class_2561.method_43470("LV").method_27692(class_124.field_1067)
                            .method_10852(class_2561.method_43470(" " + lvl)),
                    lvX, textRowY, 0xFFFFDD44);
        }
        // Moves past the bars plus 5 units; the divider below starts there.
        y += barH + 5;

        // ── Divider ───────────────────────────────────────────────────────────
        ctx.method_25294(panelX + 8, y, panelX + PANEL_W - 8, y + 1, 0xFF334455);
        // Moves past the 1-unit divider plus spacing.
        y += 3;

        // ── Three-column: STATS | SKILLS | EQUIP ──────────────────────────────
        int colBottom = contentY + 82 * SCALE;
        // The two 10-unit gaps are taken out first, and the rest is split 28 / 44 / remainder
        // percent: of 326 units that gives 91, 143 and 92.
        int gapW = 10;
        int availW = PANEL_W - 2 * gapW;
        int statsColW = (int)(availW * 0.28f);
        int skillColW = (int)(availW * 0.44f);
        int equipColW = availW - statsColW - skillColW;

        int statsColX = panelX;
        int skillColX = statsColX + statsColW + gapW;
        int equipColX = skillColX + skillColW + gapW;

        // Skill sub-column widths: tpSubW for badge, tpNameGap before name, rest for names
        int tpSubW = 18;
        // The skill column is split into a TP part, 18 units wide, and a name part that starts 14
        // units after it. renderSkillsColumn receives both numbers so its rows line up under these
        // headers.
        int tpNameGap = 14;

        // Reset before the header sprites, because the soul icon above was tinted and blending
        // must be on for the sprites' transparency.
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // Column headers
        int hdrH = 8;
        // Each header highlights when hovered; the Equip and TP headers are drawn the same way but
        // only the three named ones switch textures.
        boolean statsHdrHover = mx >= statsColX && mx < statsColX + statsColW
                && my >= y && my < y + hdrH;
        boolean skillHdrHover = mx >= skillColX && mx < skillColX + skillColW
                && my >= y && my < y + hdrH;
        boolean equipHdrHover = mx >= equipColX && mx < equipColX + equipColW
                && my >= y && my < y + hdrH;

        // Header sprites, each centered in its column; highlighted on hover
        int spriteH = 4;
        // Each header sprite is drawn 4 units tall from a 6-unit-tall texture, with the width
        // scaled to match by drawCenteredSprite.
        drawCenteredSprite(ctx, statsHdrHover ? TEX_STATS_TEXT_HL : TEX_STATS_TEXT,
                statsColX, y, statsColW, spriteH, 30, 6);
        // The TP label sits 9 units lower than the other headers, centred over the 18-unit TP part
        // of the skill column.
        drawCenteredSprite(ctx, TEX_TP_TEXT,
                skillColX, y + 9, tpSubW, spriteH, 12, 6);
        drawCenteredSprite(ctx, skillHdrHover ? TEX_SKILL_TEXT_HL : TEX_SKILL_TEXT,
                skillColX + tpSubW + tpNameGap, y,
                skillColW - tpSubW - tpNameGap, spriteH, 34, 6);
        drawCenteredSprite(ctx, equipHdrHover ? TEX_EQUIP_TEXT_HL : TEX_EQUIP_TEXT,
                equipColX, y, equipColW, spriteH, 28, 6);
        // Rows start 3 units under the 8-unit header band.
        int colY = y + hdrH + 3;

        // Column dividers
        int div1X = statsColX + statsColW + gapW / 2;
        // Each divider sits in the middle of its 10-unit gap and runs from the headers down to
        // colBottom.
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
        // The info box starts 4 units under the column bottom, and its label sprite is centred
        // across the full panel width.
        drawCenteredSprite(ctx, TEX_INFO_TEXT, panelX, infoY, PANEL_W, 6, 22, 6);

        // Only drawn when some hover in this frame set text; otherwise the box under the label
        // stays empty.
        if (statInfoHoverText != null) {
            // Word-wrap the description at the box width, else long text runs
            // off-screen horizontally.
            int wrapW = PANEL_W - 16;
            // Greedy wrap: words are added while the candidate line fits. A single word wider than
            // wrapW still gets its own line, because a break only happens when the current line
            // already has text. split with limit -1 keeps empty tokens from double spaces.
            List<String> infoLines = new ArrayList<>();
            StringBuilder cur = new StringBuilder();
            for (String w : statInfoHoverText.split(" ", -1)) {
                String test = cur.isEmpty() ? w : cur + " " + w;
                if (this.field_22793.method_1727(test) > wrapW && !cur.isEmpty()) {
                    infoLines.add(cur.toString());
                    cur = new StringBuilder(w);
                } else {
                    cur = new StringBuilder(test);
                }
            }
            if (!cur.isEmpty()) infoLines.add(cur.toString());

            // The box height is fixed: 206 units of panel minus the 164-unit column bottom, the 15
            // units of label and spacing and a 4-unit margin leave 23 units. Lines past 23 / lineH
            // are dropped, but at least one line is always drawn.
            int lineH = this.field_22793.field_2000 + 2;
            int textTop = infoY + 11; // clear the label sprite
            int availH = (contentY + PANEL_H) - textTop - 4;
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
        // The width follows the texture's aspect ratio. A 30x6 texture drawn 4 tall becomes
        // (int)(30 * 4 / 6) = 20 wide and is centred at colX + (colW - 20) / 2; a sprite wider
        // than its column gets a negative offset and extends past both sides.
        int sprW = (int)(texW * ((float)headerH / texH));
        int sprX = colX + (colW - sprW) / 2;
        ctx.method_25293(tex, sprX, headerY, sprW, headerH, 0, 0, texW, texH, texW, texH);
    }

    /** Darken an ARGB color by a factor (0=black, 1=original). */
    private static int darkenColor(int argb, float factor) {
        // Each channel is scaled and cut to an integer, and alpha is always set to FF. For
        // example, 0xFF8040 at 0.4 gives 0x66, 0x33 and 0x19, so 0xFF663319.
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



    // ── Render ────────────────────────────────────────────────────────────────
    private void renderStatsColumn(class_332 ctx, int x, int y, int colW, int colBottom,
                                   CharStats stats, int availPts, int mouseX, int mouseY) {

        // Maps display rows to stat indices. The rows read Offense, Defense, Magic, Vitality, IQ,
        // Luck but use indices 0, 1, 2, 4, 3, 5, so Vitality is index 4 and IQ index 3. Names,
        // icons and descriptions are indexed by row; isMaxed, valueFor and the plus buttons use
        // the stat index, which matches sendStatSpend's switch.
        int[]    statOrder = { 0, 1, 2, 4, 3, 5 };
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

        // Rows are 13 units apart, and a row that would cross colBottom stops the loop, so a short
        // column hides the last stats instead of overlapping the info box.
        final int rowH = 13;
        for (int si = 0; si < statOrder.length; si++) {
            int idx = statOrder[si];
            int ry  = y + si * rowH;
            if (ry + rowH > colBottom) break;

            boolean maxedStat = stats.isMaxed(idx);
            // The hover area ends 6 units short of the column, leaving the divider gap outside it.
            boolean hov      = mouseX >= x && mouseX < x + colW - 6 && mouseY >= ry && mouseY < ry + rowH - 2;
            if (hov) { ctx.method_25294(x, ry, x + colW - 6, ry + rowH - 2, 0x22FFFFFF); statInfoHoverText = statDescs[si]; }

            // Only Luck stops taking points once maxed
            boolean plusVisible = availPts > 0 && !(idx == 5 && maxedStat);
            int iconAreaX = x + 2;
            int iconAreaW = 14;
            // The plus sign replaces the stat icon in the same 14-unit area. Its rectangle stores
            // the stat index, not the row, in slot 4 for the click handler. Only Luck, index 5,
            // stops taking points once maxed, the same rule sendStatSpend applies.
            if (plusVisible) {
                boolean plusHov = mouseX >= iconAreaX && mouseX < iconAreaX + iconAreaW
                               && mouseY >= ry && mouseY < ry + rowH - 2;
                ctx.method_27534(this.field_22793,
                    class_2561.method_43470("+").method_27692(class_124.field_1060),
                    iconAreaX + iconAreaW / 2, ry + (rowH - 9) / 2,
                    plusHov ? 0xFF88FF88 : 0xFF44CC44);
                plusBtns.add(new int[]{iconAreaX, ry, iconAreaW, rowH - 2, idx});
            } else {
                // Show icon at its native aspect ratio, height capped
                final int[][] STAT_NATIVE = {{9,10},{9,10},{9,10},{9,10},{9,9},{9,10}};
                // Icon height is fixed at 11 units and the width follows each icon's native size:
                // a 9x10 icon becomes (int)(9 * 1.1) = 9 wide and the 9x9 IQ icon 11 wide.
                int natW = STAT_NATIVE[si][0], natH = STAT_NATIVE[si][1];
                int iH = 11, iW = (int)(natW * ((float)iH / natH));
                RenderSystem.enableBlend();
                RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                ctx.method_25293(statIcons[si], x + 2, ry + (rowH - iH) / 2, iW, iH, 0f, 0f, natW, natH, natW, natH);
            }

            ctx.method_27535(this.field_22793,
                class_2561.method_43470(statNames[si]).method_27692(class_124.field_1068),
                x + 16, ry + (rowH - 9) / 2, -1);

            // The value is right-aligned 8 units from the column edge and turns green when the
            // stat is maxed.
            int statValue = stats.valueFor(idx);
            String valStr = String.valueOf(statValue);
            int valueX = x + colW - 8;
            ctx.method_27535(this.field_22793,
                class_2561.method_43470(valStr).method_27692(maxedStat ? class_124.field_1060 : class_124.field_1054),
                valueX - this.field_22793.method_1727(valStr), ry + (rowH - 9) / 2, 0xFFFFDD44);
        }

        int rowsBelowStats = statOrder.length * rowH;
        // The Reset row goes 4 units under all six rows, counted even when some rows were skipped.
        // If it would cross colBottom it is not drawn, and resetBtnRegion stays null for this
        // frame.
        int resetY = y + rowsBelowStats + 4;
        if (resetY + 10 <= colBottom) {
            boolean rstHov = mouseX >= x && mouseX < x + colW - 6
                          && mouseY >= resetY && mouseY < resetY + 10;
            ctx.method_27535(this.field_22793,
                class_2561.method_43470("Reset (1 Netherite)").method_27692(rstHov ? class_124.field_1065 : class_124.field_1063),
                x, resetY, rstHov ? 0xFFFFDD88 : 0xFF666655);
            resetBtnRegion = new int[]{x, resetY, colW - 6, 10};
        }
    }

    /**
     * Takes the selected member's unlocked skill ids, drops stat nodes and (for the player and
     * custom recruits) skills marked unequipped, sorts the ids and shows at most five rows between
     * two arrows. The arrows store statSkillUpRegion and statSkillDownRegion for the click
     * handler.
     */
    private void renderSkillsColumn(class_332 ctx, int x, int y, int colW, int colBottom,
                                    int tpColW, int tpGap, int mouseX, int mouseY) {
        // Gather unlocked, equipped skills for the selected character
        java.util.Set<String> unlocked;
        java.util.Set<String> unequipped;
        boolean applyEquipFilter;

        // Only the player and custom recruits have an unequipped set. Built-in recruits get an
        // empty one and no filter, so every non-stat skill they have unlocked is listed.
        if (statTarget == 0) {
            unlocked    = TurnBattleClientMod.clientUnlockedSkills;
            unequipped  = TurnBattleClientMod.clientUnequippedSkills;
            applyEquipFilter = true;
        } else if (statTarget < 20000) {
            // Recruit
            int recruitIdx = 0; int c2 = 0;
            for (Recruit r : Recruit.values()) {
                int ri = r.ordinal();
                if (ri < TurnBattleClientMod.clientRecruitUnlocked.length && TurnBattleClientMod.clientRecruitUnlocked[ri]) { c2++; if (c2 == statTarget) { recruitIdx = ri; break; } }
            }
            java.util.Set<String>[] rSkills = TurnBattleClientMod.clientRecruitSkills;
            // A missing array, index or entry yields an empty set, and the column then shows its
            // "No skills equipped" line.
            unlocked   = (rSkills != null && recruitIdx < rSkills.length && rSkills[recruitIdx] != null)
                       ? rSkills[recruitIdx] : java.util.Collections.emptySet();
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
            if (!SkillTreeDefs.isStatNode(sid) && !(applyEquipFilter && unequipped.contains(sid)))
                equippedSkills.add(sid);
        }
        // Sorted by id, not by display name, so the order can differ from what the names suggest.
        equippedSkills.sort(String::compareTo);

        final int rowH = 15;
        // Between one and five rows, whatever room there is. The scroll index is clamped here
        // because the down-arrow click only increments it and the list can shrink when the target
        // changes. With eight skills and five rows, maxScroll is 3.
        int maxRows = Math.min(5, Math.max(1, (colBottom - y - 12) / rowH));
        int maxScroll = Math.max(0, equippedSkills.size() - maxRows);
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
        // The region is null when there is nothing above, so clicks on a greyed arrow do nothing.
        statSkillUpRegion = upActive ? new int[]{arrowCX - 5, arrowUpY, 10, 6} : null;

        int listStartY = y + 8;
        for (int row = 0; row < maxRows; row++) {
            int skillIdx = statSkillScrollIdx + row;
            if (skillIdx >= equippedSkills.size()) break;
            String sid  = equippedSkills.get(skillIdx);
            // A skill no tree knows still gets a row: its id stands in for the name and the TP
            // column shows 0%.
            BattleSkill sk = resolveSkillByName(sid);
            int ry      = listStartY + row * rowH;

            boolean hov = mouseX >= x && mouseX < x + colW - 6 && mouseY >= ry && mouseY < ry + rowH - 1;
            if (hov) {
                ctx.method_25294(x, ry, x + colW - 6, ry + rowH - 1, 0x22FFFFFF);
                // Hovered skills show getLiveDescription in the info box, or the raw id when the
                // skill cannot be resolved.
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
        // The down arrow sits below the full maxRows block even when fewer rows are shown, so it
        // stays in the same place as the list scrolls.
        int arrowDownY = listStartY + maxRows * rowH + 2;
        ctx.method_25293(downActive ? TEX_DOWN_HL : TEX_DOWN_NOHL,
            arrowCX - 5, arrowDownY, 10, 6, 0f, 0f, 10, 6, 10, 6);
        statSkillDownRegion = downActive ? new int[]{arrowCX - 5, arrowDownY, 10, 6} : null;
    }

    // Arrow click regions — populated each frame
    private int[] statSkillUpRegion   = null;
    private int[] statSkillDownRegion = null;

    /**
     * Gathers the selected member's four equipment stacks (weapon, accessory and two armor pieces)
     * and draws each as a type icon next to a slot frame. A slot that would cross colBottom ends
     * the loop, and hovering a slot puts the item name, or a "No … equipped" line, into the info
     * box.
     */
    private void renderEquipColumn(class_332 ctx, int x, int y, int colW, int colBottom,
                                   int mouseX, int mouseY) {
        class_1799[] slots;

        // The player's stacks come from this screen's fields, built-in recruits are found by the
        // same unlocked-count walk as statTarget, and custom recruits index the custom arrays
        // directly.
        if (statTarget == 0) {
            slots = new class_1799[]{
                equippedWeapon, equippedAccessory, equippedArmor[0], equippedArmor[1]
            };
        } else if (statTarget < 20000) {
            int recruitIdx = 0; int cnt = 0;
            for (Recruit r : Recruit.values()) {
                int ri2 = r.ordinal();
                if (ri2 < TurnBattleClientMod.clientRecruitUnlocked.length && TurnBattleClientMod.clientRecruitUnlocked[ri2]) { cnt++; if (cnt == statTarget) { recruitIdx = ri2; break; } }
            }
            class_1799[] rW = TurnBattleClientMod.clientRecruitWeapons;
            class_1799[] rA = TurnBattleClientMod.clientRecruitAccessories;
            class_1799[][] rArm = TurnBattleClientMod.clientRecruitArmor;
            // A missing array or index falls back to class_1799.field_8037 for that slot; each
            // armor entry is read at positions 0 and 1.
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

        // slotSz 22, the 14-unit icon column and the 3-unit gap make a 39-unit group, which is
        // centred in the 92-unit column at an offset of 26.
        int slotSz   = 22;
        int cardGap  = 1;
        int iconGap  = 3;   // gap between icon and slot
        int typeW    = 14;  // fixed width reserved for icon column
        int groupW   = typeW + iconGap + slotSz;

        for (int i = 0; i < 4; i++) {
            int cy = y + i * (slotSz + cardGap);
            // Slots are 23 units apart, and one that would cross colBottom stops the loop.
            if (cy + slotSz > colBottom) break;

            int groupX = x + (colW - groupW) / 2;
            int cx     = groupX + typeW + iconGap;

            class_1799 s = slots[i];
            // A null stack counts as empty as well, so a sparse array from the server cannot throw
            // here.
            boolean hasItem = s != null && !s.method_7960();

            boolean hov = mouseX >= groupX && mouseX < cx + slotSz
                        && mouseY >= cy && mouseY < cy + slotSz;
            if (hov) statInfoHoverText = hasItem ? s.method_7964().getString() : "No " + typeLabels[i] + " equipped";

            // Draw type icon — scale to fit typeW×slotSz while preserving native aspect ratio
            int natW = EQ_NATIVE[i][0], natH = EQ_NATIVE[i][1];
            int maxH = 14;
            // Icons are 14 units tall and their width follows the native size: 13x16 becomes
            // (int)(13 * 14 / 16) = 11 wide, 13x13 becomes 14, and each is centred in the icon
            // column.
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
                // (22 - 16) / 2 = 3 units of padding centres the 16-unit item picture in the slot.
                int itemPad = (slotSz - 16) / 2;
                ctx.method_51427(s, cx + itemPad, cy + itemPad);
            }
        }
    }

    // ── Soul sub-tab (Simplified Souls toggle + SOUL display) ─────────────────
    private boolean hoverSimpleSoulsToggle = false;

    /**
     * Draws two on/off switches (Simplified Souls and Hide Enemy HP Bars) that read
     * TurnBattleClientMod flags, then the player's SOUL with its wrapped description. Monster-race
     * players also get a row of absorbed soul icons. Only the first switch's hover state is kept
     * in a field.
     */
    private void renderSoulSubTab(class_332 ctx, int px, int contentY, int mouseX, int mouseY) {
        int cx = px + PANEL_W / 2;
        int y  = contentY + 20;

        // — Simplified Souls toggle —
        boolean simon = TurnBattleClientMod.simplifiedSouls;
        int togH = 12, togW = 60;
        int togX = px + (PANEL_W - togW) / 2;
        // The switch sits one text line plus 4 units under its label; the second switch below
        // repeats this pattern.
        int togY = contentY + 4 + this.field_22793.field_2000 + 4;
        ctx.method_27534(this.field_22793,
            class_2561.method_43470("Simplified Souls").method_27692(class_124.field_1080),
            px + PANEL_W / 2, contentY + 4, 0xFFAAAAAA);
        // Toggle background
        ctx.method_25294(togX, togY + togH/2 - 2, togX + togW, togY + togH/2 + 2,
            simon ? 0xFF226622 : 0xFF442222);
        // Toggle knob
        int knobX = simon ? togX + togW - togH : togX;
        // The knob sits at the right end when the setting is on and at the left when off, and
        // hovering lightens whichever colour applies.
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

        // 12 units of space separate the switches from the SOUL block.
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

            // Wrapped at a fixed 250 units rather than the panel width; each line then advances 12
            // units.
            List<String> lines = wrapText(currentSoul.getDescription(), 250);
            int ly = y + 15;
            for (String line : lines) {
                ctx.method_27534(this.field_22793,
                    class_2561.method_43470(line).method_27692(class_124.field_1080),
                    cx, ly, 0xFFAAAAAA);
                ly += 12;
            }

            // Only monster-race players see the absorbed-soul count and icons.
            if (TurnBattleClientMod.clientPlayerRace == CharacterRace.MONSTER) {
                List<String> absorbed = TurnBattleClientMod.clientAbsorbedSouls;
                int ay = ly + 14;
                ctx.method_27534(this.field_22793,
                    class_2561.method_43470("Absorbed Souls: " + absorbed.size() + " / 7")
                        .method_27692(class_124.field_1075),
                    cx, ay, 0xFF44DDFF);
                ay += 14;
                int soulSz = 14, soulGap = 4;
                // The row is centred on cx. For three souls, totalW = 3 * 18 - 4 = 50 and the row
                // starts 25 units left of centre.
                int totalW = absorbed.size() * (soulSz + soulGap) - (absorbed.isEmpty() ? 0 : soulGap);
                int sx = cx - totalW / 2;
                for (int i = 0; i < absorbed.size(); i++) {
                    // Unknown soul names are skipped
                    try {
                        // valueOf throws for a name that is not a SoulType constant. The catch
                        // skips that icon, but its position stays empty because x is computed from
                        // i.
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
    /**
     * First visible row of the invite list. renderPlayerPartyTab clamps it each frame, and
     * method_25401 moves it.
     */
    private int partyInviteScroll  = 0;

    // ── Equipment card layout constants ───────────────────────────────────────
    private static final int EQ_CARD_H   = 48;   // height of each equipment card
    /**
     * Card constants of the equipment layout; the renderers below spell out their sizes directly.
     */
    private static final int EQ_CARD_PAD = 4;    // padding inside card
    private static final int EQ_BTN_W    = 46;   // Equip button width
    private static final int EQ_BTN_H    = 12;   // Equip button height

    // ── Accessory card layout constants ───────────────────────────────────────
    private static final int ACC_CARD_H = 56;
    private static final int ACC_BTN_W  = 46;
    private static final int ACC_BTN_H  = 12;



    /**
     * Draws three sub-tab buttons centred over the panel and hands the area below them to the page
     * chosen by partySubTab. method_25402 repeats the widths {60, 68, 60}, the 4-unit gap and the
     * 14-unit height, so the two must change together.
     */
    private void renderCombinedPartyTab(class_332 ctx,
            int panelX, int contentY, int mouseX, int mouseY) {
        // Sub-tab bar: Recruits | V.Creator | Players
        String[] subs = {"Recruits", "V.Creator", "Players"};
        int[]    subWs = {60, 68, 60};
        int subH   = 14;
        int subGap = 4;
        int totalW = 0;
        for (int w : subWs) totalW += w + subGap;
        totalW -= subGap;
        // The total is 60 + 68 + 60 plus two 4-unit gaps = 196, so the row starts (346 - 196) / 2
        // = 75 units into the panel.
        int subStartX = panelX + (PANEL_W - totalW) / 2;
        int subY = contentY + 4;

        int sx = subStartX;
        for (int i = 0; i < subs.length; i++) {
            boolean active = partySubTab == i;
            boolean hov    = mouseX >= sx && mouseX < sx + subWs[i]
                          && mouseY >= subY && mouseY < subY + subH;
            // Only the middle tab (V.Creator) uses the blue accent; the other two share the gold
            // one.
            int accentBg   = i == 1 ? 0xFF0A1A2A : 0xFF1A1A00;
            int accentBord = i == 1 ? 0xFF44AAFF : 0xFFFFDD44;
            int accentHov  = i == 1 ? 0xFF334466 : 0xFF8888AA;
            ctx.method_25294(sx - 1, subY - 1, sx + subWs[i] + 1, subY + subH + 1,
                active ? accentBord : hov ? accentHov : 0xFF333355);
            ctx.method_25294(sx, subY, sx + subWs[i], subY + subH,
                active ? accentBg : hov ? 0xFF0F0F22 : 0xFF080818);
            ctx.method_27534(this.field_22793,
                class_2561.method_43470(subs[i]).method_27692(active ? (i==1 ? class_124.field_1075 : class_124.field_1054) : class_124.field_1068),
                sx + subWs[i] / 2, subY + (subH - 9) / 2, 0xFFFFFFFF);
            sx += subWs[i] + subGap;
        }

        // Each page starts 6 units under the sub-tab row, and the click handler uses the same
        // offset.
        int subContentY = subY + subH + 6;

        // Dispatch to sub-tab content
        if (partySubTab == 0) {
            renderRecruitsTab(ctx, panelX, subContentY, mouseX, mouseY);
        } else if (partySubTab == 1) {
            renderVesselCreatorTab(ctx, panelX, subContentY, mouseX, mouseY);
        } else {
            renderPlayerPartyTab(ctx, panelX, subContentY, mouseX, mouseY);
        }
    }

    /**
     * Empty body; renderPlayerPartyTab reads TurnBattleClientMod.onlinePlayers directly instead of
     * data passed here.
     */
    public void onOnlinePlayers(java.util.List<String> names, java.util.List<java.util.UUID> uuids) { }

    /**
     * Draws the public-invite switch, the party's members, a Leave button, a Refresh button and a
     * scrollable list of online players not already in the party. method_25402 recomputes each of
     * these positions, so any height change here must be repeated there.
     */
    private void renderPlayerPartyTab(class_332 ctx,
            int panelX, int contentY, int mouseX, int mouseY) {
        int x = panelX + 8, y = contentY;
        Objects.requireNonNull(this.field_22793);
        // Line height is 13 units, 9 + 4; the click handler steps with the font height + 4 and
        // relies on the two being equal.
        int lineH = 9 + 4;

        // Public invites toggle at top of party tab
        boolean pub = TurnBattleClientMod.publicInvites;
        int toggleW = 130, toggleH = 14;
        int toggleX = panelX + (PANEL_W - toggleW) / 2;
        ctx.method_25294(toggleX - 1, y - 1, toggleX + toggleW + 1, y + toggleH + 1,
            pub ? 0xFF44BB44 : 0xFF883333);
        ctx.method_25294(toggleX, y, toggleX + toggleW, y + toggleH,
            pub ? 0xFF113311 : 0xFF220000);
        ctx.method_27534(this.field_22793,
            class_2561.method_43470("Public Invites: " + (pub ? "ON" : "OFF"))
                .method_27692(pub ? class_124.field_1060 : class_124.field_1061),
            toggleX + toggleW / 2, y + (toggleH - 9) / 2, 0xFFFFFFFF);
        y += toggleH + 8;

        // My party members
        List<TurnBattleClientMod.PartyMemberInfo> members = TurnBattleClientMod.clientPartyPlayers;
        ctx.method_27535(this.field_22793, class_2561.method_43470("Your Party").method_27692(class_124.field_1075), x, y, 0xFFFFFF);
        y += lineH;
        if (members.isEmpty()) {
            ctx.method_27535(this.field_22793, class_2561.method_43470("  Solo").method_27692(class_124.field_1063), x, y, 0xFFFFFF);
            y += lineH;
        } else {
            for (TurnBattleClientMod.PartyMemberInfo m : members) {
                // Each member is drawn in their soul colour with full alpha added, grey without a
                // soul, and the vessel name is preferred over the account name when it is set.
                int rgb = m.soul() != null ? m.soul().getColor() : 0xAAAAAA;
                ctx.method_27535(this.field_22793,
                    class_2561.method_43470("  ✦ " + (m.vesselName().isEmpty() ? m.name() : m.vesselName())),
                    x, y, 0xFF000000 | rgb);
                y += lineH;
            }
        }

        // Leave button
        boolean hovLeave = mouseX >= x && mouseX < x + 100 && mouseY >= y && mouseY < y + 12;
        // The button is always drawn; it is only coloured grey instead of red while the player has
        // no party.
        ctx.method_25294(x, y, x + 100, y + 12, members.isEmpty() ? (hovLeave?0xFF444444:0xFF2A2A2A) : (hovLeave?0xFF663333:0xFF442222));
        ctx.method_27535(this.field_22793,
            class_2561.method_43470("  Leave Party").method_27692(members.isEmpty() ? class_124.field_1063 : class_124.field_1061),
            x + 2, y + 2, 0xFFFFFF);
        y += 16;

        // ── Invite Player list ────────────────────────────────────────────
        y += 4;
        ctx.method_27535(this.field_22793, class_2561.method_43470("Invite Player").method_27692(class_124.field_1075), x, y, 0xFFFFFF);
        // Refresh button
        int refBtnW = 52, refBtnH = 10;
        // The Refresh button is right-aligned 14 units from the panel edge on the header line. A
        // click on it sends ROGUE_INFO_REQUEST.
        int refBtnX = panelX + PANEL_W - 14 - refBtnW, refBtnY = y;
        boolean refHov = mouseX >= refBtnX && mouseX < refBtnX + refBtnW
                      && mouseY >= refBtnY && mouseY < refBtnY + refBtnH;
        ctx.method_25294(refBtnX, refBtnY, refBtnX + refBtnW, refBtnY + refBtnH, refHov ? 0xFF334466 : 0xFF1A1A33);
        ctx.method_25294(refBtnX, refBtnY + refBtnH - 2, refBtnX + refBtnW, refBtnY + refBtnH,
            refHov ? 0xFF8888FF : 0xFF334488);
        ctx.method_27534(this.field_22793,
            class_2561.method_43470("⟳ Refresh").method_27692(refHov ? class_124.field_1068 : class_124.field_1080),
            refBtnX + refBtnW / 2, refBtnY + 1, refHov ? 0xFFFFFFFF : 0xFF8888AA);
        y += lineH;

        // List other online players that are not already in the party
        List<TurnBattleClientMod.OnlinePlayerEntry> online = TurnBattleClientMod.onlinePlayers;
        // Players already in the party are removed from the list by UUID, so nobody can be invited
        // twice from here.
        Set<UUID> inParty = new HashSet<>();
        for (TurnBattleClientMod.PartyMemberInfo m : members) inParty.add(m.uuid());
        List<TurnBattleClientMod.OnlinePlayerEntry> filtered = new ArrayList<>();
        for (TurnBattleClientMod.OnlinePlayerEntry op : online) {
            if (!inParty.contains(op.uuid())) filtered.add(op);
        }
        // The list fills the space from its header down to 10 units above the panel bottom, and at
        // least one row is always counted visible.
        int listAreaY = y, listAreaH = (contentY + PANEL_H - 10) - listAreaY;
        int rowH = 13, visibleRows = Math.max(1, listAreaH / rowH);
        int maxScroll = Math.max(0, filtered.size() - visibleRows);
        // Clamped on every frame, so an offset left over from a longer list, or from the scroll
        // handler, cannot point past the end.
        partyInviteScroll = Math.max(0, Math.min(partyInviteScroll, maxScroll));

        if (filtered.isEmpty()) {
            ctx.method_27535(this.field_22793, class_2561.method_43470("  (No other players online)").method_27692(class_124.field_1063), x, y, 0xFFFFFF);
        } else {
            for (int i = partyInviteScroll; i < filtered.size() && i < partyInviteScroll + visibleRows; i++) {
                TurnBattleClientMod.OnlinePlayerEntry op = filtered.get(i);
                int ry = listAreaY + (i - partyInviteScroll) * rowH;
                boolean hov = mouseX >= x && mouseX < panelX + PANEL_W - 12
                           && mouseY >= ry - 1 && mouseY < ry + rowH - 2;
                if (hov) ctx.method_25294(x, ry - 1, panelX + PANEL_W - 12, ry + rowH - 2, 0x44FFFFFF);
                ctx.method_27535(this.field_22793,
                    class_2561.method_43470((hov ? "▶ " : "  ") + op.name()).method_27692(class_124.field_1068),
                    x + 2, ry, 0xFFFFFF);
                if (hov) {
                    ctx.method_27535(this.field_22793,
                        class_2561.method_43470(" [Invite]").method_27692(class_124.field_1054),
                        x + 2 + this.field_22793.method_1727("  " + op.name()), ry, 0xFFFFFF);
                }
            }
            if (filtered.size() > visibleRows) {
                int sbX = panelX + PANEL_W - 10, sbH = listAreaH;
                // The thumb height is proportional to the visible share, at least 14 units. With
                // 20 players and 8 rows visible it is sbH * 8 / 20 tall, and it moves from the top
                // to the bottom as the scroll goes from 0 to maxScroll.
                int thumbH = Math.max(14, sbH * visibleRows / filtered.size());
                int thumbY = listAreaY + (sbH - thumbH) * partyInviteScroll / Math.max(1, maxScroll);
                ctx.method_25294(sbX, listAreaY, sbX + 4, listAreaY + sbH, 0xFF222222);
                ctx.method_25294(sbX, thumbY, sbX + 4, thumbY + thumbH, 0xFF888888);
            }
        }
    }

    /**
     * Draws one card per PartyMember constant with level, class, an HP bar and a wrapped
     * description, highlighting partyMemberOrd and recording the hovered card in hoveredMember.
     */
    private void renderSwitchTab(class_332 ctx,
                                   int panelX, int contentY, int mouseX, int mouseY) {
        PartyMember[] members = PartyMember.values(); hoveredMember = -1;
        // Layout: spread across panel
        int totalCards = members.length;
        // Cards share the panel width: each takes PANEL_W / count minus 6, with 6-unit spacing,
        // and the whole row is centred.
        int selCardW = PANEL_W / totalCards - 6;
        int selCardH = 140;
        int selSpacing = 6;
        int totalW = totalCards * selCardW + (totalCards - 1) * selSpacing;
        int startX = panelX + (PANEL_W - totalW) / 2;
        int cardY = contentY + (PANEL_H - selCardH) / 2;

        for (int i = 0; i < members.length; i++) {
            PartyMember m = members[i];
            int cx = startX + i * (selCardW + selSpacing);
            boolean selected = (i == partyMemberOrd);
            boolean hover = mouseX >= cx && mouseX < cx + selCardW
                && mouseY >= cardY && mouseY < cardY + selCardH;
            if (hover) hoveredMember = i;

            // Card frame
            int border = selected ? 0xFFFFDD44 : hover ? 0xFF8888AA : 0xFF333355;
            ctx.method_25294(cx - 1, cardY - 1, cx + selCardW + 1, cardY + selCardH + 1, border);
            ctx.method_25294(cx, cardY, cx + selCardW, cardY + selCardH,
                selected ? 0xFF1A1A00 : hover ? 0xFF0F0F22 : 0xFF080818);

            int tcx = cx + selCardW / 2; int ty = cardY + 8;
            Objects.requireNonNull(this.field_22793);
            int lh = 9 + 2;

            // Name
            class_124 nameColor = m == PartyMember.NONE ? class_124.field_1063
                : selected ? class_124.field_1054 : class_124.field_1068;
            ctx.method_27534(this.field_22793,
                class_2561.method_43470(m.displayName).method_27695(class_124.field_1067, nameColor),
                tcx, ty, 0xFFFFFFFF);
            ty += lh + 2;

            // The NONE member gets only a "Solo" line; every other card reads allPartyLevels and
            // allPartyStats at its ordinal.
            if (m != PartyMember.NONE) {
                // Level
                int mLvl = allPartyLevels[i];
                ctx.method_27534(this.field_22793,
                    class_2561.method_43470("Lv. " + mLvl).method_27692(class_124.field_1054), tcx, ty, 0xFFFFFFFF);
                ty += lh;

                // Class
                ctx.method_27534(this.field_22793,
                    class_2561.method_43470(m.playerClass.displayName).method_27692(class_124.field_1076), tcx, ty, 0xFFFFFFFF);
                ty += lh + 2;

                // HP bar
                float mMax = 20f + allPartyStats[i].vitalityHp(); float mHp = (i == partyMemberOrd ? partyHp : mMax);
                // Max HP is 20 plus vitalityHp from allPartyStats. Only the selected member uses
                // partyHp; the others are shown at full health.
                int barW = selCardW - 12; int barX = cx + 6;
                ctx.method_25294(barX, ty, barX + barW, ty + 5, 0xFF333333);
                float frac = mMax > 0 ? Math.min(1f, mHp / mMax) : 0f;
                // Same three colour bands as the info strip, with the fraction capped at 1.
                int fc = frac > 0.5f ? 0xFF44FF44 : frac > 0.25f ? 0xFFFFFF44 : 0xFFFF4444;
                ctx.method_25294(barX, ty, barX + (int)(barW * frac), ty + 5, fc);
                ty += 8;

                // Description
                for (String line : wrapText(m.playerClass.description, selCardW - 8)) {
                    ctx.method_27534(this.field_22793,
                        class_2561.method_43470(line).method_27692(class_124.field_1080), tcx, ty, 0xFFAAAAAA);
                    ty += lh;
                }

                // Active label
                if (selected) {
                    ctx.method_27534(this.field_22793,
                        class_2561.method_43470("▶ Active ◀").method_27692(class_124.field_1065), tcx, cardY + selCardH - lh - 6, 0xFFFFDD44);
                }
            } else {
                ctx.method_27534(this.field_22793,
                    class_2561.method_43470("Solo").method_27692(class_124.field_1063), tcx, ty, 0xFF666666);
            }
        }
        // Instruction
        ctx.method_27534(this.field_22793,
            class_2561.method_43470("Click to select").method_27692(class_124.field_1063),
            panelX + PANEL_W / 2, contentY + PANEL_H - 14, 0xFF555566);
    }


    // hitboxes for skills tab  {x,y,w,h, memberIndex}
    private final List<int[]> skillMemberBtns = new ArrayList<>();
    // STORY TAB – 0=tree, 1=confirm
    private int    storyView       = 0;
    /**
     * Id of the questline shown in the detail view; the tree click and onQuestlineState set it
     * together with storyView = 1.
     */
    private String storySelectedId = "";

    // QL confirm screen hover state
    private boolean hoverQlAccept = false, hoverQlBack = false, hoverQlRetry = false;

    /**
     * 0 is the player, ordinal + 1 a built-in recruit and 1 + Recruit count + i custom recruit i.
     * Unlike statTarget it uses the ordinal, so the value keeps its meaning when other recruits
     * are unlocked.
     */
    private int equipSelectedTarget = 0;


    // ===================================================================
    //  INPUT
    // ===================================================================

    @Override
    public boolean method_25402(double mx, double my, int button) {
        // The mouse is mapped back with lastRenderScale from the last frame, inverting the render
        // transform, and every region below is tested in those layout coordinates.
        updateScaledConstants();
        if (lastRenderScale < 1.0f) {
            mx = field_22789 / 2.0 + (mx - field_22789 / 2.0) / lastRenderScale;
            my = field_22790 / 2.0 + (my - field_22790 / 2.0) / lastRenderScale;
        }
        // The literals 284, 129 and 5 equal SPRITE_W, SPRITE_H and BASE_CONTENT_X_OFF, so these
        // anchors match the ones render uses.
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
            // Inclusive edges on all four sides, exactly as the hover test in render.
            if (mx >= rbX && mx <= rbX + rbW && my >= rbY && my <= rbY + rbH) {
                if (field_22787 != null) {
                    // Requests the roguelite data before opening the screen that shows it.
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
        // Must match the length of the tabs array built in render, or the bands tested here would
        // not line up with the drawn tabs.
        int numTabs = showStoryClick ? 6 : 5;
        { int tabAreaX = spriteX + TAB_AREA_X_OFF;
            int tabAreaY = spriteY + TAB_AREA_Y_OFF;
            int tabHC    = TAB_AREA_H / numTabs;
            if (mx >= tabAreaX && mx < tabAreaX + TAB_AREA_W) {
                for (int i = 0; i < numTabs; i++) {
                    if (my >= tabAreaY + i * tabHC && my < tabAreaY + (i+1) * tabHC) {
                        // The last band is the Story tab only when it is shown. It is selected
                        // only while story mode is on, and then opens straight to the active
                        // questline's detail view if there is one.
                        if (showStoryClick && i == numTabs - 1) {
                            // Lore tab — only on vanilla worlds
                            if (TurnBattleClientMod.storyModeEnabled) {
                                activeTab = i;
                                String active = TurnBattleClientMod.clientActiveQuestlineId;
                                if (active != null && !active.isEmpty()) { storySelectedId = active; storyView = 1; }
                                else storyView = 0;
                            }
                        } else {
                            activeTab = i;
                        }
                        // A click on the disabled Story tab is still consumed and plays the select
                        // sound, without changing activeTab.
                        TurnBattleSounds.playSelect(); return true;
                    }
                }
            } }

        // ── Stats tab: member portrait clicks (skin picker) + tab clicks─────────
        if (activeTab == 0) {
            int contentY = spriteY + CONTENT_Y_OFF;
            // Portrait: left-click → skin picker
            for (var e : statMemberFaceRegions.entrySet()) {
                // Face regions lie inside tab regions, so they are tested first; otherwise a face
                // click would be taken as a tab switch.
                int[] r = e.getValue(); int idx = e.getKey();
                if (mx >= r[0] && mx < r[0]+r[2]
                        && my >= r[1] && my < r[1]+r[3]
                        && idx < statMemberLabelsCache.size()) {
                    String recruitName = statMemberLabelsCache.get(idx);
                    // The callback may run after the screen has closed, so it rechecks the client
                    // and its player. Success and error are reported through the player's
                    // method_7353 as green or red text.
                    RecruitSkinManager.pickSkinFile(recruitName, (success, error) -> {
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
                    // Rebuilds the target codes in the order render used, so the tab index maps to
                    // the same code. An index beyond the list leaves statTarget unchanged, and the
                    // skill scroll resets for the new member.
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
                    if (idx < statTargets.size()) statTarget = statTargets.get(idx);
                    statSkillScrollIdx = 0;
                    TurnBattleSounds.playSelect(); return true;
                }
            }
            // +1 buttons
            for (int[] btn : plusBtns) {
                if (mx >= btn[0] && mx < btn[0]+btn[2] && my >= btn[1] && my < btn[1]+btn[3]) {
                    // Slot 4 holds the stat index, not the row, so sendStatSpend receives the
                    // value the CharStats fields are keyed by.
                    sendStatSpend(statTarget, btn[4]);
                    TurnBattleSounds.playSelect(); return true;
                }
            }
            // Reset button
            if (resetBtnRegion != null) {
                int[] r = resetBtnRegion;
                if (mx >= r[0] && mx < r[0]+r[2] && my >= r[1] && my < r[1]+r[3]) {
                    // Sends the statTarget code; sendStatReset converts custom codes to the
                    // server's 1000 + i form.
                    sendStatReset(statTarget);
                    TurnBattleSounds.playSelect(); return true;
                }
            }
            // Skill list scroll arrows
            if (statSkillUpRegion != null) {
                int[] r = statSkillUpRegion;
                if (mx >= r[0] && mx < r[0]+r[2] && my >= r[1] && my < r[1]+r[3]) {
                    statSkillScrollIdx = Math.max(0, statSkillScrollIdx - 1);
                    TurnBattleSounds.playSelect(); return true;
                }
            }
            if (statSkillDownRegion != null) {
                int[] r = statSkillDownRegion;
                if (mx >= r[0] && mx < r[0]+r[2] && my >= r[1] && my < r[1]+r[3]) {
                    // Increments without a limit here; renderSkillsColumn clamps it on the next
                    // frame.
                    statSkillScrollIdx++;
                    TurnBattleSounds.playSelect(); return true;
                }
            }
        }

        // ── Player tab sub-tabs ───────────────────────────────────────────────
        if (activeTab == 2) {
            // Mirrors the widths, gap and height in renderCombinedPartyTab; a change there must be
            // repeated here.
            int[] subTabWidths = { 60, 68, 60 };
            int subTabH = 14;
            int subTabGap = 4;
            int totalSubW = 0;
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
                // Mirrors renderRecruitsTab: 4 units, the "Active Party" line + 4, the Slot 1 line
                // + 2 and the Slot 2 line + 8 put the first card at this y.
                int rowY = subContentY + 4 + (field_22793.field_2000 + 4) + (field_22793.field_2000+2) + (field_22793.field_2000+8);
                int cardH = 44; int cardW = PANEL_W - 16;
                int actBtnW = 46; int actBtnH = 12;
                // Active slot (1) buttons first
                for (Recruit r : Recruit.values()) {
                    int ri = r.ordinal();
                    if (ri >= TurnBattleClientMod.clientRecruitUnlocked.length
                            || !TurnBattleClientMod.clientRecruitUnlocked[ri]) continue;
                    // Both buttons sit on the card's bottom row, right-aligned: Slot 1 two widths
                    // plus 6 from the card edge, Slot 2 one width plus 2.
                    int b1x = panelX + 8 + cardW - actBtnW*2 - 6;
                    int b2x = panelX + 8 + cardW - actBtnW - 2;
                    int btnRowY = rowY + cardH - actBtnH - 3;
                    if (mx >= b1x && mx < b1x + actBtnW && my >= btnRowY && my < btnRowY + actBtnH) {
                        // Clicking the slot button of the recruit already in that slot clears it
                        // to -1. The local field changes before the packet is sent, so the next
                        // frame already shows the result.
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
                    rowY += cardH + 6;
                }
                // Custom members
                String[] cNames = TurnBattleClientMod.customRecruitNames;
                if (cNames != null) for (int ci = 0; ci < cNames.length; ci++) {
                    // Custom recruits use slot code 1000 + i, the same code renderRecruitsTab
                    // compares with and getRecruitDisplayName decodes.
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
                // Reached only for partySubTab 2, since 0 is handled above and 1 is the else
                // branch.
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
                subPY += toggleH + 8 + field_22793.field_2000 + 4;
                // subPY walks the heights renderPlayerPartyTab adds: the switch (14 + 8), the
                // "Your Party" header, then one line per member or one for "Solo". These sums must
                // stay equal to the y steps there, which spell the line height as 9 + 4.
                List<TurnBattleClientMod.PartyMemberInfo> currentParty = TurnBattleClientMod.clientPartyPlayers;
                subPY += currentParty.isEmpty() ? (field_22793.field_2000+4) : currentParty.size() * (field_22793.field_2000+4);
                // Leave party button
                int listLeft = panelX + 8;
                if (mx >= listLeft && mx < listLeft + 100 && my >= subPY && my < subPY + 12) {
                    Net121.sendToServer(TurnBattleMod.PARTY_LEAVE, PacketByteBufs.empty());
                    TurnBattleSounds.playSelect(); return true;
                }
                // Rogue World info button
                subPY += 12 + 8 + field_22793.field_2000 + 4;
                int refBW = 52; int refBH = 10;
                int refBX = panelX + PANEL_W - 14 - refBW;
                // Moves past the Leave button and its spacing to the "Invite Player" line; refBY
                // steps back one line from there to the Refresh button, whose click sends
                // ROGUE_INFO_REQUEST.
                int refBY = subPY - field_22793.field_2000 - 4;
                if (mx >= refBX && mx < refBX + refBW && my >= refBY && my < refBY + refBH) {
                    Net121.sendToServer(TurnBattleMod.ROGUE_INFO_REQUEST, PacketByteBufs.empty());
                    TurnBattleSounds.playSelect(); return true;
                }
                // Invite list clicks
                Set<UUID> alreadyIn = new HashSet<>();
                // Filters the online list exactly as the render does, so row i here is the same
                // player as row i drawn.
                for (TurnBattleClientMod.PartyMemberInfo m : currentParty) alreadyIn.add(m.uuid());
                List<TurnBattleClientMod.OnlinePlayerEntry> invitable = new ArrayList<>();
                for (TurnBattleClientMod.OnlinePlayerEntry op : TurnBattleClientMod.onlinePlayers)
                    if (!alreadyIn.contains(op.uuid())) invitable.add(op);
                // Rows are 13 units apart from the top of the list, starting at the scroll offset,
                // and the loop stops once a row would start below the panel's list area.
                for (int i = partyInviteScroll; i < invitable.size(); i++) {
                    int ry = subPY + (i - partyInviteScroll) * 13;
                    if (ry > spriteY + CONTENT_Y_OFF + PANEL_H - 10) break;
                    if (mx >= listLeft && mx < panelX + PANEL_W - 12
                            && my >= ry - 1 && my < ry + 12) {
                        var ib = PacketByteBufs.create();
                        // The invite carries only the chosen player's UUID.
                        ib.method_10797(invitable.get(i).uuid());
                        Net121.sendToServer(TurnBattleMod.PARTY_INVITE, ib);
                        TurnBattleSounds.playSelect(); return true;
                    }
                }
            }
            // 1=Vessels: custom character creation + vessel list
            else {
                // Customize Vessel button
                int vesselBtnY = subContentY + 8 + field_22793.field_2000 + 6 + field_22793.field_2000 + 12;
                // Mirrors renderVesselCreatorTab: 8 units, the title line + 6 and the subtitle
                // line + 12 give the Create button's top.
                int vesselBtnW = 160; int vesselBtnH = 20;
                int vesselBtnX = panelX + (PANEL_W - vesselBtnW) / 2;
                if (mx >= vesselBtnX && mx < vesselBtnX + vesselBtnW
                        && my >= vesselBtnY && my < vesselBtnY + vesselBtnH) {
                    // Opens VesselCreatorScreen and passes this screen to its constructor.
                    if (field_22787 != null) field_22787.method_1507(new VesselCreatorScreen(this));
                    TurnBattleSounds.playSelect(); return true;
                }
                // Skips the button, the extra 28-unit block that render adds when custom vessels
                // exist, and the "Custom Vessels:" line, reaching the first row; each row is 18
                // units high.
                vesselBtnY += vesselBtnH + 8 + vesselBtnH + 8 + field_22793.field_2000 + 4;
                // Delete buttons for custom vessels
                String[] vesselNames = TurnBattleClientMod.customRecruitNames;
                boolean hasCustomVessels = vesselNames != null && vesselNames.length > 0;
                if (hasCustomVessels) {
                    for (int ci = 0; ci < vesselNames.length; ci++) {
                        // Delete button
                        int xBtnX = vesselBtnX + vesselBtnW - 16;
                        if (mx >= xBtnX && mx < xBtnX + 14
                                && my >= vesselBtnY + 2 && my < vesselBtnY + 14) {
                            // Returns without its own sound because removeVessel plays it.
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
                    // Player codex data is not held on the client, so this only flags
                    // pendingCodexOpen and requests the data, leaving the screen to open when the
                    // reply arrives.
                    if (memberIdx == 0) {
                        // Player → request profile data so codex opens with real data
                        TurnBattleClientMod.pendingCodexOpen = true;
                        Net121.sendToServer(
                            TurnBattleMod.SKILL_INFO_REQUEST, PacketByteBufs.empty());
                    } else if (memberIdx >= 10000) {
                        // Custom recruit
                        int ci = memberIdx - 10000;
                        // Each custom array is read at index ci; the names array is range-checked,
                        // and the class and soul values are checked against their enums with
                        // HUMAN_MAGE and no soul as fallbacks.
                        String[]   cNames   = TurnBattleClientMod.customRecruitNames;
                        int[]      cClasses = TurnBattleClientMod.customRecruitClasses;
                        int[]      cSouls   = TurnBattleClientMod.customRecruitSouls;
                        int[]      cLevels  = TurnBattleClientMod.customRecruitLevels;
                        int[]      cSp      = TurnBattleClientMod.customRecruitSkillPoints;
                        @SuppressWarnings("unchecked")
                        Set<String>[] cSkills = TurnBattleClientMod.customRecruitSkills;
                        if (cNames != null && ci < cNames.length && field_22787 != null) {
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
                        // Skill button codes 1..K count unlocked recruits the same way statTarget
                        // does, so the same resolver turns them into an ordinal.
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
                int r = 12; int startY = spriteY + CONTENT_Y_OFF + 6 + field_22793.field_2000 + 14;
                // Rebuilds the positions renderQuestlineDiamonds uses: Ori centred, with Avery and
                // Hazel 44 units to either side on a row 28 units under Ori's lower tip. Any
                // layout change there must be repeated here.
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
                    // A node can be opened only when its prerequisites are done, the player's
                    // level is high enough and it is not already completed.
                    boolean locked    = !prereqMet || !levelOk
                        || TurnBattleClientMod.clientCompletedQuestlines.contains(ql.id());
                    if (locked) continue;
                    if (mx >= p[0]-r && mx <= p[0]+r && my >= p[1]-r && my <= p[1]+r) {
                        storySelectedId = ql.id();
                        storyView = 1;
                        TurnBattleSounds.playSelect(); return true;
                    }
                }
            } else {
                // Confirm screen buttons (uses hover state from last render)
                if (hoverQlBack) {
                    // The hover flags come from the last renderQuestlineDetail, which sets at most
                    // one of Accept or Continue; Back is tested first.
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
                    // Continue sends the retry request and then closes the whole menu, while
                    // Accept leaves it open.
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
            // Must equal the indices renderEquipTab uses: Accessories is 1 + Recruit count and
            // Armor one more.
            int accSubTab = 1 + recruits.length;
            // Compute sub-tab positions (must match render)
            int contentY = spriteY + CONTENT_Y_OFF;
            int navX = panelX + 4; int navY = contentY + 4; int rowH = 20; int navW = 64;
            int armorSubTab = accSubTab + 1;
            // Armor sub-tab button (right)
            int armorBW = 60; int tabBH = 14;
            int armorBX = panelX + PANEL_W - armorBW - 6;
            int armorBY = contentY + 4;
            // The Armor and Accessories switch buttons are tested before any page-specific region,
            // so they work from every equipment page.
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
                        // Arrow codes are checked before the unequip and equip decoding, because
                        // both are negative and would otherwise read as armor slots.
                        if (code == -9001 || code == -9002) {
                            // ◄/► navigation for armor target
                            List<Integer> targets = buildAccTargetList(); // same member list
                            int idx = targets.indexOf(armTargetSlot);
                            if (idx < 0) idx = 0;
                            // Wraps in both directions. With targets [-1, 0, 2, 1000], pressing ◄
                            // from -1 gives (0 - 1 + 4) % 4 = 3, that is custom recruit 0.
                            idx = (code == -9001)
                                ? (idx - 1 + targets.size()) % targets.size()
                                : (idx + 1) % targets.size();
                            armTargetSlot = targets.get(idx);
                            TurnBattleSounds.playSelect(); return true;
                        }
                        var abuf = PacketByteBufs.create();
                        if (code < 0) {
                            // Unequip codes are -(slot + 1), so -1 is slot 0 and -2 slot 1. The
                            // player's request sends only the slot; a recruit's also sends the
                            // target code first.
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
                            // Equip codes are invSlot * 10 + slot: 121 means inventory slot 12
                            // into armor slot 1. The player's packet sends inventory slot then
                            // armor slot, while a recruit's sends target, armor slot, then
                            // inventory slot.
                            int invSlot   = code / 10;
                            int armorIndex = code % 10;
                            if (armTargetSlot == -1) {
                                abuf.method_53002(invSlot);
                                abuf.method_53002(armorIndex);
                                Net121.sendToServer(TurnBattleMod.EQUIP_ARMOR, abuf);
                            } else {
                                abuf.method_53002(armTargetSlot);
                                abuf.method_53002(armorIndex);
                                abuf.method_53002(invSlot);
                                Net121.sendToServer(TurnBattleMod.RECRUIT_EQUIP_ARMOR, abuf);
                            }
                        }
                        TurnBattleSounds.playSelect(); return true;
                    }
                }
                // Returns false here so a click on the Armor page never reaches the weapon
                // handlers below, whose lists may still hold stale rectangles.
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
                        // Arrow codes are checked first, as on the Armor page; -1 then means
                        // unequip and any other value is an inventory slot.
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
                                Net121.sendToServer(TurnBattleMod.UNEQUIP_ACCESSORY, buf);
                            } else {
                                buf.method_53002(accTargetSlot);
                                Net121.sendToServer(TurnBattleMod.RECRUIT_UNEQUIP_ACCESSORY, buf);
                            }
                        } else if (accTargetSlot == -1) {
                            // The player's equip packet carries only the inventory slot; the
                            // recruit version prefixes the target code.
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
                // Mirrors the left navigation column in renderEquipTab: the first row at navY + 4,
                // rows 20 high with 2 units between them, and locked recruits taking no row.
                equipSelectedTarget = 0; TurnBattleSounds.playSelect(); return true;
            }
            rowY += rowH + 2;
            // Built-in recruits
            for (int ri = 0; ri < recruits.length; ri++) {
                boolean unl = ri < TurnBattleClientMod.clientRecruitUnlocked.length
                    && TurnBattleClientMod.clientRecruitUnlocked[ri];
                if (unl) {
                    if (mx >= navX+2 && mx < navX+navW-2 && my >= rowY && my < rowY+rowH) {
                        // Stored as ordinal + 1, matching the sel test in renderEquipTab.
                        equipSelectedTarget = ri + 1;
                        TurnBattleSounds.playSelect(); return true;
                    }
                    rowY += rowH + 2;
                }
            }
            // Custom recruits
            int customBase = recruits.length + 1;
            // customBase equals customBaseIdx in renderEquipTab, so custom recruit i is selected
            // by the same number it is drawn with.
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
                // Tested before the equip buttons; a card shows either a Roll or an Equip button,
                // never both.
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
                    // Decoding examples: -1 unequips the player; -102 sends ordinal 2 to
                    // RECRUIT_UNEQUIP_WEAPON; 12007 sends ordinal 2 and inventory slot 7; a custom
                    // target 1000 + i equips as 10000 + (1000 + i) * 1000 + slot. The plain player
                    // branch adds false after the slot.
                    if (slot == -1) {
                        Net121.sendToServer(TurnBattleMod.UNEQUIP_WEAPON, buf);
                    } else if (slot <= -100) {
                        // Encoded recruit unequip: -(100 + recruitOrdinal)
                        buf.method_53002(-(slot + 100));
                        Net121.sendToServer(TurnBattleMod.RECRUIT_UNEQUIP_WEAPON, buf);
                    } else if (slot >= 10000) {
                        // Encoded recruit equip: 10000 + recruitOrdinal*1000 + invSlot
                        buf.method_53002((slot - 10000) / 1000);
                        // The remainder decoding assumes inventory slots below 1000, otherwise the
                        // slot would bleed into the ordinal.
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
            // The row walk mirrors renderItemsTab: same inventory order, same filter and same
            // stopping rule. Otherwise si, the inventory index sent to the server, would name a
            // different stack than the row clicked.
            int contentY = spriteY + CONTENT_Y_OFF;
            int equipLettersH = field_22793.field_2000;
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
                    // Stops at the same bottom limit render uses, so rows that were not drawn
                    // cannot be clicked.
                    if (y > contentY + PANEL_H - fH - 4) break;
                    int rowH = fH + 6;
                    // Favorite star button
                    String id = class_7923.field_41178.method_10221(st.method_7909()).toString();
                    int btnW = 26; int btnH = fH + 4;
                    int btnY = y - 1;
                    // The star area is the leftmost 14 units of the row. It sends the item's
                    // registry id, at most 128 characters, to toggle it as a favourite.
                    if (mx >= listX && mx < listX + 14 && my >= btnY && my < btnY + btnH) {
                        var fb = PacketByteBufs.create();
                        fb.method_10788(id, 128);
                        Net121.sendToServer(TurnBattleMod.FAVORITE_TOGGLE, fb);
                        TurnBattleSounds.playSelect(); return true;
                    }
                    // Buttons are laid out right to left: P2 only when slot 2 holds a recruit,
                    // then P1 only when slot 1 does, then Eat. The x of each depends on which ones
                    // exist, exactly as in the render.
                    boolean hasSlot2 = TurnBattleClientMod.clientSecondRecruit >= 0;
                    boolean hasSlot1 = TurnBattleClientMod.clientActiveRecruit >= 0;
                    int btnBaseX = listX + listW - btnW;
                    if (hasSlot2) {
                        if (mx >= btnBaseX && mx < btnBaseX+btnW && my >= btnY && my < btnY+btnH) {
                            var fb = PacketByteBufs.create();
                            // The second number picks who receives the item: 2 for slot 2, 1 for
                            // slot 1, and 0 for Eat.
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

        // Falls through to the base handler when no region of this screen was hit.
        return super.method_25402(mx, my, button);
    }



    /**
     * Sends the removal, then drops the name from the local array so the list shrinks right away.
     * With names [A, B, C] and index 1 the result is [A, C]. An index outside the array changes
     * nothing locally.
     */
    private void removeVessel(int index) {
        net.minecraft.class_2540 buf = net.fabricmc.fabric.api.networking.v1.PacketByteBufs.create();
        buf.method_53002(index);
        com.dalraria.turnbattle.Net121.sendToServer(
                TurnBattleMod.REMOVE_VESSEL, buf);
        // Remove the name from local client list immediately
        String[] names = TurnBattleClientMod.customRecruitNames;
        if (names != null && index < names.length) {
            // Built with two copies around the removed index: the part before it, then the part
            // after it shifted down by one.
            String[] updated = new String[names.length - 1];
            System.arraycopy(names, 0, updated, 0, index);
            System.arraycopy(names, index + 1, updated, index, names.length - index - 1);
            TurnBattleClientMod.customRecruitNames = updated;
        }
        com.dalraria.turnbattle.TurnBattleSounds.playSelect();
    }

    /**
     * Checks the same limits the plus button uses (points left, Luck not maxed), applies the point
     * locally so the number and buttons update at once, then sends it. The player's payload is 0
     * then the stat index; recruits send their ordinal or 1000 + i with the stat index.
     */
    private void sendStatSpend(int targetType, int statIndex) {
        if (targetType == 0) {
            if (playerStats.unspent <= 0)
                return;
            if (statIndex == 5 && playerStats.isMaxed(5))
                return;
            playerStats.unspent--;
            // Index 3 is IQ and 4 is Vitality, the order renderStatsColumn's statOrder follows.
            switch (statIndex) {
                case 0 -> playerStats.offense++;
                case 1 -> playerStats.defense++;
                case 2 -> playerStats.magic++;
                case 3 -> playerStats.iq++;
                case 4 -> playerStats.vitality++;
                case 5 -> playerStats.luck++;
            }
            net.minecraft.class_2540 buf = net.fabricmc.fabric.api.networking.v1.PacketByteBufs.create();
            buf.method_52997(0);
            buf.method_52997(statIndex);
            com.dalraria.turnbattle.Net121.sendToServer(
                    com.dalraria.turnbattle.TurnBattleMod.STAT_SPEND, buf);
        } else if (targetType >= 20000) {
            // Custom recruit
            int ci = targetType - 20000;
            // A missing or null entry makes the click do nothing, with no packet sent.
            CharStats[] cStats = TurnBattleClientMod.customRecruitStats;
            if (cStats == null || ci >= cStats.length || cStats[ci] == null)
                return;
            CharStats rs = cStats[ci];
            if (rs.unspent <= 0)
                return;
            if (statIndex == 5 && rs.isMaxed(5))
                return;
            rs.unspent--;
            switch (statIndex) {
                case 0 -> rs.offense++;
                case 1 -> rs.defense++;
                case 2 -> rs.magic++;
                case 3 -> rs.iq++;
                case 4 -> rs.vitality++;
                case 5 -> rs.luck++;
            }
            net.minecraft.class_2540 buf = net.fabricmc.fabric.api.networking.v1.PacketByteBufs.create();
            // Custom recruits go to the server as 1000 + i, not as the 20000 + i statTarget code.
            buf.method_53002(1000 + ci);
            buf.method_53002(statIndex);
            com.dalraria.turnbattle.Net121.sendToServer(
                    com.dalraria.turnbattle.TurnBattleMod.RECRUIT_STAT_SPEND, buf);
        } else {
            // Converts the unlocked-count code into an ordinal, since the recruit packet
            // identifies recruits by ordinal.
            int recruitOrd = resolveRecruitOrdFromStatTarget(targetType);
            if (recruitOrd < 0)
                return;
            CharStats rs = TurnBattleClientMod.clientRecruitStats[recruitOrd];
            if (rs == null || rs.unspent <= 0)
                return;
            if (statIndex == 5 && rs.isMaxed(5))
                return;
            rs.unspent--;
            switch (statIndex) {
                case 0 -> rs.offense++;
                case 1 -> rs.defense++;
                case 2 -> rs.magic++;
                case 3 -> rs.iq++;
                case 4 -> rs.vitality++;
                case 5 -> rs.luck++;
            }
            net.minecraft.class_2540 buf = net.fabricmc.fabric.api.networking.v1.PacketByteBufs.create();
            buf.method_53002(recruitOrd);
            buf.method_53002(statIndex);
            com.dalraria.turnbattle.Net121.sendToServer(
                    com.dalraria.turnbattle.TurnBattleMod.RECRUIT_STAT_SPEND, buf);
        }
    }

    /**
     * Finds the recruit ordinal for the nth unlocked built-in recruit.
     * target is 1-indexed among unlocked built-in recruits (1=first unlocked,
     * etc).
     * Returns -1 if target out of range.
     */
    private int resolveRecruitOrdFromStatTarget(int target) {
        // Example: with unlock flags [false, true, false, true], target 1 gives 1 and target 2
        // gives 3, while target 0 or 3 gives -1. Ordinals past the end of the unlock array count
        // as locked.
        int seen = 0;
        for (Recruit r : Recruit.values()) {
            int ri = r.ordinal();
            if (ri >= TurnBattleClientMod.clientRecruitUnlocked.length)
                continue;
            if (!TurnBattleClientMod.clientRecruitUnlocked[ri])
                continue;
            seen++;
            if (seen == target)
                return ri;
        }
        return -1;
    }

    private void sendStatReset(int targetType) {
        // Example: 20002 is sent as 1002 and 0 as 0, while a built-in recruit's code (its unlocked
        // count, not its ordinal) is sent unchanged.
        net.minecraft.class_2540 buf = net.fabricmc.fabric.api.networking.v1.PacketByteBufs.create();
        // The server reads custom recruit i as 1000 + i, as in the recruit stat spend.
        buf.method_53002(targetType >= CUSTOM_STAT_BASE ? 1000 + targetType - CUSTOM_STAT_BASE : targetType);
        com.dalraria.turnbattle.Net121.sendToServer(
                com.dalraria.turnbattle.TurnBattleMod.STAT_RESET, buf);
    }

    /**
     * Changes partyMemberOrd locally first, so the next frame already highlights the new card,
     * then tells the server.
     */
    private void selectMember(int ordinal) {
        partyMemberOrd = ordinal;
        net.minecraft.class_2540 buf = net.fabricmc.fabric.api.networking.v1.PacketByteBufs.create();
        buf.method_53002(ordinal);
        com.dalraria.turnbattle.Net121.sendToServer(
                com.dalraria.turnbattle.TurnBattleMod.PARTY_SWITCH, buf);
    }

    /**
     * A positive amount lowers the offset, moving toward the top. Item lists move 20 units per
     * step and the invite list 1 row per step, each clamped between 0 and its maximum.
     */
    @Override
    public boolean method_25401(double mx, double my, double scrollX, double amount) {
        if (activeTab == 2 && partySubTab == 2) {
            List<TurnBattleClientMod.OnlinePlayerEntry> online = TurnBattleClientMod.onlinePlayers;
            java.util.Set<java.util.UUID> inParty = new java.util.HashSet<>();
            for (TurnBattleClientMod.PartyMemberInfo m : TurnBattleClientMod.clientPartyPlayers)
                inParty.add(m.uuid());
            // Counts invitable players with the same filter the list uses; the clamp then assumes
            // five visible rows.
            int filteredCount = (int) online.stream().filter(o -> !inParty.contains(o.uuid())).count();
            int maxScroll = Math.max(0, filteredCount - 5);
            partyInviteScroll = (int) Math.max(0, Math.min(maxScroll, partyInviteScroll - amount));
            return true;
        }
        // Equipment tab scroll
        if (activeTab == 3) {
            com.dalraria.turnbattle.Recruit[] scrollRecs = com.dalraria.turnbattle.Recruit.values();
            int armorTabIdxScroll = 2 + scrollRecs.length;
            if (equipSubTab == armorTabIdxScroll) {
                // Armor list height is estimated as PANEL_H minus fixed heights for the header,
                // selector and slots; each armor card is 44 units.
                int armorListH = PANEL_H - 26 - 96 - 30;
                int maxArmorScroll = Math.max(0, invArmorStacks.length * 44 - armorListH);
                armorScrollOffset = (int) Math.max(0, Math.min(maxArmorScroll, armorScrollOffset - amount * 20));
            }
            int accTabIdxScroll = 1 + scrollRecs.length;
            if (equipSubTab == accTabIdxScroll) {
                // Uses accListH from the last drawn frame and 56-unit cards, the accessory card
                // height.
                int maxScroll = Math.max(0, invAccStacks.length * 56 - accListH);
                accScrollOffset = (int) Math.max(0, Math.min(maxScroll, accScrollOffset - amount * 20));
            } else {
                // Reached on every equipment page except Accessories, clamping the weapon offset
                // with 56 units per stack.
                int maxScroll = Math.max(0, invEquipStacks.length * 56 - (PANEL_H - 80));
                equipScrollOffset = (int) Math.max(0, Math.min(maxScroll, equipScrollOffset - amount * 20));
            }
            return true;
        }
        return super.method_25401(mx, my, scrollX, amount);
    }
    /**
     * One description per VESSEL_NAMES entry at the same index.
     */
    private static final String[] VESSEL_DESCS = {
            "No vessel. Your presence in battle will be invisible.",
            "The cage. A human wielding a blade."
    };

    private final java.util.List<int[]> vesselBtns = new java.util.ArrayList<>();

    /**
     * Draws one card per vessel and highlights currentVessel. Unlike the other hit lists,
     * vesselBtns entries hold right and bottom edges ({x, y, x2, y2, index}) rather than width and
     * height.
     */
    private void renderVesselSubTab(class_332 ctx, int panelX, int contentY,
            int mx, int my) {
        vesselBtns.clear();
        int x = panelX + 8;
        int y = contentY + 6;
        int w = PANEL_W - 16;

        ctx.method_27535(this.field_22793,
                class_2561.method_43470("Choose a vessel to represent yourself in battle.")
                        .method_27692(class_124.field_1080),
                x, y, 0xFFCCCCCC);
        y += this.field_22793.field_2000 + 8;

        int cardH = 40;
        int gap = 6;
        // Each card is 40 units tall with 6 units between cards.
        for (int i = 0; i < VESSEL_NAMES.length; i++) {
            class_327 font = this.field_22793;
            boolean selected = currentVessel == i;
            boolean hover = mx >= x && mx < x + w && my >= y && my < y + cardH;

            int bg = selected ? 0xFF223355 : hover ? 0xFF1A2233 : 0xFF0D0D1A;
            ctx.method_25294(x, y, x + w, y + cardH, bg);
            ctx.method_25294(x, y, x + w, y + 1, selected ? 0xFF6688FF : 0xFF334466);

            ctx.method_27535(font,
                    class_2561.method_43470(VESSEL_NAMES[i])
                            .method_27692(selected ? class_124.field_1075 : class_124.field_1068),
                    x + 8, y + 6, 0xFFFFFFFF);

            ctx.method_27535(font,
                    class_2561.method_43470(VESSEL_DESCS[i])
                            .method_27692(class_124.field_1080),
                    x + 8, y + 6 + this.field_22793.field_2000 + 3, 0xFFAAAAAA);

            if (selected)
                ctx.method_27535(font,
                        class_2561.method_43470("✔").method_27692(class_124.field_1060),
                        x + w - 12, y + (cardH - this.field_22793.field_2000) / 2, 0xFF44FF44);

            vesselBtns.add(new int[] { x, y, x + w, y + cardH, i });
            y += cardH + gap;
        }
    }
    /**
     * Code bases for custom recruits: skill-list buttons use 10000 + i and statTarget uses 20000 +
     * i. sendStatReset relies on CUSTOM_STAT_BASE to tell custom codes apart.
     */
    private static final int CUSTOM_SKILL_BASE = 10000;
    private static final int CUSTOM_STAT_BASE = 20000;

    /**
     * Draws a card for the player, each unlocked built-in recruit and each custom recruit, and
     * records {x, y, w, h, code} with codes 0, 1..K in unlocked order, and 10000 + i. The click
     * handler opens the matching SkillCodexScreen from the code.
     */
    private void renderSkillMemberList(class_332 ctx, int panelX, int contentY, int mx, int my) {
        skillMemberBtns.clear();
        int y = contentY + 8;
        ctx.method_27535(this.field_22793,
                class_2561.method_43470("Select a member to view their skill tree:")
                        .method_27692(class_124.field_1080),
                panelX + 8, y, 0xFF888888);
        y += this.field_22793.field_2000 + 6;

        int cardH = 24;
        int cardW = PANEL_W - 16;

        // Player entry
        String vesselLabel = !TurnBattleClientMod.clientVesselName.isEmpty()
                ? TurnBattleClientMod.clientVesselName
                : "You";
        // Every card is 24 units tall with 4 units between, and the class name sits 120 units into
        // the card.
        boolean hov0 = mx >= panelX + 8 && mx < panelX + 8 + cardW && my >= y && my < y + cardH;
        ctx.method_25294(panelX + 7, y - 1, panelX + 8 + cardW + 1, y + cardH + 1,
                hov0 ? 0xFF555588 : 0xFF333355);
        ctx.method_25294(panelX + 8, y, panelX + 8 + cardW, y + cardH, 0xFF0A0A22);
        class_327 font = this.field_22793;
        ctx.method_27535(font,
                class_2561.method_43470(vesselLabel + "  Lv." + playerLevel)
                        .method_27692(class_124.field_1068),
                panelX + 14, y + (cardH - this.field_22793.field_2000) / 2, 0xFFFFFFFF);
        if (TurnBattleClientMod.clientPlayerClass != null) {
            ctx.method_27535(font,
                    class_2561.method_43470(TurnBattleClientMod.clientPlayerClass.displayName)
                            .method_27692(class_124.field_1080),
                    panelX + 14 + 120, y + (cardH - this.field_22793.field_2000) / 2, 0xFF888888);
        }
        skillMemberBtns.add(new int[] { panelX + 8, y, cardW, cardH, 0 });
        y += cardH + 4;

        // Recruit entries
        int memberIdx = 1;
        for (Recruit r : Recruit.values()) {
            int ri = r.ordinal();
            if (ri >= TurnBattleClientMod.clientRecruitUnlocked.length
                    || !TurnBattleClientMod.clientRecruitUnlocked[ri])
                continue;
            int rlvl = TurnBattleClientMod.clientRecruitLevels[ri];
            boolean hov = mx >= panelX + 8 && mx < panelX + 8 + cardW && my >= y && my < y + cardH;
            // The border uses the soul colour at alpha 0x66, so built-in and custom recruits are
            // tinted by their soul; the player's border does not use a soul.
            int soulCol = r.soulType != null
                    ? (0x66000000 | (r.soulType.getColor() & 0x00FFFFFF))
                    : 0x66AAAAAA;
            ctx.method_25294(panelX + 7, y - 1, panelX + 8 + cardW + 1, y + cardH + 1, soulCol);
            ctx.method_25294(panelX + 8, y, panelX + 8 + cardW, y + cardH,
                    hov ? 0xFF151522 : 0xFF0A0A1A);
            ctx.method_27535(font,
                    class_2561.method_43470(r.displayName + "  Lv." + rlvl)
                            .method_27692(class_124.field_1068),
                    panelX + 14, y + (cardH - this.field_22793.field_2000) / 2, 0xFFFFFFFF);
            ctx.method_27535(font,
                    class_2561.method_43470(r.playerClass.displayName)
                            .method_27692(class_124.field_1080),
                    panelX + 14 + 120, y + (cardH - this.field_22793.field_2000) / 2, 0xFF888888);
            // memberIdx increases only for unlocked recruits, matching the counting in
            // resolveRecruitOrdFromStatTarget.
            skillMemberBtns.add(new int[] { panelX + 8, y, cardW, cardH, memberIdx++ });
            y += cardH + 4;
        }

        // Custom recruits
        String[] cNames = TurnBattleClientMod.customRecruitNames;
        int[] cClasses = TurnBattleClientMod.customRecruitClasses;
        int[] cSouls = TurnBattleClientMod.customRecruitSouls;
        int[] cLevels = TurnBattleClientMod.customRecruitLevels;
        if (cNames != null) {
            for (int ci = 0; ci < cNames.length; ci++) {
                // The custom arrays are read at ci with no length check, so they must be as long
                // as the names array; the class and soul values fall back to HUMAN_MAGE and no
                // soul.
                PlayerClass cls = cClasses[ci] >= 0 && cClasses[ci] < PlayerClass.values().length
                        ? PlayerClass.values()[cClasses[ci]]
                        : PlayerClass.HUMAN_MAGE;
                SoulType st = cSouls[ci] >= 0 && cSouls[ci] < SoulType.values().length
                        ? SoulType.values()[cSouls[ci]]
                        : null;
                int soulCol = st != null
                        ? (0x66000000 | (st.getColor() & 0x00FFFFFF))
                        : 0x66AAAAAA;
                boolean hov = mx >= panelX + 8 && mx < panelX + 8 + cardW && my >= y && my < y + cardH;
                ctx.method_25294(panelX + 7, y - 1, panelX + 8 + cardW + 1, y + cardH + 1, soulCol);
                ctx.method_25294(panelX + 8, y, panelX + 8 + cardW, y + cardH,
                        hov ? 0xFF151522 : 0xFF0A0A1A);
                ctx.method_27535(font,
                        class_2561.method_43470(cNames[ci] + " [Custom]  Lv." + cLevels[ci])
                                .method_27692(class_124.field_1068),
                        panelX + 14, y + (cardH - this.field_22793.field_2000) / 2, 0xFFFFFFFF);
                ctx.method_27535(font,
                        class_2561.method_43470(cls.displayName)
                                .method_27692(class_124.field_1080),
                        panelX + 14 + 120, y + (cardH - this.field_22793.field_2000) / 2, 0xFF888888);
                // CUSTOM_SKILL_BASE + i is what the click handler recognises with memberIdx >=
                // 10000.
                skillMemberBtns.add(new int[] { panelX + 8, y, cardW, cardH, CUSTOM_SKILL_BASE + ci });
                y += cardH + 4;
            }
        }
    }



    /**
     * Shows the two party slots by name, then a card per unlocked built-in recruit and per custom
     * recruit with HP and two slot buttons. The click handler walks the same y positions, so
     * heights here and there must change together.
     */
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

        // Slot values are decoded by getRecruitDisplayName, so both ordinals and 1000 + i codes
        // show a name.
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

        // Set by any built-in or custom card drawn; the placeholder text at the end only appears
        // when none was.
        boolean anyUnlocked = false;
        for (Recruit r : Recruit.values()) {
            int ri = r.ordinal();
            if (ri >= TurnBattleClientMod.clientRecruitUnlocked.length) continue;
            if (!TurnBattleClientMod.clientRecruitUnlocked[ri]) continue;
            anyUnlocked = true;

            boolean isSlot1 = TurnBattleClientMod.clientActiveRecruit == ri;
            boolean isSlot2 = TurnBattleClientMod.clientSecondRecruit == ri;
            boolean hov     = mx >= panelX+8 && mx < panelX+8+cardW && my >= y && my < y+cardH;

            // Unslotted cards get a soul-coloured border at alpha 0x88; a card in either slot gets
            // the soul's full colour, or white without a soul.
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
            // The bar is drawn only when max HP is positive, which also keeps the fraction from
            // dividing by zero.
            float maxH = TurnBattleClientMod.clientRecruitMaxHp[ri];
            if (maxH > 0) {
                int barW = cardW - 4;
                float frac = hp / maxH;
                ctx.method_25294(panelX+10, y+28, panelX+10+barW, y+34, 0xFF222222);
                ctx.method_25294(panelX+10, y+28, panelX+10+(int)(barW*frac), y+34,
                    frac > 0.5f ? 0xFF44CC44 : frac > 0.25f ? 0xFFCCAA00 : 0xFFCC2222);
            }

            // Same button placement as method_25402's partySubTab 0 branch: Slot 1 is two widths
            // plus 6 from the card's right edge, Slot 2 one width plus 2, both on the card's
            // bottom row.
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
        if (customNames != null) {
            for (int ci = 0; ci < customNames.length; ci++) {
                // Custom cards compare the slots with 1000 + i, the code the click handler stores.
                int slotCode     = 1000 + ci;
                boolean isSlot1  = TurnBattleClientMod.clientActiveRecruit == slotCode;
                boolean isSlot2  = TurnBattleClientMod.clientSecondRecruit == slotCode;
                boolean hov      = mx >= panelX + 8 && mx < panelX + 8 + cardW && my >= y && my < y + cardH;

                // The custom arrays are indexed by ci without a length check, so the soul, class,
                // level and HP arrays must be as long as the names array.
                SoulType st = (customSouls[ci] >= 0 && customSouls[ci] < SoulType.values().length)
                    ? SoulType.values()[customSouls[ci]] : null;
                int soulCol = st != null ? (st.getColor() & 0x00FFFFFF) | 0x88000000 : 0x88AAAAAA;
                ctx.method_25294(panelX + 7, y - 1, panelX + 8 + cardW + 1, y + cardH + 1,
                    (!isSlot1 && !isSlot2) ? soulCol : (st != null ? st.getColor() : 0xFFFFFFFF));
                ctx.method_25294(panelX + 8, y, panelX + 8 + cardW, y + cardH,
                    hov ? 0xFF151528 : 0xFF080818);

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

        if (!anyUnlocked) {
            ctx.method_27534(field_22793,
                class_2561.method_43470("No recruits yet. Complete questlines or create a Vessel.")
                    .method_27692(class_124.field_1063),
                panelX + PANEL_W / 2, contentY + PANEL_H / 2 - 4, 0xFF444455);
        }
    }

    /**
     * Decodes a party slot code: 1000 and above is custom recruit code - 1000, 0..n is a Recruit
     * ordinal, and anything else (including -1) gives "Empty". A custom index outside the names
     * array shows just "Custom".
     */
    private String getRecruitDisplayName(int slotCode) {
        // Slot codes from 1000 up refer to custom recruits
        if (slotCode >= 1000) {
            int ci = slotCode - 1000;
            String[] names = TurnBattleClientMod.customRecruitNames;
            return (names != null && ci < names.length) ? names[ci] + " [Custom]" : "Custom";
        }
        if (slotCode >= 0 && slotCode < Recruit.values().length)
            return Recruit.values()[slotCode].displayName;
        return "Empty";
    }

    // ── Vessel Creator Tab ────────────────────────────────────────────────────
    private void renderVesselCreatorTab(class_332 ctx, int panelX, int contentY, int mx, int my) {
        // Draws a title, a subtitle, the "+ Create New Vessel" button, and for each custom recruit
        // an 18-unit row with its class and a ✕ button. The click handler rebuilds these positions
        // from the same constants.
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
        // The 160x20 button is centred in the panel; its top is the y the click handler computes
        // as vesselBtnY.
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
            // When custom recruits exist, the list is pushed down by a further button height plus
            // 8 before its label; the click handler adds the same offset.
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

                // Both the range check and the null check on the array yield no class, and the row
                // then shows only the name.
                PlayerClass cls = (cClasses != null && ci < cClasses.length && cClasses[ci] >= 0
                    && cClasses[ci] < PlayerClass.values().length)
                    ? PlayerClass.values()[cClasses[ci]] : null;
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
                // The ✕ box is 14 units wide, 16 units in from the right edge of the row, and
                // covers rows y + 2 to y + 14, the same rectangle the click handler tests.
                boolean xHov = mx >= xBtnX && mx < xBtnX + 14 && my >= y + 2 && my < y + 14;
                ctx.method_25294(xBtnX, y + 2, xBtnX + 14, y + 14, xHov ? 0xFF882222 : 0xFF441111);
                ctx.method_27534(this.field_22793,
                    class_2561.method_43470("✕"), xBtnX + 7, y + (16 - this.field_22793.field_2000) / 2, 0xFFFF6666);

                y += 18;
            }
        }
    }

    /**
     * Jumps to the detail view of the active questline, but only while the Story tab is open, so a
     * reply does not change the view on another tab.
     */
    public void onQuestlineState() {
        String active = TurnBattleClientMod.clientActiveQuestlineId;
        if (active != null && !active.isEmpty() && activeTab == 5) {
            storySelectedId = active;
            storyView = 1;
        }
    }

    /**
     * The hover flags are cleared first, because only one view sets them; the tree view would
     * otherwise leave the detail view's flags from an earlier frame for the click handler.
     */
    private void renderStoryTab(class_332 ctx, int panelX, int contentY, int mx, int my) {
        hoverQlAccept = false; hoverQlBack = false; hoverQlRetry = false;
        if (storyView == 0) renderQuestlineDiamonds(ctx, panelX, contentY, mx, my);
        else                renderQuestlineDetail(ctx, panelX, contentY, mx, my);
    }

    /**
     * Lays out three diamonds (Ori above, Avery and Hazel below) joined by a trunk and fork, then
     * colours each from the questline's state and labels it. Questlines without a position in the
     * map are not drawn.
     */
    private void renderQuestlineDiamonds(class_332 ctx, int panelX, int contentY, int mx, int my) {


        int y = contentY + 6;
        ctx.method_27535(this.field_22793,
            class_2561.method_43470("Chapter 1").method_27692(class_124.field_1065),
            panelX + 8, y, 0xFFFFDD44);
        // The tree starts one text line plus 14 units under the "Chapter 1" header, the same
        // offset the click handler uses.
        y += this.field_22793.field_2000 + 14;

    // ── Tree geometry ────────────────────────────────────────────────────
    // Three diamonds: Ori on top, Avery+Hazel branch below
    int r        = 12;
    // Diamonds have a half-size r of 12, so each is 25 units across.
    int oriCX    = panelX + PANEL_W / 2;
    int oriCY    = y + r;

    // Branch row: Avery (left), Hazel (right)
    int branchY  = oriCY + r + 28;
    int averyX   = panelX + PANEL_W / 2 - 44;
    int hazelX   = panelX + PANEL_W / 2 + 44;

    Map<String, int[]> pos = new LinkedHashMap<>();
    pos.put("ori",    new int[]{oriCX,   oriCY});
    pos.put("avery",  new int[]{averyX,  branchY});
    pos.put("hazel",  new int[]{hazelX,  branchY});

    // ── Single trunk + Y-fork ─────────────────────────────────────────────
    int[] oriPos     = pos.get("ori");
    // The fork junction is 14 units under Ori's lower tip; the branch row is 28 units under that
    // tip, so the stubs down to each lower diamond are 14 units long.
    int trunkMidY    = oriCY + r + 14;   // fork junction

    // Straight vertical trunk from Ori down to the junction
    ctx.method_25294(oriCX - 1, oriCY + r, oriCX + 1, trunkMidY, 0xFF444466);

    // Horizontal bar at junction spanning Avery↔Hazel
    ctx.method_25294(averyX, trunkMidY - 1, hazelX, trunkMidY + 1, 0xFF444466);

    // Vertical stubs down to each diamond
    ctx.method_25294(averyX - 1, trunkMidY, averyX + 1, branchY - r, 0xFF444466);
    ctx.method_25294(hazelX - 1, trunkMidY, hazelX + 1, branchY - r, 0xFF444466);

        // The order of ALL_QUESTLINES decides drawing order; ids missing from pos are skipped.
        for (QuestlineManager.QuestlineMeta ql : QuestlineManager.ALL_QUESTLINES) {
            int[] p = pos.get(ql.id());
            if (p == null) continue;
            int cx = p[0], cy = p[1];

            boolean completed = TurnBattleClientMod.clientCompletedQuestlines.contains(ql.id());
            boolean active    = ql.id().equals(TurnBattleClientMod.clientActiveQuestlineId);
            boolean prereqMet = checkPrereqs(ql.prereqs());
            // A node is drawn locked when its prerequisites are not met, unless it is already
            // completed or active. Level is not part of this rule.
            boolean locked    = !prereqMet && !completed && !active;

            // Colour priority: completed green, then active blue, then locked dark, otherwise the
            // open lilac.
            int col = completed ? 0xFF44CC44 : active ? 0xFF44AAFF :
                      locked ? 0xFF2A2A44 : 0xFF7777BB;

            // Draw diamond by filling rows
            for (int dy = -r; dy <= r; dy++) {
                // Each row dy is 2 * hw + 1 units wide with hw = r - |dy|: the middle row is 25
                // units and the top and bottom rows 1 unit, which gives the diamond shape.
                int hw = r - Math.abs(dy);
                ctx.method_25294(cx - hw, cy + dy, cx + hw + 1, cy + dy + 1, col);
            }
            // Hover highlight
            boolean hov = mx >= cx - r && mx <= cx + r && my >= cy - r && my <= cy + r;
            // Locked nodes get no hover highlight; the highlight repaints only the rows where |dy|
            // equals r.
            if (hov && !locked) {
                for (int dy = -r; dy <= r; dy++) {
                    int hw = r - Math.abs(dy);
                    if (Math.abs(dy) == r || hw == 0) {
                        ctx.method_25294(cx - hw, cy + dy, cx + hw + 1, cy + dy + 1, 0xAAFFFFFF);
                    }
                }
            }

            // Name below
            String label = ql.name();
            // Label colours follow the same priority as the fill, with locked checked first.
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

    /**
     * Every prerequisite must appear in the completed set; an empty array returns true.
     */
    private boolean checkPrereqs(String[] prereqs) {
        for (String p : prereqs)
            if (!TurnBattleClientMod.clientCompletedQuestlines.contains(p)) return false;
        return true;
    }



    /** Quest detail (storyView == 1): render the selected questline info + accept/retry/back. */
    private void renderQuestlineDetail(class_332 ctx, int panelX, int contentY, int mx, int my) {
        // An id with no match sends the view back to the tree and draws nothing in this frame.
        var ql = QuestlineManager.ALL_QUESTLINES.stream()
                .filter(q -> q.id().equals(storySelectedId))
                .findFirst().orElse(null);
        if (ql == null) { storyView = 0; return; }

        boolean completed      = TurnBattleClientMod.clientCompletedQuestlines.contains(ql.id());
        boolean active         = ql.id().equals(TurnBattleClientMod.clientActiveQuestlineId);
        // Another questline is active when the active id is non-empty and is not this one; Accept
        // is then replaced by a notice.
        boolean otherActive    = !TurnBattleClientMod.clientActiveQuestlineId.isEmpty() && !active;
        boolean levelMet       = playerLevel >= ql.levelRequired();

        // Title
        int y = contentY + 8;
        ctx.method_27535(field_22793, class_2561.method_43470(ql.name()).method_27692(class_124.field_1065),
                panelX + 8, y, 0xFFFFDD44);
        y += field_22793.field_2000 + 4;

        // Description
        List<String> descLines = wrapText(ql.description(), PANEL_W - 16);
        // Description lines are wrapped to the panel width minus 16 units and drawn one
        // line-height plus 2 apart.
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
        // The level line is shown only for a positive requirement, green when met and red
        // otherwise; otherwise 8 units of space are left.
        if (ql.levelRequired() > 0) {
            boolean met = levelMet;
            ctx.method_27535(field_22793, class_2561.method_43470("Requires Lv." + ql.levelRequired())
                    .method_27692(met ? class_124.field_1060 : class_124.field_1061),
                    panelX + 8, y, met ? 0xFF44CC44 : 0xFFCC4444);
            y += field_22793.field_2000 + 6;
        } else { y += 8; }

        // The first true branch wins: completed, this one active, another active, level too low,
        // otherwise Accept. Only the active and Accept branches set a hover flag, so the notices
        // in the other branches cannot be clicked.
        if (completed) {
            ctx.method_27534(field_22793,
                    class_2561.method_43470("✓ Questline Complete").method_27692(class_124.field_1060),
                    panelX + PANEL_W / 2, y + 4, 0xFF44FF44);
        } else if (active) {
            // Maps the current node index to a fixed line; every index beyond 1 reads as resolved.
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
            // hoverQlRetry drives the Continue button; the click handler sends QUESTLINE_RETRY and
            // closes the menu.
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
            // The Accept button uses the same 90x14 box centred in the panel as Continue, so only
            // one of the two can exist in any frame.
            hoverQlAccept = mx >= btnX && mx < btnX + btnW && my >= y && my < y + btnH;
            ctx.method_25294(btnX - 1, y - 1, btnX + btnW + 1, y + btnH + 1, hoverQlAccept ? 0xFF4466FF : 0xFF222288);
            ctx.method_25294(btnX, y, btnX + btnW, y + btnH, 0xFF050520);
            ctx.method_27534(field_22793,
                    class_2561.method_43470("Accept Questline").method_27692(hoverQlAccept ? class_124.field_1068 : class_124.field_1080),
                    btnX + btnW / 2, y + 3, 0xFF8899FF);
        }

        // Back button at bottom
        int backY = contentY + PANEL_H - 20;
        // Back is a fixed 42x12 box 20 units above the panel bottom and is shown in every state of
        // the detail view.
        hoverQlBack = mx >= panelX + 8 && mx < panelX + 50 && my >= backY && my < backY + 12;
        ctx.method_25294(panelX + 7, backY - 1, panelX + 51, backY + 13, hoverQlBack ? 0xFF555566 : 0xFF222233);
        ctx.method_25294(panelX + 8, backY, panelX + 50, backY + 12, 0xFF080818);
        ctx.method_27534(field_22793, class_2561.method_43470("← Back").method_27692(class_124.field_1080), panelX + 29, backY + 2, 0xFF888899);
    }

    // Server payload stub
    public void onRecruitInfo() {}

    /**
     * Greedy word wrap with the client's font, the same algorithm as the info box in
     * renderStatsSubTab. Null or empty text returns an empty list, and a single word wider than
     * maxW gets a line of its own.
     */
    private static List<String> wrapText(String text, int maxW) {
        List<String> lines = new ArrayList<>();
        if (text == null || text.isEmpty()) return lines;
        var tr = class_310.method_1551().field_1772;
        StringBuilder cur = new StringBuilder();
        for (String w : text.split(" ", -1)) {
            String test = cur.isEmpty() ? w : cur + " " + w;
            if (tr.method_1727(test) > maxW && !cur.isEmpty()) { lines.add(cur.toString()); cur = new StringBuilder(w); }
            else { cur = new StringBuilder(test); }
        }
        if (!cur.isEmpty()) lines.add(cur.toString());
        return lines;
    }
    /**
     * Card and button sizes for the armor page; renderArmorContent spells out 44, 52 and 12
     * directly.
     */
    private static final int ARM_CARD_H = 44;
    private static final int ARM_BTN_W = 52;
    private static final int ARM_BTN_H = 12;

    /**
     * Clears all five equipment hit lists, waits for the weapon, accessory and armor data, then
     * draws the Armor and Accessories switch buttons and one of three pages: Armor, Accessories,
     * or a member column on the left with the weapon page on the right.
     */
    private void renderEquipTab(class_332 ctx, int panelX, int contentY,
                                 int mouseX, int mouseY) {
        equipBtns.clear();
        rollBtns.clear();
        accBtns.clear();
        armorBtns.clear();
        armorRollBtns.clear();

        // Returns after the lists were cleared, so while loading no equipment button from an
        // earlier frame stays clickable.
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
        // Resets an index above the Armor page to the weapon page, for example after the Recruit
        // count shrank.
        if (equipSubTab > armorTabIdx) equipSubTab = 0;

        // ---- Armor and Accessories sub-tab buttons ----
        final int accTabW = 80, accTabH = 14;
        final int armorTabW = 60;
        // The Armor button is right-aligned 6 units from the panel edge, and Accessories sits 4
        // units to its left; method_25402 tests the same rectangles.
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

        // Both sub-pages draw their own Back button and return, so the navigation column below is
        // not drawn on them.
        if (equipSubTab == armorTabIdx) {
            // ---- Armor content ----
            int armorX = panelX + 8;
            // Sub-page content starts 26 units under the content top, below the switch buttons.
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
        // The navigation column is 64 units wide, with rows 20 high and 2 units apart. The click
        // handler steps through the same rows, skipping locked recruits exactly as here.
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
        // Custom entries are numbered from 1 + Recruit count, so they never collide with the
        // ordinal + 1 values of built-in recruits.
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
        // For a built-in recruit, equipSelectedTarget - 1 is its ordinal, so targetOrd indexes
        // clientRecruitWeapons directly. It is -1 for the player and overwritten with 1000 + i for
        // a custom recruit.
        int targetOrd = equipSelectedTarget - 1; // -1 = player
        if (equipSelectedTarget == 0) {
            equipped = equippedWeapon;
            targetLabel = "Player Weapon";
        } else if (equipSelectedTarget >= customBaseIdx) {
            int ci = equipSelectedTarget - customBaseIdx;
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
            // A missing array or an out-of-range ordinal gives an empty slot, and the card then
            // shows "No weapon equipped".
            equipped = TurnBattleClientMod.clientRecruitWeapons != null
                    && targetOrd < TurnBattleClientMod.clientRecruitWeapons.length
                    ? TurnBattleClientMod.clientRecruitWeapons[targetOrd]
                    : class_1799.field_8037;
            targetLabel = recruits[targetOrd].displayName + "'s Weapon";
        }

        int cy = panStart;
        ctx.method_27535(field_22793,
                class_2561.method_43470(targetLabel).method_27692(class_124.field_1054),
                panX, cy, 0xFFFFDD44);
        cy += 11;

        boolean hasEquipped = equipped != null && !equipped.method_7960();
        if (hasEquipped) {
            // A null WeaponStats means the stack has not been rolled yet; the card darkens only
            // for quirk weapons.
            WeaponStats es = WeaponStats.fromStack(equipped);
            int cardH = 48;
            ctx.method_25294(panX - 2, cy - 2, panX + panW + 2, cy + cardH + 2, 0xFF8888FF);
            ctx.method_25294(panX, cy, panX + panW, cy + cardH,
                    (es != null && es.isQuirk) ? 0xFF1A1200 : 0xFF0D0D22);
            ctx.method_25294(panX, cy, panX + 3, cy + cardH, 0xFF8888FF);
            renderWeaponCard(ctx, panX + 7, cy + 4, panW - 10, equipped, es, mouseX, mouseY);

            // The Unequip button sits at the bottom-right of the 48-unit card, and its code is -1
            // for the player or -(100 + targetOrd) for anyone else.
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
        // Skips the 48-unit card plus 8 units of space.
        cy += 56;

        // Inventory weapons header
        ctx.method_27535(field_22793,
                class_2561.method_43470("Inventory Weapons").method_27692(class_124.field_1080),
                panX, cy, 0xFF888899);
        cy += 11;

        int listY = cy;
        // The list uses all remaining panel height minus a 4-unit margin.
        int listH = contentY + PANEL_H - listY - 4;

        // An empty inventory list returns before the clip region is opened.
        if (invEquipStacks.length == 0) {
            ctx.method_27534(field_22793,
                    class_2561.method_43470("Craft a weapon to see it here!").method_27692(class_124.field_1063),
                    panX + panW / 2, listY + listH / 2 - 4, 0xFF555566);
            return;
        }

        // Drawing is bounded to the list rectangle between this call and method_44380 at the end,
        // so rows scrolled partly out of view are cut off.
        ctx.method_44379(panX, listY, panX + panW, listY + listH);
        int drawY = listY - equipScrollOffset;
        for (int i = 0; i < invEquipStacks.length; i++) {
            var ws = invEquipStacks[i];
            WeaponStats is = WeaponStats.fromStack(ws);
            boolean unrolled = is == null;
            int handleH = 48;

            // Rows wholly outside the list are skipped, but drawY still advances by 48 so every
            // later row keeps its place.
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

            // An unrolled stack gets a Roll Stats button carrying only its inventory slot; a
            // rolled one gets Equip with the target encoding, e.g. recruit ordinal 2 and slot 7
            // give 12007.
            if (unrolled) {
                ctx.method_25294(btnX, btnY, btnX + btnW, btnY + btnH,
                        btnHov ? 0xFF0A3333 : 0xFF061A1A);
                ctx.method_25294(btnX + 1, btnY + 1, btnX + btnW - 1, btnY + btnH - 1,
                        btnHov ? 0xFF115555 : 0xFF0A2A2A);
                ctx.method_27534(field_22793,
                        class_2561.method_43470("Roll Stats").method_27692(class_124.field_1075),
                        btnX + btnW / 2, btnY + 2, 0xFF44FFEE);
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



    // Resolve face texture for a target slot (player = live client skin; recruits = RecruitSkinManager)
    private net.minecraft.class_2960 resolveTargetFaceTexture(int targetSlot, String targetName) {
        // For -1 it returns the player's skin: first from the player's own entry in the
        // connection's player list, then from the player itself, and null when there is no player.
        // Any other slot value looks the skin up by name in RecruitSkinManager.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (targetSlot == -1) {
            if (mc.field_1724 == null) return null;
            net.minecraft.class_2960 tex = null;
            if (mc.method_1562() != null) {
                net.minecraft.class_640 entry = mc.method_1562().method_2871(mc.field_1724.method_5667());
                if (entry != null) tex = entry.method_52810().comp_1626();
            }
            return tex != null ? tex : mc.field_1724.method_52814().comp_1626();
        } else {
            return RecruitSkinManager.getSkin(targetName);
        }
    }

    /**
     * Lists every member that can hold accessories or armor: -1 for the player, each unlocked
     * Recruit ordinal, then 1000 + i per custom recruit. With ordinals 0 and 2 unlocked and one
     * custom recruit it returns [-1, 0, 2, 1000].
     */
    private List<Integer> buildAccTargetList() {
        List<Integer> targets = new ArrayList<>();
        targets.add(-1); // vessel
        Recruit[] recs = Recruit.values();
        boolean[] unlockedArr = TurnBattleClientMod.clientRecruitUnlocked;
        for (int i = 0; i < recs.length; i++) {
            if (unlockedArr != null && i < unlockedArr.length && unlockedArr[i]) targets.add(i);
        }
        String[] customNames = TurnBattleClientMod.customRecruitNames;
        if (customNames != null) {
            for (int ci = 0; ci < customNames.length; ci++) targets.add(1000 + ci);
        }
        return targets;
    }

    /**
     * Draws the target selector, the selected member's equipped accessory card with an Unequip
     * button, and a scrollable, clipped list of inventory accessories with Equip buttons, adding
     * each rectangle and its code to accBtns.
     */
    private void renderAccessoriesContent(class_332 ctx, int panelX,
            int x, int y, int cardW, int contentY, int mx, int my) {
        // target selector ([x,y,w,h, tag]) — ◀ prev / ▶ next cycles vessel + unlocked and custom recruits
        List<Integer> accTargets = buildAccTargetList();
        // Names are built in the same order as the targets, so one index serves both lists.
        List<String>  accTargetNames = new ArrayList<>();
        Recruit[] accRecruits = Recruit.values();
        for (int target : accTargets) {
            if      (target == -1)   accTargetNames.add(!TurnBattleClientMod.clientVesselName.isEmpty()
                                         ? TurnBattleClientMod.clientVesselName : "Player");
            else if (target >= 1000) {
                int ci = target - 1000;
                String[] cn = TurnBattleClientMod.customRecruitNames;
                accTargetNames.add(cn != null && ci < cn.length ? cn[ci] : "Custom");
            } else accTargetNames.add(target < accRecruits.length ? accRecruits[target].displayName : "Recruit");
        }

        int curTargetIdx = accTargets.indexOf(accTargetSlot);
        // An unknown target, for example one whose custom recruit was removed, falls back to the
        // player and is written back so clicks use the same value.
        if (curTargetIdx < 0) { curTargetIdx = 0; accTargetSlot = -1; }

        int selRowH = 20;
        int arrowW  = 16;
        boolean leftHov  = mx >= x            && mx < x + arrowW  && my >= y && my < y + selRowH;
        boolean rightHov = mx >= x + cardW - arrowW && mx < x + cardW && my >= y && my < y + selRowH;

        ctx.method_27534(this.field_22793,
                class_2561.method_43470("◀").method_27692(accTargets.size() > 1 ? class_124.field_1068 : class_124.field_1063),
                x + arrowW / 2, y + selRowH / 2 - 4, leftHov ? 0xFFFFFF44 : 0xFFAAAAAA);
        ctx.method_27534(this.field_22793,
                class_2561.method_43470("▶").method_27692(accTargets.size() > 1 ? class_124.field_1068 : class_124.field_1063),
                x + cardW - arrowW / 2, y + selRowH / 2 - 4, rightHov ? 0xFFFFFF44 : 0xFFAAAAAA);

        String accTargetName = accTargetNames.get(curTargetIdx);
        net.minecraft.class_2960 faceTex = resolveTargetFaceTexture(accTargetSlot, accTargetName);
        int FACE_SZ = 16;
        int nameW   = this.field_22793.method_1727(accTargetName);
        // The face and the name are centred as one group; without a face texture only the name is
        // centred.
        int groupW  = (faceTex != null ? FACE_SZ + 5 : 0) + nameW;
        int groupX  = x + cardW / 2 - groupW / 2;
        int faceY   = y + (selRowH - FACE_SZ) / 2;
        if (faceTex != null) {
            RenderSystem.enableBlend();
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            ctx.method_25293(faceTex, groupX, faceY, FACE_SZ, FACE_SZ, 8,  8,  8, 8, 64, 64);
            ctx.method_25293(faceTex, groupX, faceY, FACE_SZ, FACE_SZ, 40, 8,  8, 8, 64, 64);
            groupX += FACE_SZ + 5;
        }
        ctx.method_27535(this.field_22793,
                class_2561.method_43470(accTargetName).method_27692(class_124.field_1075),
                groupX, y + (selRowH - 9) / 2, 0xFF66DDFF);

        // Fixed codes -9001 and -9002 mark the arrows; the click handler steps through
        // buildAccTargetList with wrap-around.
        accBtns.add(new int[]{ x,            y, arrowW, selRowH, -9001 });
        accBtns.add(new int[]{ x + cardW - arrowW, y, arrowW, selRowH, -9002 });

        y += selRowH + 4;

        // equipped accessory for selected target
        class_1799 targetAccessory;
        // Reads the equipped accessory from this screen's field for the player, or from the
        // client's recruit or custom arrays with a range check and an empty fallback.
        if (accTargetSlot == -1) {
            targetAccessory = equippedAccessory;
        } else if (accTargetSlot >= 1000) {
            int ci = accTargetSlot - 1000;
            class_1799[] cAcc = TurnBattleClientMod.customRecruitAccessories;
            targetAccessory = (cAcc != null && ci < cAcc.length) ? cAcc[ci] : class_1799.field_8037;
        } else {
            class_1799[] bAcc = TurnBattleClientMod.clientRecruitAccessories;
            targetAccessory = (bAcc != null && accTargetSlot < bAcc.length) ? bAcc[accTargetSlot] : class_1799.field_8037;
        }

        ctx.method_27535(this.field_22793,
                class_2561.method_43470("Equipped Accessory").method_27692(class_124.field_1054), x, y, 0xFFFFDD44);
        y += 11;

        boolean hasEquipped = targetAccessory != null && !targetAccessory.method_7960();
        if (hasEquipped) {
            ctx.method_25294(x - 2, y - 2, x + cardW + 2, y + 56 + 2, 0xFFCC88FF);
            ctx.method_25294(x,     y,     x + cardW,     y + 56,     0xFF0D0020);
            ctx.method_25294(x,     y,     x + 3,         y + 56,     0xFFCC88FF);
            renderAccessoryCard(ctx, x + 7, y + 4, cardW - 10, targetAccessory, mx, my);
            int btnX = x + cardW - 46 - 4;
            int btnY = y + 56 - 12 - 4;
            boolean hov = mx >= btnX && mx < btnX + 46 && my >= btnY && my < btnY + 12;
            ctx.method_25294(btnX, btnY, btnX + 46, btnY + 12, hov ? 0xFF551111 : 0xFF330A0A);
            ctx.method_25294(btnX + 1, btnY + 1, btnX + 46 - 1, btnY + 12 - 1,
                    hov ? 0xFF771111 : 0xFF440E0E);
            ctx.method_27534(this.field_22793,
                    class_2561.method_43470("Unequip").method_27692(class_124.field_1061),
                    btnX + 23, btnY + 2, 0xFFFF4444);
            // Code -1 unequips; the click handler picks the player or the recruit packet from
            // accTargetSlot.
            accBtns.add(new int[]{ btnX, btnY, 46, 12, -1 });
        } else {
            ctx.method_25294(x, y, x + cardW, y + 56, 0xFF0A0A1A);
            ctx.method_25294(x, y, x + 3,     y + 56, 0xFF442255);
            ctx.method_27534(this.field_22793,
                    class_2561.method_43470("— No accessory equipped —").method_27692(class_124.field_1063),
                    x + cardW / 2, y + 56 / 2 - 4, 0xFF664477);
        }
        y += 56 + 8;

        // inventory accessories
        ctx.method_27535(this.field_22793,
                class_2561.method_43470("Inventory").method_27692(class_124.field_1080),
                x, y, 0xFF888899);
        y += 11;

        int listTop = y;
        int listH   = contentY + PANEL_H - y - 4;
        // Stores the height just drawn so method_25401 can clamp accScrollOffset against it.
        accListH    = listH;
        // With no accessories, a hint is shown and the method returns before the clip region is
        // opened.
        if (invAccStacks.length == 0) {
            ctx.method_27534(this.field_22793,
                    class_2561.method_43470("Shield, Feather, Torch, or Thorn Ring").method_27692(class_124.field_1063),
                    panelX + PANEL_W / 2, listTop + listH / 2 - 4, 0xFF555566);
            return;
        }

        // The clip spans almost the full panel width but only the list's height, so scrolled cards
        // are cut at the top and bottom of the list.
        ctx.method_44379(panelX + 4, listTop, panelX + PANEL_W - 4, listTop + listH);
        int drawY = listTop - accScrollOffset;
        for (int i = 0; i < invAccStacks.length; i++) {
            class_1799 stack = invAccStacks[i];
            // Cards are 56 units apart; only those overlapping the list are drawn and given
            // buttons, but drawY always advances.
            if (drawY + 56 > listTop && drawY < listTop + listH) {
                ctx.method_25294(x,     drawY, x + cardW, drawY + 56 - 2, 0xFF0D001A);
                ctx.method_25294(x,     drawY, x + 3,     drawY + 56 - 2, 0xFF553366);
                boolean cardHov = mx >= x && mx < x + cardW
                        && my >= drawY && my < drawY + 56 - 2;
                if (cardHov)
                    ctx.method_25294(x, drawY, x + cardW, drawY + 56 - 2, 0x22FFFFFF);

                renderAccessoryCard(ctx, x + 7, drawY + 4, cardW - 10, stack, mx, my);
                int btnX   = x + cardW - 46 - 4;
                int btnY2  = drawY + 56 - 12 - 6;
                boolean hov2 = mx >= btnX && mx < btnX + 46 && my >= btnY2 && my < btnY2 + 12;
                ctx.method_25294(btnX, btnY2, btnX + 46, btnY2 + 12, hov2 ? 0xFF224411 : 0xFF0A2A0A);
                ctx.method_25294(btnX+1, btnY2+1, btnX+46-1, btnY2+12-1, hov2 ? 0xFF336622 : 0xFF0E3A0E);
                ctx.method_27534(this.field_22793,
                        class_2561.method_43470("Equip").method_27692(class_124.field_1060),
                        btnX + 23, btnY2 + 2, 0xFF44FF44);
                // The button stores the accessory's inventory slot, which the click handler sends
                // to the server.
                accBtns.add(new int[]{ btnX, btnY2, 46, 12, invAccSlots[i] });
            }
            drawY += 56;
        }
        ctx.method_44380();
    }

    /**
     * Mirrors the accessory page for armor: a target selector, two equipped slots with Unequip
     * buttons, and a clipped inventory list in which each rolled piece gets an S1 and an S2 button
     * while an unrolled one gets Roll Stats.
     */
    private void renderArmorContent(class_332 ctx, int panelX,
            int x, int y, int cardW, int contentY, int mx, int my) {
        List<Integer> armTargets = buildAccTargetList();
        Recruit[] armRecruits = Recruit.values();

        int curArmTargetIdx = armTargets.indexOf(armTargetSlot);
        // Same fallback to the player as on the accessory page when the target is no longer valid.
        if (curArmTargetIdx < 0) { curArmTargetIdx = 0; armTargetSlot = -1; }

        String armTargetName;
        if      (armTargetSlot == -1)   armTargetName = !TurnBattleClientMod.clientVesselName.isEmpty()
                                               ? TurnBattleClientMod.clientVesselName : "Player";
        else if (armTargetSlot >= 1000) {
            int ci = armTargetSlot - 1000;
            String[] cn = TurnBattleClientMod.customRecruitNames;
            armTargetName = cn != null && ci < cn.length ? cn[ci] : "Custom";
        } else armTargetName = armTargetSlot < armRecruits.length
                                   ? armRecruits[armTargetSlot].displayName : "Recruit";

        // target selector ([x,y,w,h, tag]) — ◀ prev / ▶ next cycles vessel + unlocked and custom recruits
        int selRowH = 20;
        int arrowW  = 16;
        boolean leftHov  = mx >= x              && mx < x + arrowW  && my >= y && my < y + selRowH;
        boolean rightHov = mx >= x + cardW - arrowW && mx < x + cardW && my >= y && my < y + selRowH;

        ctx.method_27534(this.field_22793,
                class_2561.method_43470("◀").method_27692(armTargets.size() > 1 ? class_124.field_1068 : class_124.field_1063),
                x + arrowW / 2, y + selRowH / 2 - 4, leftHov ? 0xFFFFFF44 : 0xFFAAAAAA);
        ctx.method_27534(this.field_22793,
                class_2561.method_43470("▶").method_27692(armTargets.size() > 1 ? class_124.field_1068 : class_124.field_1063),
                x + cardW - arrowW / 2, y + selRowH / 2 - 4, rightHov ? 0xFFFFFF44 : 0xFFAAAAAA);

        net.minecraft.class_2960 faceTex = resolveTargetFaceTexture(armTargetSlot, armTargetName);
        int FACE_SZ = 16;
        int nameW   = this.field_22793.method_1727(armTargetName);
        int groupW  = (faceTex != null ? FACE_SZ + 5 : 0) + nameW;
        int groupX  = x + cardW / 2 - groupW / 2;
        int faceY   = y + (selRowH - FACE_SZ) / 2;
        if (faceTex != null) {
            RenderSystem.enableBlend();
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            ctx.method_25293(faceTex, groupX, faceY, FACE_SZ, FACE_SZ, 8,  8,  8, 8, 64, 64);
            ctx.method_25293(faceTex, groupX, faceY, FACE_SZ, FACE_SZ, 40, 8,  8, 8, 64, 64);
            groupX += FACE_SZ + 5;
        }
        ctx.method_27535(this.field_22793,
                class_2561.method_43470(armTargetName).method_27692(class_124.field_1075),
                groupX, y + (selRowH - 9) / 2, 0xFF66DDFF);

        armorBtns.add(new int[]{ x,                       y, arrowW, selRowH, -9001 });
        armorBtns.add(new int[]{ x + cardW - arrowW,      y, arrowW, selRowH, -9002 });
        y += selRowH + 4;

        // equipped armor for selected target (2 piece slots)
        class_1799[] targetArmor;
        if (armTargetSlot == -1) {
            targetArmor = equippedArmor;
        } else if (armTargetSlot >= 1000) {
            int ci = armTargetSlot - 1000;
            class_1799[][] cArm = TurnBattleClientMod.customRecruitArmor;
            // A missing entry falls back to a new two-slot array of empty stacks, so the slot loop
            // can always read indices 0 and 1.
            targetArmor = (cArm != null && ci < cArm.length) ? cArm[ci] :
                          new class_1799[]{ class_1799.field_8037, class_1799.field_8037 };
        } else {
            class_1799[][] bArm = TurnBattleClientMod.clientRecruitArmor;
            targetArmor = (bArm != null && armTargetSlot < bArm.length) ? bArm[armTargetSlot] :
                          new class_1799[]{ class_1799.field_8037, class_1799.field_8037 };
        }

        ctx.method_27535(this.field_22793,
                class_2561.method_43470("Equipped Armor").method_27692(class_124.field_1054), x, y, 0xFFFFCC44);
        y += 11;

        int armGap  = 6;
        // The two slots split the card width around a 6-unit gap: 330 units wide gives slots of
        // (330 - 6) / 2 = 162.
        int armColW = (cardW - armGap) / 2;
        for (int slot = 0; slot < 2; slot++) {
            int slotX = x + slot * (armColW + armGap);
            class_1799 piece  = targetArmor[slot];
            boolean hasPiece  = piece != null && !piece.method_7960();

            ctx.method_25294(slotX - 2, y - 2, slotX + armColW + 2, y + 44 + 2,
                    hasPiece ? 0xFF44FFCC : 0xFF224433);
            ctx.method_25294(slotX, y, slotX + armColW, y + 44,
                    hasPiece ? 0xFF071A14 : 0xFF0A0A12);
            ctx.method_25294(slotX, y, slotX + 3, y + 44,
                    hasPiece ? 0xFF44FFCC : 0xFF224433);

            ctx.method_27535(this.field_22793,
                    class_2561.method_43470("Slot " + (slot + 1)).method_27692(class_124.field_1063),
                    slotX + 6, y + 4, 0xFF446655);

            if (hasPiece) {
                renderArmorCard(ctx, slotX + 7, y + 4, armColW - 10, piece,
                        ArmorStats.fromStack(piece), mx, my);
                int btnX  = slotX + armColW - 52 - 4;
                int btnY  = y + 44 - 12 - 4;
                boolean hov = mx >= btnX && mx < btnX + 52 && my >= btnY && my < btnY + 12;
                ctx.method_25294(btnX, btnY, btnX + 52, btnY + 12,
                        hov ? 0xFF551111 : 0xFF330A0A);
                ctx.method_25294(btnX+1, btnY+1, btnX+52-1, btnY+12-1,
                        hov ? 0xFF771111 : 0xFF440E0E);
                ctx.method_27534(this.field_22793,
                        class_2561.method_43470("Unequip").method_27692(class_124.field_1061),
                        btnX + 26, btnY + 2, 0xFFFF4444);
                // -(slot + 1) makes slot 0 code -1 and slot 1 code -2; the click handler decodes
                // them with -code - 1.
                armorBtns.add(new int[]{ btnX, btnY, 52, 12, -(slot + 1) });
            } else {
                ctx.method_27534(this.field_22793,
                        class_2561.method_43470("— Empty —").method_27692(class_124.field_1063),
                        slotX + armColW / 2, y + 44 / 2 - 4, 0xFF446655);
            }
        }
        y += 48;

        y += 4;
        ctx.method_27535(this.field_22793,
                class_2561.method_43470("Inventory Armor").method_27692(class_124.field_1080), x, y, 0xFF888899);
        y += 11;

        int listTop = y;
        int listH   = contentY + PANEL_H - y - 4;

        if (invArmorStacks.length == 0) {
            ctx.method_27534(this.field_22793,
                    class_2561.method_43470("No armor in inventory").method_27692(class_124.field_1063),
                    x + cardW / 2, listTop + listH / 2 - 4, 0xFF446655);
            return;
        }

        ctx.method_44379(panelX + 4, listTop, panelX + PANEL_W - 4, listTop + listH);

        int drawY = listTop - armorScrollOffset;
        for (int i = 0; i < invArmorStacks.length; i++) {
            class_1799 stack = invArmorStacks[i];
            ArmorStats stats = ArmorStats.fromStack(stack);
            boolean unrolled = stats == null;

            // Cards are 44 units apart and culled like the weapon list, with drawY always
            // advancing.
            if (drawY + 44 > listTop && drawY < listTop + listH) {
                ctx.method_25294(x, drawY, x + cardW, drawY + 44 - 2,
                        unrolled ? 0xFF080810 : 0xFF0D0D1A);
                ctx.method_25294(x, drawY, x + 3, drawY + 44 - 2,
                        unrolled ? 0xFF1A3322 : 0xFF336644);
                boolean cardHov = mx >= x && mx < x + cardW
                        && my >= drawY && my < drawY + 44 - 2;
                if (cardHov)
                    ctx.method_25294(x, drawY, x + cardW, drawY + 44 - 2, 0x22FFFFFF);

                renderArmorCard(ctx, x + 7, drawY + 4, cardW - 10, stack, stats, mx, my);

                int btnX = x + cardW - 52 - 4;
                int btnY = drawY + 44 - 12 - 6;
                boolean hov = mx >= btnX && mx < btnX + 52 && my >= btnY && my < btnY + 12;

                if (unrolled) {
                    ctx.method_25294(btnX, btnY, btnX + 52, btnY + 12, hov ? 0xFF0A3333 : 0xFF061A1A);
                    ctx.method_25294(btnX+1, btnY+1, btnX+52-1, btnY+12-1, hov ? 0xFF115555 : 0xFF0A2A2A);
                    ctx.method_27534(this.field_22793,
                            class_2561.method_43470("Roll Stats").method_27692(class_124.field_1075),
                            btnX + 26, btnY + 2, 0xFF44FFEE);
                    armorRollBtns.add(new int[]{ btnX, btnY, 52, 12, invArmorSlots[i] });
                } else {
                    // Two half-width equip buttons: S1 left, S2 right
                    int halfW = 25;
                    // Two 25-unit buttons with a 2-unit gap fill the same 52 units as Roll Stats.
                    // Each code is invSlot * 10 + slot, so inventory slot 4 gives 40 for S1 and 41
                    // for S2.
                    for (int slot = 0; slot < 2; slot++) {
                        int sbx = btnX + slot * (halfW + 2);
                        boolean shov = mx >= sbx && mx < sbx + halfW && my >= btnY && my < btnY + 12;
                        ctx.method_25294(sbx, btnY, sbx + halfW, btnY + 12,
                                shov ? 0xFF114411 : 0xFF0A2A0A);
                        ctx.method_25294(sbx+1, btnY+1, sbx+halfW-1, btnY+12-1,
                                shov ? 0xFF226622 : 0xFF0E3A0E);
                        ctx.method_27534(this.field_22793,
                                class_2561.method_43470("S" + (slot + 1)).method_27692(class_124.field_1060),
                                sbx + halfW / 2, btnY + 2, 0xFF44FF44);
                        armorBtns.add(new int[]{ sbx, btnY, halfW, 12, invArmorSlots[i] * 10 + slot });
                    }
                }
            }
            drawY += 44;
        }

        ctx.method_44380();
    }

    // Name line with tier damage reduction, then the rolled bonus stat (if any)
    private void renderArmorCard(class_332 ctx, int x, int y, int maxW, class_1799 stack, ArmorStats as, int mx, int my) {
        // A null tier draws the name in grey with no DR figure; otherwise the reduction percent is
        // right-aligned 4 units from the card edge.
        ArmorStats.Tier tier = ArmorStats.tierOf(stack);
        int tierColor = tier == null ? 0xFF888888 : switch (tier) {
            case LEATHER   -> 0xFF886633;
            case CHAINMAIL -> 0xFFAAAAAA;
            case IRON      -> 0xFFCCCCCC;
            case DIAMOND   -> 0xFF44EEFF;
            case NETHERITE -> 0xFFCC44FF;
        };
        String name = stack.method_7964().getString();
        ctx.method_27535(field_22793, class_2561.method_43470(name).method_27692(class_124.field_1068), x, y, 0xFFFFFFFF);
        if (tier != null) {
            String reductStr = tier.reductionPercent + "% DR";
            ctx.method_27535(field_22793, class_2561.method_43470(reductStr),
                    x + maxW - field_22793.method_1727(reductStr) - 4, y, tierColor);
        }
        y += 10;
        // Unrolled armor shows a notice instead of the bonus line.
        if (as == null) {
            ctx.method_27535(field_22793,
                    class_2561.method_43470("Stats not rolled yet").method_27692(class_124.field_1063), x, y, 0xFF44AA88);
        } else {
            ctx.method_27535(field_22793,
                    class_2561.method_43470("+" + as.bonusAmt + " " + ArmorStats.STAT_NAMES[as.bonusStat])
                            .method_27692(class_124.field_1075), x, y, 0xFF88DDFF);
        }
    }

    /**
     * Maps the stack's OffhandGimmick to a fixed line of text; any other value returns an empty
     * string, and the card then shows only the name.
     */
    private static String accessorySkillDesc(class_1799 stack) {
        return switch (OffhandGimmick.fromStack(stack)) {
            case SHIELD     -> "Create a ring-shaped impact to destroy bullets around you";
            case FEATHER    -> "Dash through bullets";
            case TORCH      -> "Has a 25% chance to burn enemies with Bash";
            case THORN_RING -> "Wearer takes damage from pain. Reduces the TP cost of all spells.";
            case PSI_PROCESSOR -> "Wearer's TP is drained constantly. Doubles PSI Damage";
            case HEART_LOCKET -> "Heart-shaped locket inscribed with the Delta Rune. Humans without any special abilities gain full HP and TP at the start of every battle.";
            case SOUL_RESONATOR -> "A Soul Container, converted into a new machine. Grazing converts TP into HP instead of adding to the pool. Those who've unlocked the full potential of their SOUL use HP for skills instead of TP.";
            default         -> "";
        };
    }



    /**
     * Draws the accessory's name and, when one exists, its description wrapped to maxW minus 52
     * units, leaving room for the button on the card's right side. Lines are 9 units apart.
     */
    private void renderAccessoryCard(class_332 ctx, int x, int y, int maxW, class_1799 stack, int mx, int my) {

        String name = stack.method_7964().getString();
        ctx.method_27535(field_22793,
                class_2561.method_43470(name).method_27692(class_124.field_1068), x, y, 0xFFFFFFFF);
        y += 11;

        String desc = accessorySkillDesc(stack);
        if (!desc.isEmpty()) {
            List<String> lines = wrapText(desc, maxW - 52);
            for (String line : lines) {
                ctx.method_27535(field_22793,
                        class_2561.method_43470(line).method_27692(class_124.field_1076), x, y, 0xFFDD88FF);
                y += 9;
            }
        }
    }

    /**
     * Lists food stacks from the player's inventory, one row each, with a favourite star and
     * buttons to eat the item or send it to slot 1 or slot 2, stopping at the panel bottom.
     * method_25402 repeats this row walk and button layout for clicks.
     */
    private void renderItemsTab(class_332 ctx, int panelX, int contentY, int mx, int my) {
        int fH = 9;
        int x = panelX + 8;
        int w = PANEL_W - 16;
        int y = contentY + 4;

        ctx.method_27535(field_22793,
                class_2561.method_43470("Items").method_27695(class_124.field_1054, class_124.field_1067),
                x, y, 0xFFFFDD44);
        y += fH + 6;

        class_746 lp = class_310.method_1551().field_1724;
        // Without a local player nothing is listed, not even the empty notice.
        if (lp == null) return;

        boolean hasFood = false;
        for (int si = 0; si < lp.method_31548().method_5439(); si++) {
            class_1799 st = lp.method_31548().method_5438(si);
            // Empty stacks and stacks without the field_50075 component are skipped; this same
            // filter runs in the click handler.
            if (st.method_7960() || st.method_57824(class_9334.field_50075) == null) continue;
            // Stops before a row would cross the bottom margin, matching the click handler's
            // stopping rule.
            if (y > contentY + PANEL_H - fH - 4) break;
            hasFood = true;

            String id = class_7923.field_41178.method_10221(st.method_7909()).toString();
            // Favourites are matched by registry id string, the same id the star button sends.
            boolean fav = TurnBattleClientMod.clientFavoriteFood.contains(id);
            int rowH = fH + 6;

            // Favourite rows get a faint gold background across the full row width.
            if (fav) ctx.method_25294(x, y - 1, x + w, y + fH + 3, 0x22FFDD00);

            int starX = x;
            int starW = 14;
            boolean starHov = mx >= starX && mx < starX + starW && my >= y - 1 && my < y + fH + 3;

            ctx.method_27535(field_22793,
                    class_2561.method_43470(fav ? "\u2605" : "\u2606"), starX, y,
                    fav ? 0xFFFFDD00 : starHov ? 0xFFCCCC00 : 0xFF888800);

            String name = st.method_7964().getString()
                    + (st.method_7947() > 1 ? " x" + st.method_7947() : "");
            // Favourites get a "(×2)" suffix after the name and count.
            if (fav) name = name + " (\u00d72)";
            ctx.method_27535(field_22793,
                    class_2561.method_43470(name)
                            .method_27692(fav ? class_124.field_1065 : class_124.field_1068),
                    x + 16, y, fav ? 0xFFFFDD44 : 0xFFFFFFFF);

            int btnW2 = 26;
            int btnH2 = fH + 4;
            int btnY = y - 1;
            // Buttons are placed right to left, each 26 units wide with 2 units between: P2 first
            // when slot 2 holds a recruit, then P1, then Eat.
            int btnBaseX = x + w - btnW2;

            boolean hasSlot2 = TurnBattleClientMod.clientSecondRecruit >= 0;
            boolean hasSlot1 = TurnBattleClientMod.clientActiveRecruit >= 0;
            if (hasSlot2) {
                boolean h2 = mx >= btnBaseX && mx < btnBaseX + btnW2 && my >= btnY && my < btnY + btnH2;
                ctx.method_25294(btnBaseX, btnY, btnBaseX + btnW2, btnY + btnH2,
                        h2 ? 0xFF335566 : 0xFF223344);
                ctx.method_27534(field_22793, class_2561.method_43470("\u2192P2"),
                        btnBaseX + btnW2 / 2, btnY + 2, 0xFFAADDFF);
                btnBaseX -= (btnW2 + 2);
            }
            if (hasSlot1) {
                boolean h1 = mx >= btnBaseX && mx < btnBaseX + btnW2 && my >= btnY && my < btnY + btnH2;
                ctx.method_25294(btnBaseX, btnY, btnBaseX + btnW2, btnY + btnH2,
                        h1 ? 0xFF335566 : 0xFF223344);
                ctx.method_27534(field_22793, class_2561.method_43470("\u2192P1"),
                        btnBaseX + btnW2 / 2, btnY + 2, 0xFFAADDFF);
                btnBaseX -= (btnW2 + 2);
            }
            boolean hEat = mx >= btnBaseX && mx < btnBaseX + btnW2 && my >= btnY && my < btnY + btnH2;
            ctx.method_25294(btnBaseX, btnY, btnBaseX + btnW2, btnY + btnH2,
                    hEat ? 0xFF336633 : 0xFF224422);
            ctx.method_27534(field_22793, class_2561.method_43470("Eat"),
                    btnBaseX + btnW2 / 2, btnY + 2, 0xFFAAFFAA);

            y += rowH;
        }

        // Shown only when no food row was drawn at all.
        if (!hasFood) {
            ctx.method_27534(field_22793,
                    class_2561.method_43470("No food in inventory.")
                            .method_27692(class_124.field_1080),
                    panelX + PANEL_W / 2, contentY + PANEL_H / 2, 0xFF888888);
        }
    }

    /**
     * Draws a weapon's name (quirk weapons prefixed and gold, followed by coloured element names
     * in brackets), its tier label, and either the rolled damage and bonus line or an "unrolled"
     * notice, followed by the quirk's plus and minus stats.
     */
    private void renderWeaponCard(class_332 ctx, int x, int y, int maxW,
                                   class_1799 stack, WeaponStats ws, int mx, int my) {
        String name = stack.method_7964().getString();

        class_5250 nameText = class_2561.method_43470(
                (ws != null && ws.isQuirk) ? "\u26a1 " + name : name)
                .method_27692((ws != null && ws.isQuirk) ? class_124.field_1065 : class_124.field_1068);

        if (ws != null) {
            // Element names are appended one at a time with comma separators, each coloured by its
            // own colour value.
            Affinity[] elems = ws.getElements();
            if (elems.length > 0) {
                nameText.method_10852(class_2561.method_43470(" (").method_27692(class_124.field_1080));
                for (int i = 0; i < elems.length; i++) {
                    if (i > 0) nameText.method_10852(class_2561.method_43470(", ").method_27692(class_124.field_1080));
                    Affinity elem = elems[i];
                    nameText.method_10852(class_2561.method_43470(elem.displayName)
                            .method_27694(s -> s.method_27703(class_5251.method_27717(elem.color))));
                }
                nameText.method_10852(class_2561.method_43470(")").method_27692(class_124.field_1080));
            }
        }

        ctx.method_27535(field_22793, nameText, x, y, 0xFFFFFFFF);

        // The two switches map the tier to a label and a colour.
        WeaponStats.Tier tier = WeaponStats.tierOf(stack);
        String tierLabel = switch (tier) {
            case WOOD -> "Wood";
            case IRON -> "Iron";
            case DIAMOND -> "Diamond";
            case NETHERITE -> "Netherite";
        };
        int tierColor = switch (tier) {
            case WOOD -> 0xFF886633;
            case IRON -> 0xFFAAAAAA;
            case DIAMOND -> 0xFF44EEFF;
            case NETHERITE -> 0xFFCC44FF;
        };

        // The tier label is right-aligned 50 units in from maxW and drawn 10 units above the
        // name's y.
        ctx.method_27535(field_22793, class_2561.method_43470("[" + tierLabel + "]"),
                x + maxW - field_22793.method_1727("[" + tierLabel + "]") - 50, y - 10, tierColor);
        y += 10;

        // Unrolled stacks stop after the notice; no stat line is drawn.
        if (ws == null) {
            ctx.method_27535(field_22793,
                    class_2561.method_43470("Stats not rolled yet").method_27692(class_124.field_1063),
                    x, y, 0xFF44AA88);
            return;
        }

        // Shows base damage and the rolled bonus, with STAT_NAMES indexed by bonusStat.
        ctx.method_27535(field_22793,
                class_2561.method_43470("+" + ws.baseDamage + " Bonus DMG  +" + ws.bonusAmt + " " + WeaponStats.STAT_NAMES[ws.bonusStat])
                        .method_27692(class_124.field_1075), x, y, 0xFF88DDFF);
        y += 9;

        // Quirk weapons add one line with +10 to quirkStat and -10 to quirkMinus.
        if (ws.isQuirk) {
            ctx.method_27535(field_22793,
                    class_2561.method_43470("+10 " + WeaponStats.STAT_NAMES[ws.quirkStat]
                                    + "  -10 " + WeaponStats.STAT_NAMES[ws.quirkMinus])
                            .method_27692(class_124.field_1076), x, y, 0xFFDD88FF);
        }
    }
}
