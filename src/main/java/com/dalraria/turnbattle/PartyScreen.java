package com.dalraria.turnbattle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class PartyScreen extends class_437 {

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
    private float playerHp      = 20f, playerMaxHp = 20f;
    private int   playerClassOrd = 0;
    private int   partyMemberOrd = 0;
    private float partyHp       = 0f, partyMaxHp   = 0f;
    private boolean dataLoaded  = false;
    private CharStats playerStats = new CharStats();
    private CharStats[] allPartyStats = new CharStats[PartyMember.values().length];
    private int[] allPartyLevels     = new int[PartyMember.values().length];

    // ── Tab navigation ─────────────────────────────────────────────────────────
    private int activeTab   = 0;  // 0=Stats 1=Skill 2=Party 3=Equip 4=Items 5=Story
    private int statsSubTab = 0;
    private int statTarget  = 0;
    private int hoveredMember = -1;

    // Soul / vessel / free-roll state
    private com.dalraria.turnbattle.SoulType currentSoul   = null;
    private int     currentVessel = 1;
    private boolean freeRollUsed  = false;

    // ── Weapon equip state ────────────────────────────────────────────────────
    private net.minecraft.class_1799 equippedWeapon = net.minecraft.class_1799.field_8037;
    private net.minecraft.class_1799 partyEquippedWeapon = net.minecraft.class_1799.field_8037;
    private int[]          invEquipSlots  = new int[0];
    private net.minecraft.class_1799[] invEquipStacks = new net.minecraft.class_1799[0];
    private int equipScrollOffset = 0;
    private boolean equipDataLoaded = false;
    private int equipSubTab = 0;
    // Cached button hit-regions
    private final java.util.List<int[]> equipBtns = new java.util.ArrayList<>();
    private final java.util.List<int[]> rollBtns  = new java.util.ArrayList<>();

    // ── Accessory state ────────────────────────────────────────────────────────
    private net.minecraft.class_1799 equippedAccessory = net.minecraft.class_1799.field_8037;
    private int[]          invAccSlots  = new int[0];
    private net.minecraft.class_1799[] invAccStacks = new net.minecraft.class_1799[0];
    private int accScrollOffset = 0;  // scroll offset for accessory inventory list
    private int accTargetSlot = -1;   // which accessory slot button is clicked
    private int armTargetSlot = -1;   // which armor slot button is clicked
    private int accListH = 200;      // height of accessory inventory list area
    private boolean accDataLoaded = false;
    private final java.util.List<int[]> accBtns  = new java.util.ArrayList<>();

    // ── Armor state ────────────────────────────────────────────────────────────
    private net.minecraft.class_1799[] equippedArmor = { net.minecraft.class_1799.field_8037, net.minecraft.class_1799.field_8037 };
    private int[]          invArmorSlots  = new int[0];
    private net.minecraft.class_1799[] invArmorStacks = new net.minecraft.class_1799[0];
    private int armorScrollOffset = 0;  // scroll offset for armor inventory list
    private int statSkillScrollIdx = 0; // scroll index for stat screen skill list
    private String statInfoHoverText = null; // hover text for stat screen info
    private boolean armorDataLoaded = false;
    private final java.util.List<int[]> armorBtns     = new java.util.ArrayList<>();
    private final java.util.List<int[]> armorRollBtns = new java.util.ArrayList<>();
    private final java.util.List<int[]> plusBtns      = new java.util.ArrayList<>();
    private int[] resetBtnRegion = null;
    private int[] switchBtnRegions = null;

    // ── Base (unscaled) panel geometry ────────────────────────────────────────
    private static final int BASE_SCALE  = 2;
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
    private int PANEL_W, PANEL_H;
    private int CONTENT_X_OFF, CONTENT_Y_OFF;
    private int TAB_AREA_X_OFF, TAB_AREA_Y_OFF, TAB_AREA_W, TAB_AREA_H;
    private int INFO_AREA_X_OFF, INFO_AREA_Y_OFF, INFO_AREA_W, INFO_AREA_H;
    private int CLOSE_X_OFF, CLOSE_Y_OFF, CLOSE_W, CLOSE_H;
    private int TITLE_X_OFF, TITLE_Y_OFF, TITLE_W, TITLE_H;

    /**
     * This must stay equal to BASE_SCALE. clampedRenderScale measures the sprite at BASE_SCALE,
     * while the layout uses SCALE, so a mismatch would make the fit test wrong.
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
     * Runs on every frame, so the scaled offsets always follow the current value of
     * computeScale().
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

    public PartyScreen() {
        super(net.minecraft.class_2561.method_43470("Party"));
        // Each stats slot is filled and each level set to 1 before any server data arrives. This
        // lets rendering read them without null checks. onPartyInfo later replaces both arrays.
        for (int i = 0; i < allPartyStats.length; i++) allPartyStats[i] = new CharStats();
        for (int i = 0; i < allPartyLevels.length; i++) allPartyLevels[i] = 1;
        // Start from the client's stored vessel choice
        currentVessel = TurnBattleClientMod.vesselChoice;
    }

    /**
     * The game keeps running while this screen is open.
     */
    @Override public boolean method_25421() { return false; } // don't pause
    @Override public boolean method_25422() { return true;  } // close on Esc

    // ── Init ───────────────────────────────────────────────────────────────────

    @Override
    protected void method_25426() {
        // Requests all four data sets each time the screen initialises. The replies arrive
        // asynchronously through the on*Info handlers, which set the matching loaded flags.
        Net121.sendToServer(TurnBattleMod.PARTY_INFO_REQUEST, net.fabricmc.fabric.api.networking.v1.PacketByteBufs.empty());
        Net121.sendToServer(TurnBattleMod.EQUIP_INFO_REQUEST, net.fabricmc.fabric.api.networking.v1.PacketByteBufs.empty());
        Net121.sendToServer(TurnBattleMod.ACCESSORY_INFO_REQUEST, net.fabricmc.fabric.api.networking.v1.PacketByteBufs.empty());
        Net121.sendToServer(TurnBattleMod.ARMOR_INFO_REQUEST, net.fabricmc.fabric.api.networking.v1.PacketByteBufs.empty());
    }

    // ── Server info handlers ───────────────────────────────────────────────────

    public void onPartyInfo(int level, float hp, float maxHp, int classOrd, int memberOrd, float partyHp, float partyMaxHp, CharStats pStats, CharStats[] mStats, int[] mLevels) {
        playerLevel  = level;
        playerHp     = hp;
        playerMaxHp  = maxHp;
        playerClassOrd = classOrd;
        partyMemberOrd = memberOrd;
        this.partyHp    = partyHp;
        this.partyMaxHp = partyMaxHp;
        // Keeps the arrays received from the server as they are, so their lengths follow the
        // server data and not the PartyMember count.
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
        equippedWeapon = equipped;
        partyEquippedWeapon = partyEquipped;
        invEquipSlots  = slots;
        invEquipStacks = stacks;
        equipDataLoaded = true;
        // New equip data resets the scroll position, because the old offset may be beyond the new
        // list.
        equipScrollOffset = 0;
    }

    /** Handles the accessory info response */
    public void onAccessoryInfo(net.minecraft.class_1799 equipped, int[] slots, net.minecraft.class_1799[] stacks) {
        equippedAccessory = equipped;
        invAccSlots = slots;
        invAccStacks = stacks;
        accDataLoaded = true;
        // Resets the scroll position for the same reason as the equip list.
        accScrollOffset = 0;
    }

    /** Handles the armor info response */
    public void onArmorInfo(net.minecraft.class_1799[] equipped, int[] slots, net.minecraft.class_1799[] stacks) {
        equippedArmor = equipped;
        invArmorSlots = slots;
        invArmorStacks = stacks;
        armorDataLoaded = true;
        // Resets the scroll position for the same reason as the equip list.
        armorScrollOffset = 0;
    }

    /** Handles the vessel info update */
    public void onVesselInfo(int choice) {
        currentVessel = choice;
    }

    /** Handles the soul info update */
    public void onSoulInfo(com.dalraria.turnbattle.SoulType soul, boolean freeRollUsed) {
        this.currentSoul   = soul;
        this.freeRollUsed  = freeRollUsed;
    }

    // ── Render ─────────────────────────────────────────────────────────────────

    @Override // no default screen background
    public void method_25420(net.minecraft.class_332 ctx, int mouseX, int mouseY, float delta) {}

    private float lastRenderScale = 1.0f;

    @Override
    public void method_25394(net.minecraft.class_332 ctx, int mx, int my, float delta) {
        updateScaledConstants();
        lastRenderScale = clampedRenderScale();

        // If the GUI is too large to fit at full scale, apply a uniform scale-down.
        // All layout code below continues to use the normal (full-scale) coordinates.
        if (lastRenderScale < 1.0f) {
            // Pushes the matrix so the scale applies only to this screen. Every exit from this
            // method must pop it again when the scale is below 1, including the early "Loading..."
            // return.
            ctx.method_51448().method_22903();
            // Scales about the screen centre by translating to the centre, scaling, then
            // translating back. Scaling about the origin would pull the GUI toward the top-left
            // corner.
            ctx.method_51448().method_46416(this.field_22789 / 2.0f, this.field_22790 / 2.0f, 0.0f);
            ctx.method_51448().method_22905(lastRenderScale, lastRenderScale, 1.0f);
            ctx.method_51448().method_46416(-this.field_22789 / 2.0f, -this.field_22790 / 2.0f, 0.0f);
            // Transform mouse into unscaled space so hover detection works
            mx = (int)((mx - this.field_22789 / 2.0f) / lastRenderScale + this.field_22789 / 2.0f);
            my = (int)((my - this.field_22790 / 2.0f) / lastRenderScale + this.field_22790 / 2.0f);
        }
        // The plus-button and reset regions are rebuilt each frame by the tab renderers. Clearing
        // them here stops clicks from matching regions left over from an earlier frame.
        plusBtns.clear(); resetBtnRegion = null;

        // Centres the sprite at full scale. When it doesn't fit, the matrix transform shrinks it
        // about the same centre, so it stays centred.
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
        boolean storyEnabled = TurnBattleClientMod.storyModeEnabled;
        String[] tabs = showStory ? new String[]{"Stats", TurnBattleClientMod.rogueliteInRun ? "Deck" : "Skill", "Party", "Equip", "Items", "Story"}
                                  : new String[]{"Stats", TurnBattleClientMod.rogueliteInRun ? "Deck" : "Skill", "Party", "Equip", "Items"};

        // ── Close button (top-right "menuexit" region) ────────────────────────
        int closeX = spriteX + CLOSE_X_OFF;
        int closeY = spriteY + CLOSE_Y_OFF;
        boolean hoverClose = mx >= closeX && mx < closeX + CLOSE_W && my >= closeY && my < closeY + CLOSE_H;
        // Non-Stats tabs use the "_old" menu background
        String suffix = (activeTab == 0) ? "" : "_old";
        net.minecraft.class_2960 bgTex2 = hoverClose
            ? net.minecraft.class_2960.method_60655("turnbattle", "textures/menu/menuexitsel" + suffix + ".png")
            : net.minecraft.class_2960.method_60655("turnbattle", "textures/menu/menu" + suffix + ".png");
        ctx.method_25293(bgTex2, spriteX, spriteY, SPRITE_W * SCALE, SPRITE_H * SCALE, 0, 0, 284, 129, 284, 129);

        // ── Tab title overlay ────────────────────────────────────────────────
        // Draw the tab title on top of the background
        {
            int titleX = spriteX + TITLE_X_OFF;
            int titleY = spriteY + TITLE_Y_OFF;
            // activeTab can point past the 5-entry list in roguelite worlds. In that case the
            // title is left empty instead of indexing out of range.
            String tabTitle = activeTab < tabs.length ? tabs[activeTab] : "";
            ctx.method_27535(this.field_22793,
                net.minecraft.class_2561.method_43470(tabTitle).method_27692(net.minecraft.class_124.field_1068),
                titleX, titleY + (TITLE_H - this.field_22793.field_2000) / 2, 0xFFFFFFFF);
        }

        // ── Roguelite indicator ──────────────────────────────────────────────
        if (TurnBattleClientMod.isRogueliteWorld) {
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
        for (int i = 0; i < tabs.length; i++) {
            boolean active  = i == activeTab;
            boolean hover   = mx >= tabAreaX && mx < tabAreaX + TAB_AREA_W && my >= tabAreaY + i * tabH && my < tabAreaY + (i + 1) * tabH;
            // The Story tab is always the last entry, and only when showStory is true. It is drawn
            // greyed while story mode is off.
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
            // An out-of-range class ordinal from the server shows "?" instead of throwing.
            PlayerClass cls = playerClassOrd < PlayerClass.values().length ? PlayerClass.values()[playerClassOrd] : null;
            String clsName = cls != null ? cls.displayName : "?";
            // A non-empty vessel name held by the client takes priority. Otherwise the vessel
            // index is bounds-checked against VESSEL_NAMES.
            String vesselName = !TurnBattleClientMod.clientVesselName.isEmpty() ? TurnBattleClientMod.clientVesselName
                    : (currentVessel >= 0 && currentVessel < VESSEL_NAMES.length ? VESSEL_NAMES[currentVessel] : "?");

            int iy = infoAreaY + 3;
            ctx.method_27535(this.field_22793,
                net.minecraft.class_2561.method_43470(vesselName + "  Lv." + playerLevel).method_27692(net.minecraft.class_124.field_1068),
                infoAreaX + 5, iy, 0xFFFFFFFF);
            iy += this.field_22793.field_2000 + 3;

            // HP bar
            int barW = INFO_AREA_W - 10;
            // Treats a max HP of zero or less as a full bar, which avoids dividing by zero. The
            // colour is green above 50%, yellow above 25%, and red otherwise.
            float hpPct = playerMaxHp > 0 ? (playerHp / playerMaxHp) : 1f;
            int hpColor = hpPct > 0.5f ? 0xFF44CC44 : hpPct > 0.25f ? 0xFFCCAA00 : 0xFFCC2222;
            ctx.method_25294(infoAreaX + 5, iy, infoAreaX + 5 + barW, iy + 5, 0xFF333333);
            ctx.method_25294(infoAreaX + 5, iy, infoAreaX + 5 + (int)(barW * hpPct), iy + 5, hpColor);
            iy += 8;
            ctx.method_27535(this.field_22793,
                net.minecraft.class_2561.method_43470(String.format("HP  %.0f / %.0f", playerHp, playerMaxHp)).method_27692(net.minecraft.class_124.field_1080),
                infoAreaX + 5, iy, 0xFFCCCCCC);
        }

        // Until the party info arrives, only the loading text is drawn. The matrix is still popped
        // before returning.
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

        if (activeTab == 0) renderStatsTab(ctx, panelX, contentY, mx, my);
        else if (activeTab == 1) {
            // In roguelite runs, redirect Skills tab to Deck screen
            if (TurnBattleClientMod.rogueliteInRun) {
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

        super.method_25394(ctx, mx, my, delta);

        // End scaled rendering
        if (lastRenderScale < 1.0f) {
            ctx.method_51448().method_22909();
        }
    }

    /**
     * Searches the skill tables in a fixed order and returns the first match. If a name appears in
     * more than one table, the earlier table wins. Returns null when no table has the name.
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
        renderStatsSubTab(ctx, px, py, mx, my);
    }

}
