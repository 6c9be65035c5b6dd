/*
 * Client-side mirror of a server-driven turn-based battle game. Static fields hold the last synced
 * copy of server state: the player, recruits, party, battles, roguelite runs and Depths Descent.
 * The screens opened here read those fields later. Each packet receiver reads its whole payload,
 * in wire order, on the receiving thread. It then hands a closure to client.execute, so that
 * static fields and open screens change only on the client thread. Screens get pushed updates only
 * while they are the current screen (field_1755). Two END_CLIENT_TICK handlers poll keys and send
 * soul-reveal, soul-removal, proximity-chat and save-point packets, and the HUD and world render
 * callbacks draw overlays every frame.
 */
package com.dalraria.turnbattle;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_124;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3675;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_418;
import net.minecraft.class_442;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5455;
import net.minecraft.class_5616;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_897;
import org.lwjgl.glfw.GLFW;

/**
 * Static fields below are reset only partly by the JOIN and DISCONNECT handlers. The rest keep
 * their last synced value until the matching packet arrives again, so a screen opened between
 * syncs shows the previous session's data.
 */
@Environment(EnvType.CLIENT)
public class TurnBattleClientMod implements ClientModInitializer {

    /**
     * Written by BATTLE_START, PVP_BATTLE_START, PARTY_INFO and LEVEL_UPDATE. It can differ from
     * clientLevel, which SAVE_POINT_ACK overwrites alone.
     */
    public static int     clientPlayerLevel          = 1;
    /** Vessel nickname set in-game for the active vessel. Empty until first sync. */
    public static String  clientVesselName           = "";
    /**
     * Written by LEVEL_UPDATE together with clientPlayerLevel, and by SAVE_POINT_ACK on its own
     * with the level stored at the save point.
     */
    public static int     clientLevel                = 1;
    /**
     * Seconds of playtime reported by SAVE_POINT_ACK; within this class nothing else writes it.
     */
    public static long    clientPlaytimeSec          = 0;
    /**
     * Current and required experience, both replaced only by LEVEL_UPDATE. The 30 below is what
     * screens show before the first update.
     */
    public static int     clientExp                  = 0;
    public static int     clientExpNeeded            = 30;
    /**
     * BATTLE_START and PVP_BATTLE_START fall back to PSI_USER on an out-of-range ordinal.
     * PARTY_INFO instead keeps whatever value is already here.
     */
    public static PlayerClass clientPlayerClass      = PlayerClass.PSI_USER; // synced from server
    /**
     * PARTY_INFO falls back to HUMAN on a bad ordinal. MONSTER makes handleSoulExtractionTick
     * cancel every removal attempt.
     */
    public static CharacterRace clientPlayerRace     = CharacterRace.HUMAN;
    /** Opponent of the current PvP battle. */
    public static java.util.UUID clientPvpOpponentUuid = null;
    /**
     * Replaced as a whole by PARTY_INFO with a freshly read CharStats, so screens holding the old
     * reference keep the old numbers.
     */
    public static CharStats clientPlayerStats        = new CharStats();
    /**
     * Set by EQUIP_INFO. It stays class_1799.field_8037 when nothing is equipped, when the tag is
     * null, or when method_57360 yields an empty Optional.
     */
    public static class_1799 clientEquippedWeapon  = class_1799.field_8037; // synced from server
    /**
     * Always two slots. ARMOR_INFO swaps in a new two-element array rather than writing into this
     * one.
     */
    public static class_1799[] clientEquippedArmor = { class_1799.field_8037, class_1799.field_8037 };
    // UUID → held weapon ItemStack (synced from server)
    private static final java.util.Map<java.util.UUID, class_1799> remoteEquippedWeapons
            = new java.util.HashMap<>();
    /**
     * Lookup into the map filled by PLAYER_EQUIP_BROADCAST. An unknown UUID yields
     * class_1799.field_8037, never null. Entries are only added or overwritten by putAll, never
     * removed, so a player seen once keeps an entry for the session.
     */
    public static class_1799 getRemoteEquippedWeapon(java.util.UUID uuid) {
        return remoteEquippedWeapons.getOrDefault(uuid, class_1799.field_8037);
    }
    /**
     * Set by ACCESSORY_INFO, with the same field_8037 fallback rules as the weapon.
     */
    public static class_1799 clientEquippedAccessory = class_1799.field_8037;
    /**
     * Null means no soul. SOUL_INFO writes it, and handleSoulExtractionTick cancels extraction
     * while it is null.
     */
    public static SoulType clientSoul                = null;  // synced from server
    /**
     * True blocks the summon key and the party-key loop. SOUL_REMOVED sets it, SOUL_RESTORED and
     * JOIN clear it, and PARTY_INFO overwrites it with the server's value.
     */
    public static boolean  clientSoulRemoved         = false; // synced from server
    /**
     * Written by WALL_CLIMB_STATE. While true, START_CLIENT_TICK sends the movement bitmask and
     * zeroes local input every tick.
     */
    public static boolean  isWallClimbing             = false; // synced from server
    /**
     * Last value sent in a SOUL_REVEAL packet. Every path that forces the reveal off sends false
     * only when this is still true, so the server sees one packet per change, not one per tick.
     */
    private static boolean lastRevealHeld             = false; // edge-detection for C2S soul reveal packet
    /**
     * Replaced as a new set on each FAVORITE_SYNC, never edited in place.
     */
    public static java.util.Set<String> clientFavoriteFood = new java.util.HashSet<>();
    /**
     * Replaced by PARTY_INFO with a newly read list of up to absorbCount names.
     */
    public static java.util.List<String> clientAbsorbedSouls = new java.util.ArrayList<>();
    /** Current battle style for this player — synced from server on BATTLE_START. */
    public static BattleStyle clientBattleStyle = BattleStyle.BULLET_HELL;
    /** Remaining frames of the "Establishing Connection" overlay, set by the server; fades out over the last 30. */
    public static int establishingConnectionTicks = 0;

    // Remove-soul key hold state (client-side, for removal timer)
    private static int soulExtractHoldTicks = 0;
    /**
     * Kept so a cancelled hold can stop the sound through method_4870. On a completed hold it is
     * only nulled, not stopped, so the sound keeps playing after the request goes out.
     */
    private static class_1113 removeSoulSoundInstance = null;
    /**
     * Compared with >= after incrementing, so SOUL_REMOVE_REQUEST goes out on the 60th consecutive
     * tick the key is seen held.
     */
    private static final int SOUL_EXTRACT_TICKS = 60; // 3 seconds
    /**
     * Set on the client thread by PVP_BATTLE_START from the opponent-soul field; null when the
     * server sent no soul.
     */
    public static SoulType pvpOpponentSoul = null;

    /**
     * Skill points and skill sets for the player, replaced wholesale by SKILL_INFO.
     */
    public static int clientSkillPoints = 0;
    public static java.util.Set<String> clientUnlockedSkills   = new java.util.HashSet<>();
    public static java.util.Set<String> clientUnequippedSkills = new java.util.HashSet<>();
    /**
     * Filled by RECRUIT_INFO as one set merged over every built-in recruit's unequipped skills, so
     * which recruit a name came from is not kept.
     */
    public static java.util.Set<String> clientRecruitUnequippedSkills = new java.util.HashSet<>();
    
    /** When set, the next SKILL_INFO opens the SkillTreeScreen. */
    public static volatile boolean pendingCodexOpen = false;
    // -1 = no active recruit
    public static int   clientActiveRecruit    = -1;
    /**
     * Same -1 convention as clientActiveRecruit. Both come from RECRUIT_INFO, and
     * PARTY_MEMBER_TURN also overwrites clientActiveRecruit with the acting slot code.
     */
    public static int   clientSecondRecruit    = -1;
    /** Custom recruit data synced from server, indexed by slot (0-based). */
    public static String[]   customRecruitNames        = new String[0];
    /**
     * The custom-recruit arrays are parallel: one index is one custom recruit across all of them.
     * RECRUIT_INFO replaces every one of them in the same client-thread closure, so client-thread
     * readers always see equal lengths.
     */
    public static int[]      customRecruitClasses      = new int[0];
    public static int[]      customRecruitSouls        = new int[0];
    public static int[]      customRecruitLevels       = new int[0];
    public static float[]    customRecruitHp           = new float[0];
    public static float[]    customRecruitMaxHp        = new float[0];
    public static int[]      customRecruitSkillPoints  = new int[0];
    /**
     * Raw HashSet array, since Java cannot create a generic array directly; each element is filled
     * by RECRUIT_INFO.
     */
    public static java.util.Set<String>[] customRecruitSkills = new java.util.HashSet[0];
    public static java.util.Set<String>[] customRecruitUnequippedSkills = new java.util.HashSet[0];
    public static CharStats[] customRecruitStats       = new CharStats[0];
    public static class_1799[] customRecruitWeapons = new class_1799[0];
    public static class_1799[] customRecruitAccessories = new class_1799[0];
    /**
     * Zero rows until RECRUIT_INFO; each row it builds holds exactly two armor slots.
     */
    public static class_1799[][] customRecruitArmor = new class_1799[0][2];

    /** Weapon equipped by the party member. */
    public static class_1799 clientPartyEquippedWeapon = class_1799.field_8037;

    // ── Per-recruit party slot data (indexed by Recruit ordinal) ──
    public static boolean[]   clientRecruitUnlocked = new boolean[Recruit.values().length];
    /**
     * Sized to Recruit.values() at class load. RECRUIT_INFO later replaces these arrays with ones
     * sized by the server's count, so code indexing by ordinal should check length first, as
     * /soulboundskin does.
     */
    public static int[]       clientRecruitLevels   = new int[Recruit.values().length];
    public static float[]     clientRecruitHp       = new float[Recruit.values().length];
    public static float[]     clientRecruitMaxHp    = new float[Recruit.values().length];
    public static int[]       clientRecruitSkillPoints = new int[Recruit.values().length];
    public static CharStats[] clientRecruitStats    = new CharStats[Recruit.values().length];
    public static Set<String>[] clientRecruitSkills   = new HashSet[Recruit.values().length];
    public static class_1799[] clientRecruitWeapons  = new class_1799[Recruit.values().length];
    /**
     * Unlike the arrays above, the static initializer does not fill this field or the armor field,
     * so both are null until the first RECRUIT_INFO arrives.
     */
    public static class_1799[] clientRecruitAccessories;
    public static class_1799[][] clientRecruitArmor;
    static { for (int i = 0; i < clientRecruitStats.length; i++) { clientRecruitStats[i] = new CharStats(); clientRecruitSkills[i] = new HashSet<>(); clientRecruitWeapons[i] = class_1799.field_8037; } }

    /**
     * Quest-line progress written only by QUESTLINE_STATE. The empty string here is the client's
     * value before any sync.
     */
    public static String   clientActiveQuestlineId   = "";
    public static int      clientQuestlineNodeIndex  = 0;
    public static boolean  clientQuestlineNodeDone   = false;
    /**
     * Final and cleared then refilled in place, so any screen holding this reference sees the new
     * contents.
     */
    public static final Set<String> clientCompletedQuestlines = new HashSet<>();

    /**
     * Party member ordinal from PARTY_INFO.
     */
    public static int clientPartyMember = 0;
    /**
     * SKILL_INFO replaces the points array but writes into the skills array element by element.
     * The skills array's elements are created in onInitializeClient.
     */
    public static int[] clientPartySkillPoints = new int[PartyMember.values().length];
    public static Set<String>[] clientPartyUnlockedSkills = new HashSet[PartyMember.values().length];


    /**
     * ROGUE_TIMER stores the tick count here and derives rogueliteInRun from it being >= 0.
     * ROGUE_INFO resets it to -1 only when not in a run.
     */
    public static long    rogueElapsedTicks    = -1; // -1 = not in run
    public static boolean rogueliteInRun       = false;
    public  static boolean isRogueliteWorld     = false; // synced from server via ROGUE_INFO
    /**
     * Set from DARK_FOUNTAIN_ENCOUNTER as required minus completed. Volatile because that handler
     * writes on the receiving thread, not through client.execute.
     */
    public static volatile int darkFountainBattlesRemaining = 0;
    public static volatile int darkFountainBattlesRequired   = 0; // total encounters required
    public static volatile boolean isRuthless   = false; // synced from server after each morality event

    /**
     * Vessel ordinal from VESSEL_INFO; volatile like the other fields read across threads.
     */
    public static volatile int vesselChoice = 0;

    // ── Party state (synced via PARTY_INFO / PLAYER_PARTY_STATE / PARTY_MEMBER_DAMAGE) ──
    // storyModeEnabled is synced from the server via INTRO_START and STORY_STATE.
    public static volatile boolean storyModeEnabled = false;
    /**
     * Copy-on-write list: PARTY_MEMBER_DAMAGE replaces single entries with set(), and iterators
     * opened before that keep walking their snapshot without ConcurrentModificationException.
     */
    public static final java.util.List<PartyMemberInfo> clientPartyPlayers = new java.util.concurrent.CopyOnWriteArrayList<>();
    public static boolean publicInvites = true;
    /**
     * Persisted through saveClientPrefs/loadClientPrefs. The true defaults stay when the file or
     * its key is missing.
     */
    public static boolean simplifiedSouls = true;
    public static boolean hideEnemyBars = true;

    // ── Client-side preference persistence ──────────────────────────────
    private static final java.io.File CLIENT_PREFS_FILE = new java.io.File("config/turnbattle_client.json");

    /**
     * Writes only simplifiedSouls and hideEnemyBars as pretty-printed JSON, overwriting the whole
     * file. Any exception is swallowed, for example a missing config directory making FileWriter
     * throw, and then nothing is saved and the caller gets no signal.
     */
    public static void saveClientPrefs() {
        try {
            com.google.gson.JsonObject root = new com.google.gson.JsonObject();
            root.addProperty("simplifiedSouls", simplifiedSouls);
            root.addProperty("hideEnemyBars", hideEnemyBars);
            try (java.io.FileWriter w = new java.io.FileWriter(CLIENT_PREFS_FILE)) {
                new com.google.gson.GsonBuilder().setPrettyPrinting().create().toJson(root, w);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Leaves the defaults when the file is absent. Each key is applied only if present. Malformed
     * JSON, a non-object root or a non-boolean value throws and is swallowed, and keys applied
     * before the throw keep their new values.
     */
    public static void loadClientPrefs() {
        if (!CLIENT_PREFS_FILE.exists()) return;
        try (java.io.FileReader r = new java.io.FileReader(CLIENT_PREFS_FILE)) {
            com.google.gson.JsonObject root = com.google.gson.JsonParser.parseReader(r).getAsJsonObject();
            if (root.has("simplifiedSouls")) simplifiedSouls = root.get("simplifiedSouls").getAsBoolean();
            if (root.has("hideEnemyBars"))   hideEnemyBars   = root.get("hideEnemyBars").getAsBoolean();
        } catch (Exception ignored) {}
    }

    // ── Depths Descent pending state ─────────────────────────────────────
    // Holds the Depths Descent screen while a battle is in progress so it can
    // be updated and reopened afterwards.
    public static DepthsDescentScreen pendingDepthsScreen = null;

    // ── Online players (synced via ROGUE_INFO) ──────────────────────────
    public record OnlinePlayerEntry(String name, java.util.UUID uuid) {}
    /**
     * Rebuilt from each ROGUE_INFO and cleared on JOIN and DISCONNECT.
     */
    public static final java.util.List<OnlinePlayerEntry> onlinePlayers = new java.util.concurrent.CopyOnWriteArrayList<>();

    // ── Roguelite skill system ───────────────────────────────────────────
    public static java.util.List<String> clientRogueSkills = new java.util.ArrayList<>();
    public static java.util.List<String> clientUniqueCards = new java.util.ArrayList<>();
    /**
     * ROGUE_SKILLS reads exactly six ints in this order and swaps in a new array.
     */
    public static int[] clientCardStatBonuses = new int[6]; // OFF DEF MAG IQ VIT LUK

    /**
     * Immutable record: HP changes from PARTY_MEMBER_DAMAGE replace the whole entry, keeping name,
     * vessel name and soul from the old one.
     */
    public record PartyMemberInfo(UUID uuid, String name, String vesselName, SoulType soul, float hp, float maxHp) {}

    // ── Keybindings ────────────────────────────────────────────────────
    private static class_304 partyKey;           // M = party screen
    private static class_304 inspectKey;         // G = inspect screen (open world)
    private static class_304 summonSoulKey;      // R = summon soul (hold)
    /**
     * This binding is never polled through method_1436. handleSoulExtractionTick reads the
     * physical key state each tick, so a hold is measured, not a press count.
     */
    private static class_304 removeSoulKey;      // Left Alt = remove soul (hold 3s)
    private static class_304 proximityChatToggleKey; // Y = toggle proximity chat

    // Whether proximity chat is active
    public static boolean proximityChatEnabled = true;

    // ── Rebindable battle-menu keys ─────────────────────────────────────
    // Default reference values (GLFW key codes) for each rebindable key.
    // The keys themselves are registered unbound.
    public static final java.util.Map<class_304, Integer> defaultBattleKeys
        = new java.util.IdentityHashMap<>();

    /**
     * Public so battle screens can read them. Each binding's reference key code lives only in
     * defaultBattleKeys.
     */
    public static class_304 battleUp, battleDown, battleLeft, battleRight;
    public static class_304 battleConfirm, battleBack;
    public static class_304 battleScrollPartyUp, battleScrollPartyDown;

    /**
     * Registers an unbound binding under the translation key "key.turnbattle." + name in the
     * battle category, then records the given GLFW code as its default. Names must differ, or two
     * bindings would share a translation key.
     */
    private static class_304 registerBattleKey(String name, int defaultGlfw) {
        class_304 kb = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.turnbattle." + name,
                class_3675.field_16237.method_1444(),
                "category.turnbattle.battle"
        ));
        // IdentityHashMap keys by binding object identity, so two bindings with the same default
        // code, such as battleUp and battleScrollPartyUp both on W, stay separate entries.
        defaultBattleKeys.put(kb, defaultGlfw);
        return kb;
    }

    /**
     * Registration order: renderers, screen and command hooks, item callback, preferences, party
     * skill sets, connection events, key bindings, tick handlers, packet receivers, then render
     * callbacks. Every registration adds a listener, none replaces one.
     */
    @Override
    public void onInitializeClient() {
        // ── Dark Fountain block entity renderer ──────────────────────────────
        class_5616.method_32144(
                TurnBattleMod.DARK_FOUNTAIN_BLOCK_ENTITY_TYPE,
                DarkFountainBlockEntityRenderer::new);

        // ── Death screen override ────────────────────────────────────────────
        // Replace the vanilla death screen with GameOverScreen.
        net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.BEFORE_INIT.register(
                (client, screen, sw, sh) -> {
                    // BEFORE_INIT fires for every screen. Any instance of class_418, including
                    // subclasses, is swapped out for GameOverScreen before its own init runs.
                    if (screen instanceof class_418) {
                        client.method_1507(new GameOverScreen());
                    }
                });

        // ── /soulboundskin command: /soulboundskin <recruitname> ────────────────
        net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback.EVENT.register((dispatcher, reg) ->
            dispatcher.register(net.fabricmc.fabric.api.client.command.v2.ClientCommandManager
                .literal("soulboundskin")
                .then(net.fabricmc.fabric.api.client.command.v2.ClientCommandManager
                    .argument("recruitname", com.mojang.brigadier.arguments.StringArgumentType.greedyString())
                    .executes(ctx -> {
                        // greedyString consumes the rest of the command line, so recruit names
                        // containing spaces reach the match unchanged.
                        String query = com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "recruitname");
                        class_310 mc = class_310.method_1551();

                        // Case-insensitive match against unlocked recruit displayNames
                        String matched = null;
                        // Built-in recruits are checked first and the first case-insensitive match
                        // wins. The length guard is needed because RECRUIT_INFO may have replaced
                        // clientRecruitUnlocked with a shorter array.
                        for (Recruit r : Recruit.values()) {
                            int ri = r.ordinal();
                            if (ri < clientRecruitUnlocked.length && clientRecruitUnlocked[ri]
                                    && r.displayName.equalsIgnoreCase(query)) {
                                matched = r.displayName;
                                break;
                            }
                        }

                        // If no match, check custom recruits
                        if (matched == null && customRecruitNames != null) {
                            // Custom names are only checked when no unlocked built-in recruit
                            // matched, so a built-in name wins over an identical custom one. Null
                            // entries are skipped.
                            for (String cn : customRecruitNames) {
                                if (cn != null && cn.equalsIgnoreCase(query)) { matched = cn; break; }
                            }
                        }

                        // Returning 0 reports failure to Brigadier; the chat message is shown only
                        // when a player exists.
                        if (matched == null) {
                            if (mc.field_1724 != null)
                                mc.field_1724.method_7353(class_2561.method_43470("No recruit named '" + query + "' found.").method_27692(class_124.field_1061), false);
                            return 0;
                        }

                        // Ori's appearance is fixed
                        if (matched.equals(Recruit.ORI.displayName)) {
                            // The comparison is on Recruit.ORI.displayName, so a custom recruit
                            // that shares that display name is refused as well.
                            if (mc.field_1724 != null)
                                mc.field_1724.method_7353(class_2561.method_43470("Ori's appearance can't be changed.").method_27692(class_124.field_1061), false);
                            return 0;
                        }

                        // Copy to an effectively final local so the picker callback can capture
                        // it.
                        final String finalMatched = matched;
                        // The callback signals three outcomes: success, an error string, or
                        // neither, which is treated as cancellation. It re-checks the player
                        // because it may run after the player has gone.
                        RecruitSkinManager.pickSkinFile(finalMatched, (success, error) -> {
                            if (mc.field_1724 == null) return;
                            if (success) {
                                mc.field_1724.method_7353(
                                    class_2561.method_43470("Updated skin for " + finalMatched + ".")
                                        .method_27692(class_124.field_1060), false);
                            } else if (error != null) {
                                mc.field_1724.method_7353(
                                    class_2561.method_43470("Skin picker error: " + error)
                                        .method_27692(class_124.field_1061), false);
                            } else {
                                mc.field_1724.method_7353(
                                    class_2561.method_43470("Skin selection cancelled.")
                                        .method_27692(class_124.field_1080), false);
                            }
                        });
                        // Returns success as soon as the picker is started, before its outcome is
                        // known.
                        return 1;
                    }))));

        // ── Save Point entity renderer ────────────────────────────────────────────────
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
            TurnBattleMod.SAVE_POINT_ENTITY_TYPE,
            ctx -> new class_897<SavePointEntity>(ctx) {
                @Override
                public class_2960 method_3931(SavePointEntity e) {
                    return class_2960.method_60655("turnbattle", "textures/savepoint/savepoint1.png");
                }
                // Empty body, so this renderer draws nothing for the entity itself; only the
                // texture id above is supplied.
                @Override
                public void method_3936(SavePointEntity e, float yaw, float tickDelta,
                                   class_4587 matrices,
                                   class_4597 consumers, int light) {}
            });

        // ── Custom recruit skin manager ──────────────────────────────────────────────
        RecruitSkinManager.ensureDir();

        // ── Save Point item: right-click → open name-entry screen (client side) ───────
        net.fabricmc.fabric.api.event.player.UseItemCallback.EVENT.register((player, world, hand) -> {
            // Only when world.method_8608() is true does the item open a screen; otherwise the
            // stack is passed through via method_22430.
            if (!world.method_8608()) return class_1271.method_22430(player.method_5998(hand));
            class_1799 stack = player.method_5998(hand);
            // Only SavePointItem stacks open the name-entry screen, which is told which hand was
            // used; other items fall through to the pass result at the end.
            if (stack.method_7909() instanceof SavePointItem) {
                class_310.method_1551()
                    .method_1507(new SavePointNameScreen(hand));
                return class_1271.method_29237(stack, true);
            }
            return class_1271.method_22430(stack);
        });

        // Load client-side persisted preferences (simplifiedSouls, hideEnemyBars)
        loadClientPrefs();

        // Creates every party-skill set before any SKILL_INFO can arrive, so readers never meet a
        // null element; SKILL_INFO later swaps each element for the server's set.
        for (int i = 0; i < clientPartyUnlockedSkills.length; i++) clientPartyUnlockedSkills[i] = new java.util.HashSet<>();

        // ── Join: reset per-session client state ─────────────────────────────
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.JOIN.register(
            (handler, sender, client) -> {
                // Server is authoritative for these flags.
                rogueliteInRun   = false;
                isRogueliteWorld = false;
                rogueElapsedTicks = -1;
                // Fresh lists rather than clear(), so a screen still holding an old list reference
                // does not see it emptied.
                clientRogueSkills = new java.util.ArrayList<>();
                clientUniqueCards = new java.util.ArrayList<>();
                clientCardStatBonuses = new int[6];
                clientPartyPlayers.clear();
                onlinePlayers.clear();

                // Reset so a new connection does not start with the summon and party keys blocked;
                // PARTY_INFO or SOUL_REMOVED can set it again.
                clientSoulRemoved = false;

            }
        );

        // Clears the party and online-player lists plus renderer caches. Roguelite flags and lists
        // are left for the next JOIN to reset.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.DISCONNECT.register(
            (handler, client) -> {
                clientPartyPlayers.clear();
                onlinePlayers.clear();
                RecruitSkinManager.clearCache();
                BattleEntityRenderer.clearAll();
            }
        );

        // ── Register keybindings ─────────────────────────────────────────────
        partyKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.turnbattle.menu",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_M,
            "category.turnbattle"
        ));

        inspectKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.turnbattle.inspect",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_G,
            "category.turnbattle"
        ));

        // Like the remove-soul key, this binding is read by physical key state in the tick handler
        // rather than by counting presses.
        summonSoulKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.turnbattle.summon_soul",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_R,
            "category.turnbattle"
        ));
        removeSoulKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.turnbattle.remove_soul",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_LEFT_ALT,
            "category.turnbattle"
        ));
        proximityChatToggleKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.turnbattle.toggle_proximity_chat",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_Y,
            "category.turnbattle"
        ));

        // ── Register rebindable battle-menu keys ─────────────────────────────
        battleUp    = registerBattleKey("battle_up",    GLFW.GLFW_KEY_W);
        battleDown  = registerBattleKey("battle_down",  GLFW.GLFW_KEY_S);
        battleLeft  = registerBattleKey("battle_left",  GLFW.GLFW_KEY_A);
        battleRight = registerBattleKey("battle_right", GLFW.GLFW_KEY_D);
        battleConfirm = registerBattleKey("battle_confirm", GLFW.GLFW_KEY_SPACE);
        battleBack  = registerBattleKey("battle_back",  GLFW.GLFW_KEY_LEFT_SHIFT);
        // The party-scroll bindings share W/S defaults with battleUp/battleDown; the defaults live
        // only in defaultBattleKeys, so registration raises no conflict.
        battleScrollPartyUp   = registerBattleKey("scroll_party_up",   GLFW.GLFW_KEY_W);
        battleScrollPartyDown = registerBattleKey("scroll_party_down", GLFW.GLFW_KEY_S);

        // ── Wall-climb input: override keybindings while climbing ─────────────
        ClientTickEvents.START_CLIENT_TICK.register(
            client -> {
                // Runs at the start of every client tick while climbing and sends a packet every
                // tick, even if the mask has not changed since the last one.
                if (!isWallClimbing || client.field_1724 == null) return;

                // Send movement key states as a single C2S bitmask:
                // bit0=forward,1=back,2=left,3=right,4=sprint,5=sneak,6=jump
                byte mask = 0;
                // Worked example: forward and jump held gives 1 | 64 = 65. All seven bits set
                // gives 127, so bit 7 is never used.
                if (client.field_1690.field_1894.method_1434())  mask |= 1;
                if (client.field_1690.field_1881.method_1434())  mask |= 2;
                if (client.field_1690.field_1913.method_1434())  mask |= 4;
                if (client.field_1690.field_1849.method_1434())  mask |= 8;
                if (client.field_1690.field_1867.method_1434())  mask |= 16;
                if (client.field_1690.field_1832.method_1434())  mask |= 32;
                if (client.field_1690.field_1903.method_1434())  mask |= 64;
                class_2540 climbBuf = PacketByteBufs.create();
                climbBuf.method_52997(mask);
                Net121.sendToServer(TurnBattleMod.WALL_CLIMB_INPUT, climbBuf);

                // Kill vanilla player movement
                client.field_1724.field_3913.field_3905 = 0;
                client.field_1724.field_3913.field_3907 = 0;
                client.field_1724.field_3913.field_3904 = false;
                client.field_1724.method_18799(class_243.field_1353);
            }
        );

        // ── Keybind tick: summon soul, party screen, proximity chat, inspect ─
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // ── Summon Soul (R) — hold to reveal ──────────────────────────
            if (client.field_1687 != null && client.field_1755 == null) {
                // Start from the default key, then use the user-bound key if available.
                class_3675.class_306 revBoundKey0 = class_3675.method_15985(summonSoulKey.method_1429().method_1444(), 0);
                // Start from the binding's default code; if getBoundKeyOf throws, that default
                // stays in use.
                try {
                    revBoundKey0 = KeyBindingHelper.getBoundKeyOf(summonSoulKey);
                } catch (Exception ignored) {}
                // Held only when the bound key is of type field_1668 and GLFW reports it down on
                // the game window. A binding moved to another input type always reads false here.
                boolean held = revBoundKey0.method_1442() == class_3675.class_307.field_1668
                    && class_3675.method_15987(
                       class_310.method_1551().method_22683().method_4490(), revBoundKey0.method_1444());
                // Both overrides apply before the renderers and the server are told, so neither
                // shows a reveal the player cannot make.
                if (clientSoulRemoved) held = false; // cannot summon without a soul
                if (DarkFountainSealEffect.isActive()) held = false; // suppress during seal
                // ── Client-side instant update (no round-trip needed) ─────
                SoulGlowRenderer.setManualSummon(held);
                WorldDamageHud.setRHeld(held);
                // ── Tell server so players see/don't see our soul ──────────
                if (held != lastRevealHeld) {
                    lastRevealHeld = held;
                    class_2540 rb = PacketByteBufs.create(); rb.method_52964(held);
                    Net121.sendToServer(TurnBattleMod.SOUL_REVEAL, rb);
                }
                // Extraction only progresses while a world is loaded and no screen is open; the
                // else branch cancels it otherwise.
                handleSoulExtractionTick(client);
            } else {
                // No world / screen open: clear summon state
                SoulGlowRenderer.setManualSummon(false);
                WorldDamageHud.setRHeld(false);
                // Opening any screen while revealing sends a single false, then this branch stays
                // silent until the next reveal.
                if (lastRevealHeld) {
                    lastRevealHeld = false;
                    class_2540 rb = PacketByteBufs.create(); rb.method_52964(false);
                    Net121.sendToServer(TurnBattleMod.SOUL_REVEAL, rb);
                }
                // Cancel soul extraction if screen opened mid-hold
                soulExtractHoldTicks = 0;
                // Stops the removal sound so it does not keep playing under the newly opened
                // screen.
                if (removeSoulSoundInstance != null) {
                    client.method_1483().method_4870(removeSoulSoundInstance);
                    removeSoulSoundInstance = null;
                }
            }

            // ── Party screen (M key); presses stay queued while the soul is removed ──
            while (partyKey.method_1436() && !clientSoulRemoved) {
                // M toggles: it opens PartyScreen when no screen is open, closes it when
                // PartyScreen is current, and does nothing over any other screen.
                if (client.field_1755 == null) {
                    client.method_1507(new PartyScreen());
                } else if (client.field_1755 instanceof PartyScreen) {
                    client.method_1507(null);
                }
            }

            // ── Toggle proximity chat (Y key) ─────────────────────────────────
            while (proximityChatToggleKey.method_1436()) {
                // Flipped locally before the server is told. ALLOW_CHAT reads this flag at once,
                // so routing changes even before the server handles the toggle.
                proximityChatEnabled = !proximityChatEnabled;
                class_2540 toggleBuf = PacketByteBufs.create();
                toggleBuf.method_52964(proximityChatEnabled);
                Net121.sendToServer(TurnBattleMod.PROXIMITY_CHAT_TOGGLE, toggleBuf);
                // Show status in the action bar
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(
                        class_2561.method_43470(
                            "Proximity Chat: " + (proximityChatEnabled ? "ON" : "OFF")), true);
                }
            }

            // ── Inspect / G key — nearby save point, otherwise normal inspect ──────────
            while (inspectKey.method_1436()) {
                // Both save-point handling and inspect need a player, a world and no open screen;
                // presses outside that state are consumed and ignored.
                if (client.field_1755 == null && client.field_1724 != null && client.field_1687 != null) {
                    // Find nearest SavePointEntity within 3 blocks
                    SavePointEntity nearestSp = null;
                    // Squared distance compared with strict <, so an entity exactly 3 blocks away
                    // is not chosen, and the first entity found keeps a tie.
                    double nearestDist = 9.0; // 3^2
                    // Walks every entity method_18112 returns on each press; only SavePointEntity
                    // instances are considered.
                    for (class_1297 ent : client.field_1687.method_18112()) {
                        if (ent instanceof SavePointEntity sp) {
                            double d = client.field_1724.method_5858(sp);
                            if (d < nearestDist) { nearestDist = d; nearestSp = sp; }
                        }
                    }
                    if (nearestSp != null) {
                        // Holding a SavePointItem in either hand turns the press into a delete
                        // request instead of opening the screen.
                        boolean holdingSavePoint = client.field_1724.method_6047().method_7909() instanceof SavePointItem
                                || client.field_1724.method_6079().method_7909() instanceof SavePointItem;
                        if (holdingSavePoint) {
                            // Holding a save point item: ask the server to delete the nearby save point
                            class_2540 delBuf = PacketByteBufs.create();
                            // The delete payload is only the int from method_5628 of the chosen
                            // entity.
                            delBuf.method_53002(nearestSp.method_5628());
                            Net121.sendToServer(TurnBattleMod.SAVE_POINT_DELETE, delBuf);
                        } else {
                            client.method_1507(new SavePointScreen(nearestSp));
                        }
                    } else {
                        // Normal inspect
                        class_239 hit = client.field_1765;
                        // Diamond ore in a dark world notifies the server before the normal inspect
                        if (hit instanceof class_3965 bhr) {
                            // This story hook runs only for a block hit; the InspectScreen below
                            // opens on the same press either way.
                            class_2680 bs =
                                    client.field_1687.method_8320(bhr.method_17777());
                            String bid = class_7923.field_41175
                                    .method_10221(bs.method_26204()).method_12832();
                            // The block path must equal one of the two ore names exactly, and the
                            // dimension id string must start with the given prefix.
                            if ((bid.equals("diamond_ore") || bid.equals("deepslate_diamond_ore"))
                                    && client.field_1687.method_27983().method_29177().toString()
                                    .startsWith("turnbattle:dark_world_v")) {
                                class_2540 sbuf = PacketByteBufs.create();
                                // The block path is written with a 64-character cap.
                                sbuf.method_10788(bid, 64);
                                Net121.sendToServer(TurnBattleMod.STORY_INSPECT, sbuf);
                            }
                        }
                        // Chosen by resolveInspectEntry's priority order; the result is never null
                        // as long as InspectRegistry.getDefault returns an entry.
                        var entry = resolveInspectEntry(client);
                        client.method_1507(new InspectScreen(entry));
                    }
                }
            }

            // ── Dark Fountain client tick ────────────────────────────────────
            DarkFountainClient.gameTick();
        });

        // ── Networking handlers ───────────────────────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.CLASS_SELECT, (client, handler, buf, responseSender) -> {
            // A repeated CLASS_SELECT is ignored while CharacterCreationScreen is current, so the
            // screen is not replaced with a fresh instance.
            client.execute(() -> {
                if (client.field_1755 instanceof CharacterCreationScreen) return;
                client.method_1507(new CharacterCreationScreen());
            });
        });

        Net121.registerClientReceiver(TurnBattleMod.BATTLE_START, (client, handler, buf, responseSender) -> {
            // Field order must match the server's writer exactly; any mismatch shifts every later
            // read.
            int entityId = buf.readInt();
            String entityName = buf.method_19772();
            String entityTypeKey = buf.method_19772();
            float entityMaxHp = buf.readFloat();
            float entityHp = buf.readFloat();
            float playerMaxHp = buf.readFloat();
            float playerHp = buf.readFloat();
            float tp = buf.readFloat();
            int playerLevel = buf.readInt();
            int playerExp = buf.readInt();
            int playerExpNeeded = buf.readInt();
            int playerClassOrdinal = buf.readInt();
            java.util.List<BattleScreen.ParticipantInfo> participants = new java.util.ArrayList<>();
            int pCount = buf.readInt();
            // Each participant is 15 fields: name, UUID, hp, maxHp, tp, current and player flags,
            // soul ordinal, shield and power turns, four status flags, vessel ordinal. The
            // constructor takes them in a different order than the wire.
            for (int i = 0; i < pCount; i++) {
                String pName = buf.method_19772();
                java.util.UUID pUuid = buf.method_10790();
                float pHp = buf.readFloat(); float pMaxHp = buf.readFloat();
                float pTp = buf.readFloat();
                boolean pIsCurrent = buf.readBoolean();
                boolean pIsPlayer = buf.readBoolean();
                int pSoulOrd = buf.readInt();
                // Any ordinal outside SoulType's range, such as -1, becomes null rather than
                // throwing.
                SoulType pSoul = (pSoulOrd >= 0 && pSoulOrd < SoulType.values().length)
                    ? SoulType.values()[pSoulOrd] : null;
                int pShieldTurns = buf.readInt();
                int pPowerTurns = buf.readInt();
                boolean pFrozen = buf.readBoolean();
                boolean pBurned = buf.readBoolean();
                boolean pAsleep = buf.readBoolean();
                boolean pConfused = buf.readBoolean();
                int pVesselOrd = buf.readInt();
                participants.add(new BattleScreen.ParticipantInfo(pName, pHp, pMaxHp, pTp, pIsCurrent, pIsPlayer, pSoul, pShieldTurns, pPowerTurns, pVesselOrd, pUuid, pFrozen, pBurned, pAsleep, pConfused));
            }
            String passive = buf.method_19772();
            boolean darknessConstricting = buf.readBoolean();
            // AoE extra enemies
            java.util.List<BattleScreen.EnemyInfo> extras = new java.util.ArrayList<>();
            // Extra enemies carry 12 fields each, including status turns and spare progress;
            // roster entries below carry only five.
            int extraCount = buf.readInt();
            for (int i = 0; i < extraCount; i++) {
                int eid = buf.readInt();
                String ename = buf.method_19772();
                String etypeKey = buf.method_19772();
                float ehp = buf.readFloat();
                float emaxhp = buf.readFloat();
                int eFreeze = buf.readInt();
                int eBurn = buf.readInt();
                int eSleep = buf.readInt();
                int eConf = buf.readInt();
                int eDown = buf.readInt();
                int eSturdy = buf.readInt();
                float eSpare = buf.readFloat();
                extras.add(new BattleScreen.EnemyInfo(eid, ename, etypeKey, ehp, emaxhp, eFreeze, eBurn, eSleep, eConf, eDown, eSturdy, eSpare));
            }
            // Enemy roster (all active enemies for targeting cursor)
            java.util.List<BattleScreen.EnemyInfo> enemyRoster = new java.util.ArrayList<>();
            int rosterCount = buf.readInt();
            for (int i = 0; i < rosterCount; i++) {
                int reid = buf.readInt();
                String rname = buf.method_19772();
                String rtype = buf.method_19772();
                float rhp = buf.readFloat();
                float rmaxhp = buf.readFloat();
                enemyRoster.add(new BattleScreen.EnemyInfo(reid, rname, rtype, rhp, rmaxhp));
            }
            int currentPrimaryId = buf.readInt();
            String logHistory = buf.method_19772();
            int elementOrd = buf.readInt();
            // An out-of-range element ordinal falls back to Element.NONE.
            Element battleElement = (elementOrd >= 0 && elementOrd < Element.values().length)
                    ? Element.values()[elementOrd] : Element.NONE;
            // Read the player's equipped soul (sent as soul_present boolean + int ordinal)
            boolean hasSoul = buf.readBoolean();
            SoulType playerSoul = null;
            // The ordinal is on the wire only when the flag is true; reading it unconditionally
            // would shift every field after it.
            if (hasSoul) {
                int soulOrd = buf.readInt();
                if (soulOrd >= 0 && soulOrd < SoulType.values().length) playerSoul = SoulType.values()[soulOrd];
            }
            // Boss lives
            int bossLivesRemaining = buf.readInt();
            int bossMaxLives = buf.readInt();
            // Visual style string from the server config, written before the battle style; not used
            buf.method_19772();

            // ── Battle style ──────────────────────────────────────────────────────
            int bsOrd = buf.readInt();
            // An out-of-range style ordinal falls back to BULLET_HELL, matching the field's
            // initial value.
            BattleStyle[] bsArr = BattleStyle.values();
            final BattleStyle fBattleStyle =
                    (bsOrd >= 0 && bsOrd < bsArr.length) ? bsArr[bsOrd] : BattleStyle.BULLET_HELL;
            final SoulType fSoul = playerSoul;

            // All parsed values are captured as locals, so the closure does not touch the buffer.
            client.execute(() -> {
                clientPlayerLevel = playerLevel;
                PlayerClass[] pcs = PlayerClass.values();
                clientPlayerClass = (playerClassOrdinal >= 0 && playerClassOrdinal < pcs.length)
                        ? pcs[playerClassOrdinal] : PlayerClass.PSI_USER;
                BattleScreen screen;
                // An open BattleScreen is reused, so a second BATTLE_START during a battle updates
                // it in place instead of replacing it.
                if (client.field_1755 instanceof BattleScreen bs) {
                    screen = bs;
                } else {
                    screen = new BattleScreen();
                    client.method_1507(screen);
                }
                // The setters below all run after onBattleStart, so their values are applied on
                // top of whatever onBattleStart sets up.
                screen.onBattleStart(entityId, entityName, entityTypeKey, entityMaxHp, entityHp, playerMaxHp, playerHp, tp, playerLevel, playerExp, playerExpNeeded, playerClassOrdinal);
                screen.updateParticipants(participants);
                screen.setEntityPassive(passive);
                screen.setDarknessConstricting(darknessConstricting);
                screen.setExtraEnemies(extras);
                screen.setEnemyRoster(enemyRoster);
                screen.setCurrentPrimaryId(currentPrimaryId);
                screen.setLogHistory(logHistory);
                screen.setBattleElement(battleElement);
                screen.setPlayerSoul(fSoul);
                screen.setBossLives(bossLivesRemaining, bossMaxLives);
                // Stored globally as well as on the screen, so code outside BattleScreen can read
                // the current style.
                clientBattleStyle = fBattleStyle;
                screen.setBattleStyle(fBattleStyle);
            });
        });

        // Same layout as BATTLE_START up to boss lives, with the opponent's UUID inserted right
        // after the entity id.
        Net121.registerClientReceiver(TurnBattleMod.PVP_BATTLE_START, (client, handler, buf, responseSender) -> {
            // Parsed like BATTLE_START, plus the opponent's UUID, soul and shield data
            int entityId = buf.readInt();
            UUID pvpOpponentUuid = buf.method_10790();
            clientPvpOpponentUuid = pvpOpponentUuid;
            String entityName = buf.method_19772();
            String entityTypeKey = buf.method_19772();
            float entityMaxHp = buf.readFloat();
            float entityHp = buf.readFloat();
            float playerMaxHp = buf.readFloat();
            float playerHp = buf.readFloat();
            float tp = buf.readFloat();
            int playerLevel = buf.readInt();
            int playerExp = buf.readInt();
            int playerExpNeeded = buf.readInt();
            int playerClassOrdinal = buf.readInt();
            java.util.List<BattleScreen.ParticipantInfo> participants = new java.util.ArrayList<>();
            int pCount = buf.readInt();
            for (int i = 0; i < pCount; i++) {
                String pName = buf.method_19772();
                java.util.UUID pUuid = buf.method_10790();
                float pHp = buf.readFloat(); float pMaxHp = buf.readFloat();
                float pTp = buf.readFloat();
                boolean pIsCurrent = buf.readBoolean();
                boolean pIsPlayer = buf.readBoolean();
                int pSoulOrd = buf.readInt();
                SoulType pSoul = (pSoulOrd >= 0 && pSoulOrd < SoulType.values().length)
                    ? SoulType.values()[pSoulOrd] : null;
                int pShieldTurns = buf.readInt();
                int pPowerTurns = buf.readInt();
                boolean pFrozen = buf.readBoolean();
                boolean pBurned = buf.readBoolean();
                boolean pAsleep = buf.readBoolean();
                boolean pConfused = buf.readBoolean();
                int pVesselOrd = buf.readInt();
                participants.add(new BattleScreen.ParticipantInfo(pName, pHp, pMaxHp, pTp, pIsCurrent, pIsPlayer, pSoul, pShieldTurns, pPowerTurns, pVesselOrd, pUuid, pFrozen, pBurned, pAsleep, pConfused));
            }
            String passive = buf.method_19772();
            boolean darkness = buf.readBoolean();
            // AoE / roster (ignored in PvP)
            int ec = buf.readInt(); for (int i = 0; i < ec; i++) { buf.readInt(); buf.method_19772(); buf.method_19772(); buf.readFloat(); buf.readFloat(); buf.readInt(); buf.readInt(); buf.readInt(); buf.readInt(); buf.readInt(); buf.readInt(); buf.readFloat(); }
            // Roster entries are skipped the same way, five fields each.
            int rc = buf.readInt(); for (int i = 0; i < rc; i++) { buf.readInt(); buf.method_19772(); buf.method_19772(); buf.readFloat(); buf.readFloat(); }
            buf.readInt(); // primary id, unused in PvP
            String logHistory = buf.method_19772();
            buf.readInt(); // element, unused in PvP
            boolean hasSoul = buf.readBoolean();
            SoulType playerSoul = null;
            if (hasSoul) { int so = buf.readInt(); if (so >= 0 && so < SoulType.values().length) playerSoul = SoulType.values()[so]; }
            buf.readInt(); // boss lives, unused in PvP
            buf.readInt();
            // After the boss-lives pair the PvP layout diverges: there is no style string or
            // battle-style int. Instead comes the opponent-soul flag with an optional ordinal,
            // then two shield triples.
            boolean hasOpSoul = buf.readBoolean();
            SoulType opSoul = null;
            if (hasOpSoul) { int so = buf.readInt(); if (so >= 0 && so < SoulType.values().length) opSoul = SoulType.values()[so]; }
            // Each triple is current shield, maximum shield and broken flag: opponent first, then
            // the local player.
            float oppShield0 = buf.readFloat(); float oppShieldMax0 = buf.readFloat(); boolean oppShieldBroken0 = buf.readBoolean();
            float myShield0  = buf.readFloat(); float myShieldMax0  = buf.readFloat(); boolean myShieldBroken0  = buf.readBoolean();

            final SoulType fSoul = playerSoul;
            final SoulType fOpSoul = opSoul;
            client.execute(() -> {
                clientPlayerLevel = playerLevel;
                PlayerClass[] pcs = PlayerClass.values();
                clientPlayerClass = (playerClassOrdinal >= 0 && playerClassOrdinal < pcs.length)
                        ? pcs[playerClassOrdinal] : PlayerClass.PSI_USER;
                pvpOpponentSoul = fOpSoul;
                BattleScreen screen;
                if (client.field_1755 instanceof BattleScreen bs) {
                    screen = bs;
                } else {
                    screen = new BattleScreen();
                    client.method_1507(screen);
                }
                // PvP mode is set before onBattleStart, so the screen already knows the opponent
                // soul while starting.
                screen.setPvpMode(fOpSoul);
                screen.onBattleStart(entityId, entityName, entityTypeKey, entityMaxHp, entityHp, playerMaxHp, playerHp, tp, playerLevel, playerExp, playerExpNeeded, playerClassOrdinal);
                screen.updateParticipants(participants);
                screen.setEntityPassive(passive);
                screen.setDarknessConstricting(darkness);
                // Enemy lists, element and boss lives are forced to empty, NONE and 0/0 whatever
                // the server sent; clientBattleStyle is left at its previous value.
                screen.setExtraEnemies(new java.util.ArrayList<>());
                screen.setEnemyRoster(new java.util.ArrayList<>());
                screen.setLogHistory(logHistory);
                screen.setBattleElement(Element.NONE);
                screen.setPlayerSoul(fSoul);
                screen.setBossLives(0, 0);
                screen.setPvpShield(oppShield0, oppShieldMax0, oppShieldBroken0);
                screen.setMyPvpShield(myShield0, myShieldMax0, myShieldBroken0);
            });
        });

        // State updates for an ongoing battle. The whole payload is always read, but it is applied
        // only if BattleScreen is current.
        Net121.registerClientReceiver(TurnBattleMod.BATTLE_STATE, (client, handler, buf, responseSender) -> {
            // Read ALL buffer fields on the network thread in strict order
            float entityHp = buf.readFloat(); float entityMaxHp = buf.readFloat();
            String entityName = buf.method_19772(); String entityTypeKey = buf.method_19772();
            float playerHp = buf.readFloat(); float playerMaxHp = buf.readFloat(); float tp = buf.readFloat();
            // Message text and hit count are passed straight to onBattleState.
            String message = buf.method_19772(); int hitCountFromServer = buf.readInt();
            boolean isPlayerTurnFromServer = buf.readBoolean();
            boolean isEnemyTurnFromServer  = buf.readBoolean();
            float shieldRatio = buf.readFloat();
            int shieldTurnsFromServer    = buf.readInt();
            int sleepTurnsFromServer     = buf.readInt();
            int confusedTurnsFromServer  = buf.readInt();
            int freezeTurnsFromServer    = buf.readInt();
            int burnTurnsFromServer      = buf.readInt();
            int downTurnsFromServer      = buf.readInt();
            int sturdyTurnsFromServer    = buf.readInt();
            boolean spare = buf.readBoolean();

            // Read participants
            java.util.List<BattleScreen.ParticipantInfo> participantList = new java.util.ArrayList<>();
            int partCount = buf.readInt();
            for (int pi = 0; pi < partCount; pi++) {
                String pName = buf.method_19772();
                java.util.UUID pUuid = buf.method_10790();
                float pHp = buf.readFloat(); float pMaxHp = buf.readFloat();
                float pTp = buf.readFloat();
                boolean pIsCur = buf.readBoolean(); boolean pIsMine = buf.readBoolean();
                int pSoulOrd = buf.readInt(); SoulType pSoul = (pSoulOrd >= 0 && pSoulOrd < SoulType.values().length) ? SoulType.values()[pSoulOrd] : null;
                int pShield = buf.readInt(); int pPower = buf.readInt();
                boolean pFrozen = buf.readBoolean(), pBurned = buf.readBoolean(), pAsleep = buf.readBoolean(), pConfused = buf.readBoolean();
                int pVesselOrd = buf.readInt();
                participantList.add(new BattleScreen.ParticipantInfo(pName, pHp, pMaxHp, pTp, pIsCur, pIsMine, pSoul, pShield, pPower, pVesselOrd, pUuid, pFrozen, pBurned, pAsleep, pConfused));
            }
            String passive = buf.method_19772();
            boolean darknessConstricting = buf.readBoolean();
            java.util.List<BattleScreen.EnemyInfo> extras = new java.util.ArrayList<>();
            int extraCount2 = buf.readInt();
            for (int i = 0; i < extraCount2; i++) {
                int eid = buf.readInt();
                String ename = buf.method_19772();
                String etypeKey = buf.method_19772();
                float ehp = buf.readFloat();
                float emaxhp = buf.readFloat();
                int eFreeze = buf.readInt();
                int eBurn = buf.readInt();
                int eSleep = buf.readInt();
                int eConf = buf.readInt();
                int eDown = buf.readInt();
                int eSturdy = buf.readInt();
                float eSpare = buf.readFloat();
                extras.add(new BattleScreen.EnemyInfo(eid, ename, etypeKey, ehp, emaxhp, eFreeze, eBurn, eSleep, eConf, eDown, eSturdy, eSpare));
            }
            java.util.List<BattleScreen.EnemyInfo> enemyRoster = new java.util.ArrayList<>();
            int rosterCount = buf.readInt();
            for (int i = 0; i < rosterCount; i++) {
                int reid = buf.readInt();
                String rname = buf.method_19772();
                String rtype = buf.method_19772();
                float rhp = buf.readFloat();
                float rmaxhp = buf.readFloat();
                enemyRoster.add(new BattleScreen.EnemyInfo(reid, rname, rtype, rhp, rmaxhp));
            }
            int currentPrimaryId = buf.readInt();
            // Boss lives
            int bossLivesRemaining = buf.readInt();
            int bossMaxLives = buf.readInt();
            // Rolling health; the following string is not used
            boolean rollingHealthFromServer = buf.readBoolean();
            // The string is read to keep the following fields aligned.
            buf.method_19772();
            float spareThreshold = buf.readFloat();
            // Battle style for this state update
            int bsOrdFromServer = buf.readInt();
            // PvP shield data
            float oppShield        = buf.readFloat();
            float oppShieldMax     = buf.readFloat();
            boolean oppShieldBroken  = buf.readBoolean();
            float myShield         = buf.readFloat();
            float myShieldMax      = buf.readFloat();
            boolean myShieldBroken   = buf.readBoolean();
            BattleStyle[] bsArr3 = BattleStyle.values();
            // Worked cases: enemy turn with DIRECT_DAMAGE gives fIsEnemyTurn false and
            // fIsDirectWait true. Enemy turn with any other style gives true and false. No enemy
            // turn gives both false. An invalid ordinal counts as not DIRECT_DAMAGE.
            boolean isDirectDamageFromServer = (bsOrdFromServer >= 0 && bsOrdFromServer < bsArr3.length)
                    && bsArr3[bsOrdFromServer] == BattleStyle.DIRECT_DAMAGE;
            // Outside DIRECT_DAMAGE, isEnemyTurn means the enemy is attacking.
            final boolean fIsEnemyTurn  = isEnemyTurnFromServer && !isDirectDamageFromServer;
            // In DIRECT_DAMAGE mode isEnemyTurn is reported separately as a waiting state.
            final boolean fIsDirectWait = isEnemyTurnFromServer && isDirectDamageFromServer;
            client.execute(() -> {
                // Without a BattleScreen the parsed state is dropped; nothing is cached for a
                // screen opened later.
                if (client.field_1755 instanceof BattleScreen bs) {
                    // These four setters run before onBattleState, the remaining updates after it.
                    bs.setRollingHealth(rollingHealthFromServer);
                    // Set enemy status turns
                    bs.setEnemyStatusTurns(freezeTurnsFromServer, burnTurnsFromServer);
                    bs.setEnemyDownSturdy(downTurnsFromServer, sturdyTurnsFromServer);
                    bs.setDirectDamageWaiting(fIsDirectWait);
                    bs.onBattleState(
                        entityHp, entityMaxHp, entityName, entityTypeKey,
                        playerHp, playerMaxHp, tp,
                        message, isPlayerTurnFromServer, fIsEnemyTurn, shieldRatio,
                        shieldTurnsFromServer, sleepTurnsFromServer, confusedTurnsFromServer,
                        spare, hitCountFromServer
                    );
                    bs.updateParticipants(participantList);
                    bs.setEntityPassive(passive);
                    bs.setDarknessConstricting(darknessConstricting);
                    // checkExtraDamage gets the new list while the screen still holds the previous
                    // one, since setExtraEnemies runs only afterwards.
                    bs.checkExtraDamage(extras);
                    bs.setExtraEnemies(extras);
                    bs.setEnemyRoster(enemyRoster);
                    bs.setCurrentPrimaryId(currentPrimaryId);
                    bs.setBossLives(bossLivesRemaining, bossMaxLives);
                    bs.setSpareThreshold(spareThreshold);
                    bs.setPvpShield(oppShield, oppShieldMax, oppShieldBroken);
                    bs.setMyPvpShield(myShield, myShieldMax, myShieldBroken);
                }
            });
        });

        Net121.registerClientReceiver(TurnBattleMod.ENEMY_TURN, (client, handler, buf, responseSender) -> {
            // Five values in fixed order, ending with the long seed, all passed unchanged to
            // onEnemyTurn.
            float incomingDmg = buf.readFloat();
            int patternOrdinal = buf.readInt();
            float battleSpeedMult = buf.readFloat();
            int elementOrd = buf.readInt();
            long bulletSeed = buf.readLong();
            client.execute(() -> {
                if (client.field_1755 instanceof BattleScreen bs) {
                    bs.onEnemyTurn(incomingDmg, patternOrdinal, battleSpeedMult, elementOrd, bulletSeed);
                }
            });
        });

        // ── Soul position sync: spectators receive each player's soul rel position ──
        Net121.registerClientReceiver(TurnBattleMod.SOUL_POS_SYNC, (client, handler, buf, responseSender) -> {
            // Sender UUID plus relative coordinates; dropped when no BattleScreen is current.
            UUID senderUUID = buf.method_10790();
            float relX = buf.readFloat();
            float relY = buf.readFloat();
            client.execute(() -> {
                if (client.field_1755 instanceof BattleScreen bs) {
                    bs.onPeerSoulPos(senderUUID, relX, relY);
                }
            });
        });

        // ── HP sync: live HP update ──
        Net121.registerClientReceiver(TurnBattleMod.HP_SYNC, (client, handler, buf, responseSender) -> {
            float hp = buf.readFloat();
            client.execute(() -> {
                if (client.field_1755 instanceof BattleScreen bs) bs.onLiveHpSync(hp);
            });
        });

        // ── Favorite food sync ───────────────────────────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.FAVORITE_SYNC, (client, handler, buf, responseSender) -> {
            int count = buf.readInt();
            java.util.Set<String> favs = new java.util.HashSet<>();
            // Each entry is capped at 128 characters; the new set replaces the old one on the
            // client thread.
            for (int i = 0; i < count; i++) favs.add(buf.method_10800(128));
            client.execute(() -> clientFavoriteFood = favs);
        });

        // ── Mercy added SFX ──────────────────────────────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.MERCY_SFX, (client, handler, buf, responseSender) ->
            client.execute(() -> TurnBattleSounds.playClient(TurnBattleSounds.SND_MERCYADD, 1.0f, 1.0f)));

        // ── Spare threshold update ───────────────────────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.SPARE_THRESHOLD_UPDATE, (client, handler, buf, responseSender) -> {
            float thresh = buf.readFloat();
            client.execute(() -> { if (client.field_1755 instanceof BattleScreen bs) bs.onSpareThresholdUpdate(thresh); });
        });

        // ── Heal play (optional sound + heal number) ──
        Net121.registerClientReceiver(TurnBattleMod.HEAL_PLAY, (client, handler, buf, responseSender) -> {
            // pidx selects which participant the heal number appears on.
            int pidx = buf.readInt();
            float amount = buf.readFloat();
            boolean sfx = buf.readBoolean();
            boolean gold = buf.readBoolean();
            client.execute(() -> {
                // The sound plays even when no BattleScreen is open, but the number is spawned
                // only on one.
                if (sfx) TurnBattleSounds.playClient(TurnBattleSounds.SND_POWER, 1.0f, 1.0f);
                if (client.field_1755 instanceof BattleScreen bs) bs.spawnHealNumber(pidx, amount, gold);
            });
        });

        // ── Overworld heal: sound + world damage HUD heal ──
        Net121.registerClientReceiver(TurnBattleMod.OVERWORLD_HEAL, (client, handler, buf, responseSender) -> {
            float hp = buf.readFloat();
            float maxHp = buf.readFloat();
            float amount = buf.readFloat();
            String name = buf.method_19772();
            boolean hasUuid = buf.readBoolean();
            // The medic UUID is present only when the flag is true; otherwise null is passed to
            // WorldDamageHud.
            java.util.UUID medicUuid = hasUuid ? buf.method_10790() : null;
            client.execute(() -> {
                TurnBattleSounds.playClient(TurnBattleSounds.SND_POWER, 1.0f, 1.0f);
                WorldDamageHud.onHeal(hp, maxHp, amount, name, medicUuid);
            });
        });

        // ── TP sync (live TP update, no sound) ───────────────────────
        Net121.registerClientReceiver(TurnBattleMod.TP_SYNC, (client, handler, buf, responseSender) -> {
            float tp = buf.readFloat();
            // If the packet ends after tp, the maximum defaults to 100.
            float tpMax = buf.isReadable() ? buf.readFloat() : 100f; // maxTp is optional
            client.execute(() -> {
                if (client.field_1755 instanceof BattleScreen bs) bs.onLiveTpSync(tp, tpMax);
            });
        });

        // ── Direct damage enemy turn ─────────────────────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.DIRECT_ENEMY_TURN, (client, handler, buf, responseSender) -> {
            // Target UUIDs follow as a counted list; isTarget is a separate flag.
            float incomingDmg = buf.readFloat();
            String enemyName = buf.method_19772();
            String attackName = buf.method_19772();
            boolean isTarget = buf.readBoolean();
            int visualOrd = buf.readInt();
            int colOverride = buf.readInt();
            int targetCount = buf.readInt();
            java.util.List<java.util.UUID> targetUuids = new java.util.ArrayList<>(targetCount);
            for (int t = 0; t < targetCount; t++) targetUuids.add(buf.method_10790());
            MobAttack.Visual[] visuals = MobAttack.Visual.values();
            // An out-of-range visual ordinal falls back to IMPACT.
            MobAttack.Visual visual = (visualOrd >= 0 && visualOrd < visuals.length) ? visuals[visualOrd] : MobAttack.Visual.IMPACT;
            client.execute(() -> {
                if (client.field_1755 instanceof BattleScreen bs) {
                    bs.onDirectEnemyTurn(incomingDmg, enemyName, attackName, isTarget, visual, colOverride, targetUuids);
                }
            });
        });

        Net121.registerClientReceiver(TurnBattleMod.BATTLE_END, (client, handler, buf, responseSender) -> {
            String outcome = buf.method_19772();
            int bonusExp = buf.readInt();
            client.execute(() -> {
                // Battle entity renderers are cleared even when no BattleScreen is open.
                BattleEntityRenderer.clearAll();
                if (client.field_1755 instanceof BattleScreen bs) {
                    // Outcome strings used below are "win", "mercy" and "run"; the screen receives
                    // whatever string arrives.
                    bs.onBattleEnd(outcome, bonusExp);
                }
                // A boss floor's battle ends as the Descent counts it resolved (win, mercy or run):
                // the pending screen is reopened with the boss defeated.
                if (pendingDepthsScreen != null && pendingDepthsScreen.bossFloor
                        && ("win".equals(outcome) || "mercy".equals(outcome) || "run".equals(outcome)))
                    pendingDepthsScreen.bossDefeated = true;
            });
        });

        // ── Baton pass: server tells client to open target picker ───────────
        Net121.registerClientReceiver(TurnBattleMod.BATON_PASS_START, (client, handler, buf, responseSender) -> {
            // Three parallel arrays; UUIDs arrive as strings, not binary UUIDs.
            int cnt = buf.readInt();
            String[] names = new String[cnt];
            String[] uuids = new String[cnt];
            int[]  souls   = new int[cnt];
            for (int i = 0; i < cnt; i++) {
                names[i] = buf.method_19772();
                uuids[i] = buf.method_19772();
                souls[i] = buf.readInt();
            }
            // Aliases so the closure captures effectively final references.
            String[] fn = names, fu = uuids; int[] fs = souls;
            client.execute(() -> {
                if (client.field_1755 instanceof BattleScreen bs) bs.onBatonPassStart(fn, fu, fs);
            });
        });

        // ── All-Out Attack: start ────────────────────────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.ALL_OUT_START, (client, handler, buf, responseSender) -> {
            int count = buf.readInt();
            String[] names = new String[count];
            int[] soulOrds = new int[count];
            for (int i = 0; i < count; i++) {
                names[i] = buf.method_19772();
                soulOrds[i] = buf.readInt();
            }
            String[] fn = names; int[] fs = soulOrds;
            client.execute(() -> {
                if (client.field_1755 instanceof BattleScreen bs) bs.onAllOutStart(fn, fs);
            });
        });

        // ── All-Out Attack: live vote update ─────────────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.ALL_OUT_UPDATE, (client, handler, buf, responseSender) -> {
            int cnt = buf.readInt();
            // LinkedHashMap keeps wire order. A repeated key overwrites the vote but keeps its
            // first position.
            java.util.LinkedHashMap<String, Integer> votes = new java.util.LinkedHashMap<>();
            for (int i = 0; i < cnt; i++) {
                String key = buf.method_19772();
                int soulOrd = buf.readInt();
                votes.put(key, soulOrd);
            }
            client.execute(() -> {
                if (client.field_1755 instanceof BattleScreen bs) bs.onAllOutUpdate(votes);
            });
        });

        // ── All-Out Attack: execute ───────────────────────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.ALL_OUT_EXEC, (client, handler, buf, responseSender) -> {
            float totalDmg = buf.readFloat();
            client.execute(() -> {
                if (client.field_1755 instanceof BattleScreen bs) bs.onAllOutExec(totalDmg);
            });
        });

        // ── Party member's turn ───────────────────────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.PARTY_MEMBER_TURN, (client, handler, buf, responseSender) -> {
            String memberName = buf.method_19772();
            int classOrd = buf.readInt();
            float partyMemberTp = buf.readFloat();
            // Stored in clientActiveRecruit even when no BattleScreen is open.
            int actingSlotCode = buf.readInt();
            boolean memberHasRecruit = buf.readBoolean();
            SoulType memberRecruitSoul = null;
            // The recruit soul ordinal is on the wire only when the flag is true.
            if (memberHasRecruit) {
                int rso = buf.readInt();
                if (rso >= 0 && rso < SoulType.values().length) memberRecruitSoul = SoulType.values()[rso];
            }
            java.util.List<BattleScreen.ParticipantInfo> plist = new java.util.ArrayList<>();
            int pc = buf.readInt();
            for (int i = 0; i < pc; i++) {
                String pName = buf.method_19772(); java.util.UUID pUuid = buf.method_10790();
                float pHp = buf.readFloat(); float pMaxHp = buf.readFloat(); float pTp = buf.readFloat();
                boolean pIsCur = buf.readBoolean(); boolean pIsMine = buf.readBoolean();
                int pSoulOrd = buf.readInt(); SoulType pSoul = (pSoulOrd >= 0 && pSoulOrd < SoulType.values().length) ? SoulType.values()[pSoulOrd] : null;
                int pShield = buf.readInt(); int pPower = buf.readInt();
                boolean pFrozen = buf.readBoolean(), pBurned = buf.readBoolean(), pAsleep = buf.readBoolean(), pConfused = buf.readBoolean();
                int pVesselOrd = buf.readInt();
                plist.add(new BattleScreen.ParticipantInfo(pName, pHp, pMaxHp, pTp, pIsCur, pIsMine, pSoul, pShield, pPower, pVesselOrd, pUuid, pFrozen, pBurned, pAsleep, pConfused));
            }

            final SoulType fRecruitSoul = memberRecruitSoul;
            client.execute(() -> {
                clientActiveRecruit = actingSlotCode;
                if (client.field_1755 instanceof BattleScreen bs) {
                    bs.onPartyMemberTurn(memberName, classOrd, partyMemberTp, plist, fRecruitSoul);
                }
            });
        });

        // ── Participant update ──
        Net121.registerClientReceiver(TurnBattleMod.PARTICIPANT_UPDATE, (client, handler, buf, responseSender) -> {
            // Same 15-field participant layout as in BATTLE_START.
            java.util.List<BattleScreen.ParticipantInfo> plist = new java.util.ArrayList<>();
            int pc = buf.readInt();
            for (int i = 0; i < pc; i++) {
                String pName = buf.method_19772(); java.util.UUID pUuid = buf.method_10790();
                float pHp = buf.readFloat(); float pMaxHp = buf.readFloat(); float pTp = buf.readFloat();
                boolean pIsCur = buf.readBoolean(); boolean pIsMine = buf.readBoolean();
                int pSoulOrd = buf.readInt(); SoulType pSoul = (pSoulOrd >= 0 && pSoulOrd < SoulType.values().length) ? SoulType.values()[pSoulOrd] : null;
                int pShield = buf.readInt(); int pPower = buf.readInt();
                boolean pFrozen = buf.readBoolean(), pBurned = buf.readBoolean(), pAsleep = buf.readBoolean(), pConfused = buf.readBoolean();
                int pVesselOrd = buf.readInt();
                plist.add(new BattleScreen.ParticipantInfo(pName, pHp, pMaxHp, pTp, pIsCur, pIsMine, pSoul, pShield, pPower, pVesselOrd, pUuid, pFrozen, pBurned, pAsleep, pConfused));
            }
            client.execute(() -> {
                if (client.field_1755 instanceof BattleScreen bs) {
                    bs.updateParticipants(plist);
                }
            });
        });

        // ── INTRO_START: open the intro dialogue ────────────────
        Net121.registerClientReceiver(TurnBattleMod.INTRO_START, (client, handler, buf, responseSender) -> {
            boolean initStoryMode = buf.readBoolean();
            client.execute(() -> {
                // Stored before the screen check, so the flag updates even when DialogueScreen is
                // already open.
                storyModeEnabled = initStoryMode;
                // An already open DialogueScreen is kept rather than restarted.
                if (!(client.field_1755 instanceof DialogueScreen)) {
                    client.method_1507(new DialogueScreen());
                }
            });
        });

        // ── Vessel nickname confirmed → advance dialogue if screen is open ──────────────
        Net121.registerClientReceiver(TurnBattleMod.VESSEL_NAME, (client, handler, buf, responseSender) -> {
            // Name capped at 32 characters; ignored unless DialogueScreen is current.
            String vName = buf.method_10800(32);
            client.execute(() -> {
                if (client.field_1755 instanceof DialogueScreen ds) ds.onNameConfirmed(vName);
            });
        });

        // ── GASTER_TRIGGER: disconnect and return to the title screen ───
        Net121.registerClientReceiver(TurnBattleMod.GASTER_TRIGGER, (client, handler, buf, responseSender) -> {
            // Three steps in this order on the client thread; the world call is skipped when no
            // world is loaded.
            client.execute(() -> {
                if (client.field_1687 != null) client.field_1687.method_8525();
                client.method_18099();
                client.method_1507(new class_442());
            });
        });

        // ── Party state ──
        Net121.registerClientReceiver(TurnBattleMod.PARTY_INFO, (client, handler, buf, responseSender) -> {
            // Field order: level, hp, maxHp, class, member, party hp pair, race, soul-removed
            // flag, absorbed souls, player stats, then a level plus stats for every PartyMember.
            int level            = buf.readInt();
            float hp             = buf.readFloat();
            float maxHp          = buf.readFloat();
            int classOrd         = buf.readInt();
            int memberOrd        = buf.readInt();
            float partyHp        = buf.readFloat();
            float partyMaxHp     = buf.readFloat();
            int raceOrd          = buf.readInt();
            boolean soulRemovedVal = buf.readBoolean();
            int absorbCount      = buf.readInt();
            java.util.List<String> absorbedList = new java.util.ArrayList<>();
            for (int i = 0; i < absorbCount; i++) absorbedList.add(buf.method_10800(32));
            // Seven ints via readCharStats.
            CharStats pStats = readCharStats(buf);
            // The client's PartyMember count must equal the server's, or the stats loop reads the
            // wrong number of fields.
            int numMembers = PartyMember.values().length;
            CharStats[] mStats = new CharStats[numMembers];
            int[] mLevels = new int[numMembers];
            for (int i = 0; i < numMembers; i++) {
                mLevels[i] = buf.readInt();
                mStats[i] = readCharStats(buf);
            }
            client.execute(() -> {
                clientPlayerStats = pStats;
                clientPartyMember = memberOrd;
                clientPlayerLevel = level;
                PlayerClass[] pcs = PlayerClass.values();
                // An invalid class ordinal keeps the current class instead of resetting it.
                clientPlayerClass = (classOrd >= 0 && classOrd < pcs.length) ? pcs[classOrd] : clientPlayerClass;
                CharacterRace[] races = CharacterRace.values();
                clientPlayerRace = (raceOrd >= 0 && raceOrd < races.length) ? races[raceOrd] : CharacterRace.HUMAN;
                clientSoulRemoved    = soulRemovedVal;
                clientAbsorbedSouls  = absorbedList;
                // A removed soul forces summon off and, if a reveal was last sent as true, tells
                // the server false.
                if (clientSoulRemoved) {
                    SoulGlowRenderer.setManualSummon(false);
                    if (lastRevealHeld) {
                        lastRevealHeld = false;
                        class_2540 rb2 = PacketByteBufs.create(); rb2.method_52964(false);
                        Net121.sendToServer(TurnBattleMod.SOUL_REVEAL, rb2);
                    }
                }
                // The screen receives the raw ordinals and the new stats objects.
                if (client.field_1755 instanceof PartyScreen ps)
                    ps.onPartyInfo(level, hp, maxHp, classOrd, memberOrd, partyHp, partyMaxHp, pStats, mStats, mLevels);
            });
        });

        // ── Equipped weapon info ─────────────────────────────────────────────

        Net121.registerClientReceiver(TurnBattleMod.EQUIP_INFO, (client, handler, buf, responseSender) -> {
            // An item is present only when the flag is true. A null tag, or an empty result from
            // method_57360, leaves class_1799.field_8037.
            boolean hasEquipped    = buf.readBoolean();
            class_1799 equipped = class_1799.field_8037;
            if (hasEquipped) {
                class_2487 t = buf.method_10798();
                if (t != null) equipped = class_1799
                        .method_57360(client.field_1687 != null ? client.field_1687.method_30349() : null, t)
                        .orElse(class_1799.field_8037);
            }
            boolean hasPartyEquipped     = buf.readBoolean();
            class_1799 partyEquipped   = class_1799.field_8037;
            if (hasPartyEquipped) {
                class_2487 t = buf.method_10798();
                if (t != null) partyEquipped = class_1799
                        .method_57360(client.field_1687 != null ? client.field_1687.method_30349() : null, t)
                        .orElse(class_1799.field_8037);
            }
            // Inventory entries are slot/stack pairs; a null tag still yields field_8037, so slot
            // and stack arrays stay index-aligned.
            int count = buf.readInt();
            int[] invSlots     = new int[count];
            class_1799[] invStacks = new class_1799[count];
            for (int i = 0; i < count; i++) {
                invSlots[i]  = buf.readInt();
                class_2487 t = buf.method_10798();
                invStacks[i] = t != null
                    ? class_1799.method_57360(client.field_1687 != null ? client.field_1687.method_30349() : null, t).orElse(class_1799.field_8037)
                    : class_1799.field_8037;
            }
            final class_1799 fEquipped = equipped, fPartyEquipped = partyEquipped;
            final int[] fSlots = invSlots;
            final class_1799[] fStacks = invStacks;
            client.execute(() -> {
                clientEquippedWeapon     = fEquipped;
                clientPartyEquippedWeapon  = fPartyEquipped;
                // The statics update first; PartyScreen is notified only if current.
                if (client.field_1755 instanceof PartyScreen ps)
                    ps.onEquipInfo(fEquipped, fPartyEquipped, fSlots, fStacks);
            });
        });

        // ── Equipped accessory info ──────────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.ACCESSORY_INFO, (client, handler, buf, responseSender) -> {
            // Same layout as EQUIP_INFO minus the party weapon.
            boolean hasEquipped    = buf.readBoolean();
            class_1799 equipped = class_1799.field_8037;
            if (hasEquipped) {
                class_2487 t = buf.method_10798();
                if (t != null) equipped = class_1799
                        .method_57360(client.field_1687 != null ? client.field_1687.method_30349() : null, t)
                        .orElse(class_1799.field_8037);
            }
            int count = buf.readInt();
            int[] invSlots     = new int[count];
            class_1799[] invStacks = new class_1799[count];
            for (int i = 0; i < count; i++) {
                invSlots[i]  = buf.readInt();
                class_2487 t = buf.method_10798();
                invStacks[i] = t != null
                    ? class_1799.method_57360(client.field_1687 != null ? client.field_1687.method_30349() : null, t).orElse(class_1799.field_8037)
                    : class_1799.field_8037;
            }
            final class_1799 fEquipped = equipped;
            final int[] fSlots = invSlots;
            final class_1799[] fStacks = invStacks;
            client.execute(() -> {
                clientEquippedAccessory     = fEquipped;
                if (client.field_1755 instanceof PartyScreen ps)
                    ps.onAccessoryInfo(fEquipped, fSlots, fStacks);
            });
        });

        // ── Equipped armor info ──────────────────────────────────

        Net121.registerClientReceiver(TurnBattleMod.ARMOR_INFO, (client, handler, buf, responseSender) -> {
            // Exactly two armor slots, each with its own presence flag.
            class_1799[] equipped = new class_1799[2];
            for (int i = 0; i < 2; i++) {
                boolean has = buf.readBoolean();
                if (has) {
                    class_2487 t = buf.method_10798();
                    equipped[i] = t != null
                        ? class_1799.method_57360(client.field_1687 != null ? client.field_1687.method_30349() : null, t).orElse(class_1799.field_8037)
                        : class_1799.field_8037;
                } else {
                    equipped[i] = class_1799.field_8037;
                }
            }
            int count = buf.readInt();
            int[] invSlots     = new int[count];
            class_1799[] invStacks = new class_1799[count];
            for (int i = 0; i < count; i++) {
                invSlots[i]  = buf.readInt();
                class_2487 t = buf.method_10798();
                invStacks[i] = t != null
                    ? class_1799.method_57360(client.field_1687 != null ? client.field_1687.method_30349() : null, t).orElse(class_1799.field_8037)
                    : class_1799.field_8037;
            }
            final class_1799[] fEquipped = equipped;
            final int[] fSlots = invSlots;
            final class_1799[] fStacks = invStacks;
            client.execute(() -> {
                // Replaces the static array reference with the new two-element array.
                clientEquippedArmor = fEquipped;
                if (client.field_1755 instanceof PartyScreen ps)
                    ps.onArmorInfo(fEquipped, fSlots, fStacks);
            });
        });

        // ── BESTIARY_DATA: server → defeated key list ──────────────────────
        Net121.registerClientReceiver(TurnBattleMod.BESTIARY_DATA, (client, handler, buf, responseSender) -> {
            // Opens BestiaryScreen on every receipt, replacing whatever screen is current.
            int count = buf.readInt();
            java.util.Set<String> defeated = new java.util.HashSet<>();
            for (int i = 0; i < count; i++) defeated.add(buf.method_19772());
            client.execute(() -> {
                // Only open while a player exists
                if (client.field_1724 != null)
                    client.method_1507(new BestiaryScreen(defeated));
            });
        });

        // Updates both level fields, unlike SAVE_POINT_ACK, which touches only clientLevel.
        Net121.registerClientReceiver(TurnBattleMod.LEVEL_UPDATE, (client, handler, buf, responseSender) -> {
            int newLevel    = buf.readInt();
            int newExp      = buf.readInt();
            int newExpNeeded = buf.readInt();
            boolean leveledUp = buf.readBoolean();
            client.execute(() -> {
                clientPlayerLevel = newLevel;
                clientLevel       = newLevel;
                clientExp         = newExp;
                clientExpNeeded   = newExpNeeded;
                // The level-up sound plays even when no BattleScreen is open.
                if (leveledUp) TurnBattleSounds.playClient(TurnBattleSounds.SND_LEVELUPMIX, 1.0f, 1.0f);
                if (client.field_1755 instanceof BattleScreen bs)
                    bs.onLevelUpdate(newLevel, newExp, newExpNeeded, leveledUp);
            });
        });

        Net121.registerClientReceiver(TurnBattleMod.VESSEL_INFO, (client, handler, buf, responseSender) -> {
            int choice = buf.readInt();
            // The name is optional. An empty or missing name keeps the previous clientVesselName,
            // so this packet cannot clear it.
            String vname = buf.isReadable() ? buf.method_19772() : "";
            client.execute(() -> {
                vesselChoice = choice;
                if (!vname.isEmpty()) clientVesselName = vname;
                if (client.field_1755 instanceof PartyScreen ps)
                    ps.onVesselInfo(choice);
            });
        });

        // The ordinal is read only when the flag is true; the free-roll flag always follows.
        Net121.registerClientReceiver(TurnBattleMod.SOUL_INFO, (client, handler, buf, responseSender) -> {
            boolean hasSoul = buf.readBoolean();
            SoulType soul = null;
            if (hasSoul) {
                int ord = buf.readInt();
                if (ord >= 0 && ord < SoulType.values().length) soul = SoulType.values()[ord];
            }
            boolean freeRollUsed = buf.readBoolean();
            final SoulType fSoul = soul;
            final boolean fFreeUsed = freeRollUsed;
            client.execute(() -> {
                clientSoul = fSoul;
                // PartyScreen gets the soul even when it is null; DialogueScreen is notified only
                // for a non-null soul.
                if (client.field_1755 instanceof PartyScreen ps)
                    ps.onSoulInfo(fSoul, fFreeUsed);
                // If the dialogue screen is open, notify it that the soul is ready
                if (fSoul != null && client.field_1755 instanceof DialogueScreen ds)
                    ds.onSoulRevealReady(fSoul);
            });
        });

        // Skill names capped at 64 characters, followed by one points value and skill list per
        // PartyMember.
        Net121.registerClientReceiver(TurnBattleMod.SKILL_INFO, (client, handler, buf, responseSender) -> {
            int pts   = buf.readInt();
            int count = buf.readInt();
            java.util.Set<String> skills = new java.util.HashSet<>();
            for (int i = 0; i < count; i++) skills.add(buf.method_10800(64));
            int ucount = buf.readInt();
            java.util.Set<String> uneq = new java.util.HashSet<>();
            for (int i = 0; i < ucount; i++) uneq.add(buf.method_10800(64));
            int numMembers = PartyMember.values().length;
            int[] partyPts = new int[numMembers];
            // Raw array for the same generic-array reason as the static fields.
            java.util.Set<String>[] partySkills = new java.util.HashSet[numMembers];
            for (int mi = 0; mi < numMembers; mi++) {
                partyPts[mi] = buf.readInt();
                int pc = buf.readInt();
                partySkills[mi] = new java.util.HashSet<>();
                for (int j = 0; j < pc; j++) partySkills[mi].add(buf.method_10800(64));
            }
            client.execute(() -> {
                clientSkillPoints          = pts;
                clientUnlockedSkills       = skills;
                clientUnequippedSkills     = uneq;
                clientPartySkillPoints     = partyPts;
                // Writes into the existing array element by element, keeping the array object
                // alive, while clientPartySkillPoints is swapped for the new array.
                for (int mi = 0; mi < numMembers; mi++) clientPartyUnlockedSkills[mi] = partySkills[mi];
                // If a skill screen open is pending, open the skill tree now.
                if (pendingCodexOpen) {
                    // The flag is cleared first, so only one SKILL_INFO opens the tree. The
                    // current screen is passed to SkillTreeScreen, and later packets only refresh
                    // an open SkillCodexScreen.
                    pendingCodexOpen = false;
                    client.method_1507(new SkillTreeScreen(client.field_1755));
                } else if (client.field_1755 instanceof SkillCodexScreen scs)
                    scs.refreshData(clientSkillPoints, clientUnlockedSkills);
            });
        });

        // ── Roguelite S2C handlers ────────────────────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.ROGUE_OPEN, (client, handler, buf, responseSender) -> {
            // Both branches request fresh ROGUE_INFO; only an open RogueliteScreen is closed.
            boolean open = buf.readBoolean();
            client.execute(() -> {
                if (open) {
                    RogueliteScreen screen = new RogueliteScreen();
                    client.method_1507(screen);
                    // Request info to populate the screen
                    Net121.sendToServer(TurnBattleMod.ROGUE_INFO_REQUEST, PacketByteBufs.empty());
                } else {
                    // Close if open
                    if (client.field_1755 instanceof RogueliteScreen) client.method_1507(null);
                    // Still request fresh info
                    Net121.sendToServer(TurnBattleMod.ROGUE_INFO_REQUEST, PacketByteBufs.empty());
                }
            });
        });

        // Order: enabled, shards, exp level, optional chosen soul, in-run flag, online players as
        // name/UUID pairs, party names.
        Net121.registerClientReceiver(TurnBattleMod.ROGUE_INFO, (client, handler, buf, responseSender) -> {
            boolean enabled = buf.readBoolean();
            int shards    = buf.readInt();
            int expLvl    = buf.readInt();
            boolean hasChosen = buf.readBoolean();
            SoulType chosenSoul = null;
            if (hasChosen) {
                int ord = buf.readInt();
                if (ord >= 0 && ord < SoulType.values().length) chosenSoul = SoulType.values()[ord];
            }
            boolean inRun = buf.readBoolean();
            int playerCount = buf.readInt();
            java.util.List<String> names = new java.util.ArrayList<>();
            java.util.List<java.util.UUID> uuids = new java.util.ArrayList<>();
            for (int i = 0; i < playerCount; i++) {
                names.add(buf.method_19772());
                uuids.add(buf.method_10790());
            }
            int partyCount = buf.readInt();
            java.util.List<String> partyNames = new java.util.ArrayList<>();
            for (int i = 0; i < partyCount; i++) partyNames.add(buf.method_19772());
            final SoulType fChosen = chosenSoul;
            final boolean fInRun = inRun;
            final java.util.List<String> fPartyNames = partyNames;
            client.execute(() -> {
                rogueliteInRun   = fInRun;
                isRogueliteWorld = enabled;
                // While in a run, rogueElapsedTicks is left to ROGUE_TIMER packets.
                if (!fInRun) rogueElapsedTicks = -1;
                // Rebuilt from scratch each time, so players absent from this packet disappear
                // from the list.
                onlinePlayers.clear();
                for (int i = 0; i < names.size(); i++)
                    onlinePlayers.add(new OnlinePlayerEntry(names.get(i), uuids.get(i)));
                // RogueliteScreen and PartyScreen are each notified only if current.
                if (client.field_1755 instanceof RogueliteScreen rs)
                    rs.onRogueInfo(enabled, shards, expLvl, fChosen, fInRun, names, uuids, fPartyNames);

                // Refresh the party screen's online player list live
                if (client.field_1755 instanceof PartyScreen ps)
                    ps.onOnlinePlayers(names, uuids);
            });
        });

        // Worked example: -1 marks no run and clears rogueliteInRun; 0 or more sets it.
        Net121.registerClientReceiver(TurnBattleMod.ROGUE_TIMER, (client, handler, buf, responseSender) -> {
            long elapsedTicks = buf.readLong();
            client.execute(() -> {
                rogueElapsedTicks = elapsedTicks;
                rogueliteInRun    = (elapsedTicks >= 0);
            });
        });

        // ── Card system ───────────────────────────────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.ROGUE_CARD_DRAW, (client, handler, buf, responseSender) -> {
            // Card strings capped at 256 characters; opens CardDrawScreen unconditionally.
            int count = buf.readInt();
            java.util.List<String> cards = new java.util.ArrayList<>();
            for (int i = 0; i < count; i++) cards.add(buf.method_10800(256));
            client.execute(() -> client.method_1507(new CardDrawScreen(cards)));
        });

        // Skill strings capped at 256, unique cards at 64, then exactly six stat bonuses in the
        // order OFF DEF MAG IQ VIT LUK.
        Net121.registerClientReceiver(TurnBattleMod.ROGUE_SKILLS, (client, handler, buf, responseSender) -> {
            int count = buf.readInt();
            java.util.List<String> skills = new java.util.ArrayList<>();
            for (int i = 0; i < count; i++) skills.add(buf.method_10800(256));
            int uCount = buf.readInt();
            java.util.List<String> uniques = new java.util.ArrayList<>();
            for (int i = 0; i < uCount; i++) uniques.add(buf.method_10800(64));
            int[] statBonuses = new int[6];
            for (int i = 0; i < 6; i++) statBonuses[i] = buf.readInt();
            clientRogueSkills       = skills;
            clientUniqueCards       = uniques;
            clientCardStatBonuses   = statBonuses;
        });

        // ── SKILL_PLAY — remote player activated skill in battle ─────────────
        Net121.registerClientReceiver(TurnBattleMod.SKILL_PLAY, (client, handler, buf, responseSender) -> {
            int skillOrdinal  = buf.readInt();
            int clsOrd        = buf.readInt();
            int targetIndex   = buf.readInt();
            client.execute(() -> {
                if (client.field_1755 instanceof BattleScreen bs) {
                    // An ordinal past the end is clamped to the last PlayerClass; for example 99
                    // maps to the final constant.
                    PlayerClass cls = PlayerClass.values()[Math.min(clsOrd, PlayerClass.values().length - 1)];
                    bs.playRemoteSkillEffect(skillOrdinal, cls, targetIndex);
                }
            });
        });

        // ── BASH_PLAY — remote bash animation to all spectators ──────────────
        Net121.registerClientReceiver(TurnBattleMod.BASH_PLAY, (client, handler, buf, responseSender) -> {
            // RGB colour and target index passed straight to the screen.
            int  colorRgb     = buf.readInt();
            int  targetIndex  = buf.readInt();
            client.execute(() -> {
                if (client.field_1755 instanceof BattleScreen bs)
                    bs.playRemoteBashEffect(colorRgb, targetIndex);
            });
        });

        // ── BASH_QTE_START — interactive QTE for bash attack ─────────────────
        Net121.registerClientReceiver(TurnBattleMod.BASH_QTE_START, (client, handler, buf, responseSender) -> {
            // The leading string is read only to keep the fields after it aligned.
            buf.method_19772(); // unused
            int  colorRgb     = buf.readInt();
            int  targetIndex  = buf.readInt();
            boolean crit      = buf.readBoolean();
            float  critCenter = buf.readFloat();
            boolean isMyBash  = buf.readBoolean();
            client.execute(() -> {
                if (client.field_1755 instanceof BattleScreen bs)
                    bs.onBashQteStart(colorRgb, targetIndex, crit, critCenter, isMyBash);
            });
        });

        // ── SHIELD_PARRY_RESULT ─────
        Net121.registerClientReceiver(TurnBattleMod.SHIELD_PARRY_RESULT, (client, handler, buf, responseSender) -> {
            // Dropped when no BattleScreen is current.
            boolean success = buf.readBoolean();
            client.execute(() -> {
                if (client.field_1755 instanceof BattleScreen bs)
                    bs.onShieldParryResult(success);
            });
        });

        // ── VESSEL_ANIM — custom animation for a party member's character sprite ──
        Net121.registerClientReceiver(TurnBattleMod.VESSEL_ANIM, (client, handler, buf, responseSender) -> {
            // Party index and animation ordinal passed unchanged to setVesselAnim.
            int partyIdx = buf.readInt();
            int animOrd  = buf.readInt();
            client.execute(() -> {
                if (client.field_1755 instanceof BattleScreen bs)
                    bs.setVesselAnim(partyIdx, animOrd);
            });
        });

        // ── WORLD_TYPE_OPEN — open the world type selection screen ───
        Net121.registerClientReceiver(TurnBattleMod.WORLD_TYPE_OPEN, (client, handler, buf, responseSender) ->
                client.execute(() -> {
                    // An already open WorldTypeSelectScreen is kept rather than replaced.
                    if (!(client.field_1755 instanceof WorldTypeSelectScreen))
                        client.method_1507(new WorldTypeSelectScreen());
                }));


        // ── BOSS_BEACON_SYNC — open / update or close the boss beacon screen ──
        Net121.registerClientReceiver(TurnBattleMod.BOSS_BEACON_SYNC, (client, handler, buf, responseSender) -> {
            // The whole payload is read even when forceClose is set, and it is then ignored.
            boolean forceClose = buf.readBoolean();
            int bx = buf.readInt(), by = buf.readInt(), bz = buf.readInt();
            boolean isHost = buf.readBoolean();
            int diff = buf.readInt();
            int count = buf.readInt();
            java.util.List<BossBeaconScreen.PlayerInfo> players = new java.util.ArrayList<>();
            for (int i = 0; i < count; i++) {
                String pName = buf.method_10800(64);
                boolean pHost = buf.readBoolean();
                players.add(new BossBeaconScreen.PlayerInfo(pName, pHost));
            }
            class_2338 pos = new class_2338(bx, by, bz);
            client.execute(() -> {
                if (forceClose) {
                    if (client.field_1755 instanceof BossBeaconScreen) client.method_1507(null);
                    return;
                }
                // Opens BossBeaconScreen if needed; the cast below relies on the screen just
                // opened being current.
                if (!(client.field_1755 instanceof BossBeaconScreen))
                    client.method_1507(new BossBeaconScreen());
                ((BossBeaconScreen) client.field_1755).onSync(pos, isHost, diff, players);
            });
        });

        // ── Dark Fountain: open prompt screen ───────────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.DARK_FOUNTAIN_PROMPT, (client, handler, buf, rs) -> {
            // Opens DarkFountainScreen unconditionally with the four values.
            int avgLevel = buf.readInt();
            float diffMult = buf.readFloat();
            String oreType = buf.method_10800(32);
            int sealCount = buf.readInt();
            client.execute(() -> client.method_1507(new DarkFountainScreen(avgLevel, diffMult, oreType, sealCount)));
        });

        // ── Dark Fountain: seal count update ─────────────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.DARK_FOUNTAIN_SEALS, (client, handler, buf, rs) -> {
            // Ignored unless DarkFountainScreen is current.
            int seals = buf.readInt();
            client.execute(() -> {
                if (client.field_1755 instanceof DarkFountainScreen dfs)
                    dfs.updateSealCount(seals);
            });
        });

        // Worked example: required 5 and completed 2 leave 3 remaining. Both fields are written
        // directly on the receiving thread.
        Net121.registerClientReceiver(TurnBattleMod.DARK_FOUNTAIN_ENCOUNTER, (client, handler, buf, rs) -> {
            int required  = buf.readInt();
            int completed = buf.readInt();
            darkFountainBattlesRequired  = required;
            darkFountainBattlesRemaining = required - completed;
        });

        // ── Dark Fountain: fade in / out ─────────────────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.DARK_FOUNTAIN_FADE, (client, handler, buf, rs) -> {
            // refreshOnly keeps an open fountain menu and is also passed to startFade.
            boolean isIn      = buf.readBoolean();
            int     colorRgb  = buf.readInt();
            int     slotId    = buf.readInt();
            boolean refreshOnly = buf.readBoolean();
            client.execute(() -> {
                // Close any open fountain menu when the fade starts,
                // skip for refresh-only re-seeds so the menu stays open.
                if (!refreshOnly && (client.field_1755 instanceof DarkFountainScreen
                        || client.field_1755 instanceof DarkWorldCreationScreen
                        || client.field_1755 instanceof DarkFountainSealScreen)) {
                    client.method_1507(null);
                }
                // Runs after any screen close, with the client passed along.
                DarkFountainClient.startFade(isIn, colorRgb, slotId, refreshOnly, client);
            });
        });

        // ── Dark Fountain: departing soul effect on all clients ──────────────
        Net121.registerClientReceiver(TurnBattleMod.DARK_FOUNTAIN_SEAL_START, (client, handler, buf, rs) -> {
            // Each departing soul is UUID, soul ordinal and three doubles; an invalid ordinal
            // becomes null.
            int count = buf.readInt();
            java.util.List<DarkFountainSealEffect.DepartingSoul> souls = new java.util.ArrayList<>();
            for (int i = 0; i < count; i++) {
                java.util.UUID uuid   = buf.method_10790();
                int soulOrd           = buf.readInt();
                double x = buf.readDouble(), y = buf.readDouble(), z = buf.readDouble();
                SoulType soulType = (soulOrd >= 0 && soulOrd < SoulType.values().length)
                        ? SoulType.values()[soulOrd] : null;
                souls.add(new DarkFountainSealEffect.DepartingSoul(uuid, soulType, x, y, z));
            }
            client.execute(() -> {
                // Closes DarkFountainSealScreen, clears the reveal state, then starts the effect.
                if (client.field_1755 instanceof DarkFountainSealScreen)
                    client.method_1507(null);
                // Clear local summon/reveal state
                SoulGlowRenderer.setManualSummon(false);
                WorldDamageHud.setRHeld(false);
                if (lastRevealHeld) {
                    lastRevealHeld = false;
                    class_2540 rb = PacketByteBufs.create();
                    rb.method_52964(false);
                    Net121.sendToServer(TurnBattleMod.SOUL_REVEAL, rb);
                }
                DarkFountainSealEffect.start(souls);
            });
        });

        // ── Dark Fountain: create sparkle ───────────
        Net121.registerClientReceiver(TurnBattleMod.DARK_FOUNTAIN_CREATE_SPARKLE, (client, handler, buf, rs) -> {
            // Two x/z points plus one shared y, passed in that order.
            double lx = buf.readDouble(), lz = buf.readDouble();
            double rx = buf.readDouble(), rz = buf.readDouble();
            double cy = buf.readDouble();
            client.execute(() -> DarkFountainCreateSparkleEffect.start(lx, lz, rx, rz, cy));
        });

        // ── Dark Fountain: open Dark World creator ───────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.DARK_WORLD_CREATE_MENU, (client, handler, buf, rs) ->
            client.execute(() -> client.method_1507(new DarkWorldCreationScreen())));

        // ── Dark Fountain: open seal screen ──────────────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.DARK_FOUNTAIN_SEAL_PROMPT, (client, handler, buf, rs) ->
            client.execute(() -> client.method_1507(new DarkFountainSealScreen())));

        // ── Recruit info (slots + unlock state) ──────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.RECRUIT_INFO, (client, handler, buf, responseSender) -> {
            // Active and second slots come first, then the custom recruits, then the built-in
            // recruits.
            int active       = buf.readInt();
            int secondActive = buf.readInt();
            // Read custom recruit data
            int customCount = buf.readInt();
            String[] cNames = new String[customCount];
            int[] cClasses = new int[customCount];
            int[] cSouls = new int[customCount];
            int[] cLevels = new int[customCount];
            float[] cHp = new float[customCount];
            float[] cMaxHp = new float[customCount];
            int[] cSp = new int[customCount];
            // Raw arrays with unchecked warnings suppressed; each element is created inside the
            // loop.
            @SuppressWarnings("unchecked") java.util.Set<String>[] cSkills = new java.util.HashSet[customCount];
            @SuppressWarnings("unchecked") java.util.Set<String>[] cUneq = new java.util.HashSet[customCount];
            CharStats[] cStats = new CharStats[customCount];
            class_1799[] cWeapons = new class_1799[customCount];
            class_1799[] cAccessories = new class_1799[customCount];
            class_1799[][] cArmor = new class_1799[customCount][2];
            for (int ci = 0; ci < customCount; ci++) {
                cNames[ci] = buf.method_10800(32);
                cClasses[ci] = buf.readInt();
                cSouls[ci] = buf.readInt();
                cLevels[ci] = buf.readInt();
                cHp[ci] = buf.readFloat();
                cMaxHp[ci] = buf.readFloat();
                cSp[ci] = buf.readInt();
                int sc = buf.readInt(); cSkills[ci] = new java.util.HashSet<>();
                for (int j = 0; j < sc; j++) cSkills[ci].add(buf.method_10800(64));
                int uc = buf.readInt(); cUneq[ci] = new java.util.HashSet<>();
                for (int j = 0; j < uc; j++) cUneq[ci].add(buf.method_10800(64));
                // Seven stat ints, inline in the same order as readCharStats.
                cStats[ci] = new CharStats();
                cStats[ci].offense = buf.readInt(); cStats[ci].defense = buf.readInt();
                cStats[ci].magic = buf.readInt(); cStats[ci].iq = buf.readInt();
                cStats[ci].vitality = buf.readInt(); cStats[ci].luck = buf.readInt();
                cStats[ci].unspent = buf.readInt();
                boolean crHasWeapon = buf.readBoolean();
                // Without a world this falls back to class_5455.field_40585 as the registry
                // argument, unlike EQUIP_INFO, which passes null.
                if (crHasWeapon) { class_2487 wNbt = buf.method_10798(); cWeapons[ci] = wNbt != null ? class_1799.method_57360(client.field_1687 != null ? client.field_1687.method_30349() : class_5455.field_40585, wNbt).orElse(class_1799.field_8037) : class_1799.field_8037; } else cWeapons[ci] = class_1799.field_8037;
                boolean crHasAcc = buf.readBoolean();
                if (crHasAcc) { class_2487 aNbt = buf.method_10798(); cAccessories[ci] = aNbt != null ? class_1799.method_57360(client.field_1687 != null ? client.field_1687.method_30349() : class_5455.field_40585, aNbt).orElse(class_1799.field_8037) : class_1799.field_8037; } else cAccessories[ci] = class_1799.field_8037;
                // Two armor slots per custom recruit, each with its own flag.
                for (int ai = 0; ai < 2; ai++) { boolean crHasArmor = buf.readBoolean(); if (crHasArmor) { class_2487 armNbt = buf.method_10798(); cArmor[ci][ai] = armNbt != null ? class_1799.method_57360(client.field_1687 != null ? client.field_1687.method_30349() : class_5455.field_40585, armNbt).orElse(class_1799.field_8037) : class_1799.field_8037; } else cArmor[ci][ai] = class_1799.field_8037; }
            }
            // The server's built-in recruit count, which may differ from Recruit.values().length.
            int count        = buf.readInt();
            boolean[] unlocked = new boolean[count];
            int[] levels        = new int[count];
            float[] hp           = new float[count];
            float[] maxHp        = new float[count];
            int[] sp            = new int[count];
            CharStats[] stats = new CharStats[count];
            @SuppressWarnings("unchecked")
            java.util.Set<String>[] skills      = new java.util.HashSet[count];
            // One set for all built-in recruits, so duplicates across recruits collapse into one
            // entry.
            java.util.Set<String> recruitUneq   = new java.util.HashSet<>();
            class_1799[] weapons = new class_1799[count];
            class_1799[] accessories = new class_1799[count];
            class_1799[][] armorArr = new class_1799[count][2];
            for (int i = 0; i < count; i++) {
                unlocked[i] = buf.readBoolean();
                levels[i]   = buf.readInt();
                hp[i]       = buf.readFloat();
                maxHp[i]    = buf.readFloat();
                sp[i]       = buf.readInt();
                stats[i]    = new CharStats();
                stats[i].offense  = buf.readInt();
                stats[i].defense  = buf.readInt();
                stats[i].magic    = buf.readInt();
                stats[i].iq       = buf.readInt();
                stats[i].vitality = buf.readInt();
                stats[i].luck     = buf.readInt();
                stats[i].unspent  = buf.readInt();
                // Skills
                int sc = buf.readInt();
                skills[i] = new java.util.HashSet<>();
                for (int j = 0; j < sc; j++) skills[i].add(buf.method_10800(64));
                // Unequipped skills
                int uc = buf.readInt();
                for (int j = 0; j < uc; j++) recruitUneq.add(buf.method_10800(64));
                // Recruit weapon NBT
                boolean hasW = buf.readBoolean();
                if (hasW) {
                    class_2487 wNbt = buf.method_10798();
                    weapons[i] = wNbt != null ? class_1799.method_57360(client.field_1687 != null ? client.field_1687.method_30349() : class_5455.field_40585, wNbt).orElse(class_1799.field_8037) : class_1799.field_8037;
                } else weapons[i] = class_1799.field_8037;
                // Recruit accessory NBT
                boolean hasA = buf.readBoolean();
                if (hasA) {
                    class_2487 aNbt = buf.method_10798();
                    accessories[i] = aNbt != null ? class_1799.method_57360(client.field_1687 != null ? client.field_1687.method_30349() : class_5455.field_40585, aNbt).orElse(class_1799.field_8037) : class_1799.field_8037;
                } else accessories[i] = class_1799.field_8037;
                // Recruit armor NBT
                for (int ai = 0; ai < 2; ai++) {
                    boolean hasArmorPiece = buf.readBoolean();
                    if (hasArmorPiece) {
                        class_2487 armNbt = buf.method_10798();
                        armorArr[i][ai] = armNbt != null ? class_1799.method_57360(client.field_1687 != null ? client.field_1687.method_30349() : class_5455.field_40585, armNbt).orElse(class_1799.field_8037) : class_1799.field_8037;
                    } else armorArr[i][ai] = class_1799.field_8037;
                }
            }
            // Everything is assigned in one closure so client-thread readers never mix old and new
            // arrays.
            client.execute(() -> {
                clientActiveRecruit = active;
                clientSecondRecruit = secondActive;
                customRecruitNames = cNames;
                customRecruitClasses = cClasses;
                customRecruitSouls = cSouls;
                customRecruitLevels = cLevels;
                customRecruitHp = cHp;
                customRecruitMaxHp = cMaxHp;
                customRecruitSkillPoints = cSp;
                customRecruitSkills = cSkills;
                customRecruitUnequippedSkills = cUneq;
                customRecruitStats = cStats;
                customRecruitWeapons = cWeapons;
                customRecruitAccessories = cAccessories;
                customRecruitArmor = cArmor;
                clientRecruitUnlocked    = unlocked;
                clientRecruitLevels      = levels;
                clientRecruitHp          = hp;
                clientRecruitMaxHp       = maxHp;
                clientRecruitSkillPoints = sp;
                clientRecruitStats       = stats;
                clientRecruitSkills      = skills;
                clientRecruitWeapons     = weapons;
                clientRecruitAccessories = accessories;
                clientRecruitArmor       = armorArr;
                clientRecruitUnequippedSkills = recruitUneq;
            });
        });

        // ── Story state sync ─────────────────────────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.STORY_STATE, (client, handler, buf, responseSender) -> {
            // Exactly five chapter flags, then the story-mode flag.
            int unlocked      = buf.readInt();
            int questIdx      = buf.readInt();
            boolean started   = buf.readBoolean();
            boolean complete  = buf.readBoolean();
            boolean[] done    = new boolean[5];
            for (int i = 0; i < 5; i++) done[i] = buf.readBoolean();
            boolean storyOn   = buf.readBoolean();
            client.execute(() -> {
                storyModeEnabled                       = storyOn;
                StoryChapterScreen.unlockedChapter    = unlocked;
                StoryChapterScreen.questIndex         = questIdx;
                StoryChapterScreen.questStarted       = started;
                StoryChapterScreen.questComplete      = complete;
                for (int i = 0; i < 5; i++) StoryChapterScreen.chapterDone[i] = done[i];
            });
        });

        // ── Story dialogue ────────────────────────────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.STORY_DIALOGUE, (client, handler, buf, responseSender) -> {
            // Beats capped at 4096 characters each.
            int count = buf.readInt();
            String[] beats = new String[count];
            for (int i = 0; i < count; i++) beats[i] = buf.method_10800(4096);
            boolean spawnSheepy = buf.readBoolean();
            client.execute(() -> {
                if (client.field_1755 != null && !(client.field_1755 instanceof StoryDialogueScreen))
                    client.method_1507(null);
                // Any other screen is closed first; an existing StoryDialogueScreen is replaced by
                // the new one.
                client.method_1507(new StoryDialogueScreen(beats, spawnSheepy));
            });
        });

        // ── Textbox show (overworld dialogue) ──────────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.TEXTBOX_SHOW, (client, handler, buf, responseSender) -> {
            // Pages capped at 4096; opens TextboxScreen unconditionally.
            int count = buf.readInt();
            String[] pages = new String[count];
            for (int i = 0; i < count; i++) pages[i] = buf.method_10800(4096);
            boolean withSound = buf.readBoolean();
            client.execute(() -> client.method_1507(new TextboxScreen(pages, withSound)));
        });

        // ── Proximity chat show ────────────────────────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.PROXIMITY_CHAT_SHOW, (client, handler, buf, responseSender) -> {
            // Speaker UUID and pages handed to ProximityChatRenderer.
            java.util.UUID speakerId = buf.method_10790();
            int count = buf.readInt();
            String[] pages = new String[count];
            for (int i = 0; i < count; i++) pages[i] = buf.method_10800(4096);
            client.execute(() -> ProximityChatRenderer.show(speakerId, pages));
        });

        // ── Story dialogue done ────────────────────────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.STORY_DIALOGUE_DONE, (client, handler, buf, responseSender) -> {
            // No-op.
        });

        // ── Wall climb state ───────
        Net121.registerClientReceiver(TurnBattleMod.WALL_CLIMB_STATE, (client, handler, buf, responseSender) -> {
            boolean climbingNow = buf.readBoolean();
            // Set on the client thread, which the START_CLIENT_TICK handler reads.
            client.execute(() -> isWallClimbing = climbingNow);
        });

        // ── Wall climb telegraph (target block indicator) ────────────
        Net121.registerClientReceiver(TurnBattleMod.WALL_CLIMB_TELEGRAPH, (client, handler, buf, responseSender) -> {
            // An inactive packet ends after the flag, so nothing more is read.
            boolean active = buf.readBoolean();
            if (!active) {
                client.execute(WallClimbTelegraphRenderer::clear);
                return;
            }
            class_2338 target = buf.method_10811();
            class_2350 wallOut = class_2350.values()[buf.readInt()];
            boolean valid = buf.readBoolean();
            client.execute(() -> WallClimbTelegraphRenderer.set(target, wallOut, valid));
        });

        // ── Morality event (kill warning / ruthless / spare cancel) ─────────
        Net121.registerClientReceiver(TurnBattleMod.MORALITY_EVENT, (client, handler, buf, responseSender) -> {
            // The type string is capped at 32 characters.
            String type = buf.method_10800(32);
            boolean ruthless = buf.readBoolean();
            client.execute(() -> {
                // Set before the switch, so every type, including unknown ones, updates the flag.
                isRuthless = ruthless;
                switch (type) {
                    case "KILL_WARNING" -> {
                        String[] lines = {"* You feel a little less like yourself. Your hand trembles as you grip your weapon. You think, \"Maybe we should try hitting a little softer.\""};
                        showAfterBattle(client, lines, null);
                    }
                    case "RUTHLESS" -> {
                        String[] lines = {"* You start to feel a little more like yourself."};
                        // Runs when the InspectScreen closes; the sound is resolved by id at that
                        // moment.
                        Runnable playSound = () -> client.field_1724.method_5783(
                                class_7923.field_41172.method_10223(
                                    class_2960.method_60655("turnbattle", "snd_ominous")),
                                1.0f, 1.0f);
                        showAfterBattle(client, lines, playSound);
                    }
                    // Uses the full namespaced id string with method_12829.
                    case "SPARE_CANCEL" ->
                        playAfterBattle(client, "turnbattle:snd_ominous_cancel");
                    case "SYNC" -> {
                        // State-only sync (isRuthless already set above); no dialogue needed.
                    }
                    default -> {
                    }
                }
            });
        });

        // ── Proximity chat: intercept chat and route to proximity packet ────
        net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents.ALLOW_CHAT.register(message -> {
            // With proximity chat off, chat proceeds normally. Otherwise the text goes to the
            // server in a packet (256-character cap) and false stops the normal send.
            if (!proximityChatEnabled) return true;
            class_2540 sendBuf = PacketByteBufs.create();
            sendBuf.method_10788(message, 256);
            Net121.sendToServer(TurnBattleMod.PROXIMITY_CHAT_SEND, sendBuf);
            return false;
        });

        // ── Dark Fountain: HUD overlay + flash ───────────────────────────────
        net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback.EVENT.register(
            (drawContext, tickDelta) -> {
                // Runs every frame; the overlay and flash draw whether or not a screen is open.
                class_310 mc = class_310.method_1551();
                DarkFountainClient.renderOverlay(drawContext, mc);
                DarkFountainSealEffect.renderFlash(drawContext, mc);
                // World-damage HP bar
                if (mc.field_1755 == null && mc.field_1687 != null) {
                    // The HP bar is drawn only with a world and no screen.
                    WorldDamageHud.render(drawContext);
                }
                // ── Establishing Connection overlay ─────────────────────────
                if (establishingConnectionTicks > 0) {
                    // Decremented per rendered frame, not per tick, so 120 counts last 120 frames.
                    establishingConnectionTicks--;
                    int sw = mc.method_22683().method_4486();
                    int sh = mc.method_22683().method_4502();
                    // Fade out over the last 30 counts
                    float alpha = establishingConnectionTicks < 30
                            ? (establishingConnectionTicks / 30f) : 1f;
                    // Gentle pulse
                    float pulse = (float) (0.75 + 0.25 * Math.sin(establishingConnectionTicks * 0.133));
                    // Worked example: pulse 1.0 and 15 counts left gives alpha 0.5 and aInt 127;
                    // the background uses 0.6 of that.
                    float finalAlpha = pulse * alpha;
                    int aInt = (int)(finalAlpha * 255);
                    // Dark background
                    drawContext.method_25294(0, 0, sw, sh, (int)(finalAlpha * 0.6f * 255) << 24);
                    // Centered text
                    String msg = "Establishing Connection";
                    // The text width centres the message on screen.
                    int tw = mc.field_1772.method_1727(msg);
                    RenderSystem.enableBlend();
                    drawContext.method_27535(mc.field_1772,
                            class_2561.method_43470(msg).method_27692(class_124.field_1068),
                            sw / 2 - tw / 2, sh / 2 - mc.field_1772.field_2000 / 2,
                            (aInt << 24) | 0xFFFFFF);
                }
            });

        // ── Per-tick updates for client renderers ─────────────────────────
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // Ticks the renderers every client tick, regardless of world or screen.
            WorldDamageHud.tick();
            SoulGlowRenderer.tick();
            SavePointRenderer.tick();
            BattleEntityRenderer.tick();
            ProximityChatRenderer.tick();
        });

        // ── World-space renderers ─────────────────────────────────────────
        net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents.AFTER_ENTITIES.register(ctx -> {
            // Skips drawing when no world is loaded.
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 == null) return;
            SoulGlowRenderer.render(ctx);
            DarkFountainCreateSparkleEffect.render(ctx);
            WallClimbTelegraphRenderer.render(ctx);
            SavePointRenderer.render(ctx);
            ProximityChatRenderer.render(ctx);
        });
        // ── Dark Fountain: departing soul 3D render ────
        net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents.LAST.register(ctx -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 == null) return;
            DarkFountainSealEffect.renderSouls(ctx);
        });
        // ── SAVE_POINT_OPEN: open the save point screen for the given entity ────
        Net121.registerClientReceiver(TurnBattleMod.SAVE_POINT_OPEN, (client, handler, buf, responseSender) -> {
            // Opens SavePointScreen even when the entity is not found, passing null.
            int entityId = buf.readInt();
            client.execute(() -> {
                if (client.field_1687 == null) return;
                class_1297 e = client.field_1687.method_8469(entityId);
                SavePointEntity sp =
                        e instanceof SavePointEntity s ? s : null;
                client.method_1507(new SavePointScreen(sp));
            });
        });

        // ── Equipped-item broadcast: server syncs players' held weapons ──
        Net121.registerClientReceiver(TurnBattleMod.PLAYER_EQUIP_BROADCAST, (client, handler, buf, responseSender) -> {
            // Entries decoded without a world become field_8037, and putAll merges them into the
            // existing map.
            int count = buf.readInt();
            java.util.Map<java.util.UUID, class_1799> map = new java.util.HashMap<>();
            for (int i = 0; i < count; i++) {
                java.util.UUID uuid = buf.method_10790();
                boolean has = buf.readBoolean();
                class_1799 w = class_1799.field_8037;
                if (has) {
                    class_2487 nbt = buf.method_10798();
                    if (nbt != null && client.field_1687 != null)
                        w = class_1799.method_57360(client.field_1687.method_30349(), nbt)
                                .orElse(class_1799.field_8037);
                }
                map.put(uuid, w);
            }
            client.execute(() -> remoteEquippedWeapons.putAll(map));
        });

        // ── SAVE_POINT_ACK: store playtime and level ────
        Net121.registerClientReceiver(TurnBattleMod.SAVE_POINT_ACK, (client, handler, buf, responseSender) -> {
            // Playtime then level; only clientLevel changes.
            long ptSec = buf.readLong();
            int svLv   = buf.readInt();
            client.execute(() -> {
                clientPlaytimeSec = ptSec;
                clientLevel       = svLv;
            });
        });

        // ── Soul glow sync: server tells us who has a soul visible ───
        Net121.registerClientReceiver(TurnBattleMod.SOUL_GLOW, (client, handler, buf, responseSender) -> {
            // The ordinal is always read, even when hasSoul is false.
            java.util.UUID uuid = buf.method_10790();
            boolean hasSoul = buf.readBoolean();
            int soulOrd = buf.readInt();
            boolean on = buf.readBoolean();
            SoulType soul =
                hasSoul && soulOrd >= 0 && soulOrd < SoulType.values().length
                    ? SoulType.values()[soulOrd] : null;
            client.execute(() -> SoulGlowRenderer.setGlowing(uuid, soul, on));
        });

        // ── Soul removed / restored broadcast ────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.SOUL_REMOVED, (client, handler, buf, responseSender) ->
            client.execute(() -> {
                // Clears the local reveal and tells the server false if a reveal was active.
                clientSoulRemoved = true;
                SoulGlowRenderer.setManualSummon(false);
                WorldDamageHud.setRHeld(false);
                if (lastRevealHeld) {
                    lastRevealHeld = false;
                    class_2540 rb = PacketByteBufs.create(); rb.method_52964(false);
                    Net121.sendToServer(TurnBattleMod.SOUL_REVEAL, rb);
                }
            }));
        // Only the flag is cleared; the summon key works again from the next tick.
        Net121.registerClientReceiver(TurnBattleMod.SOUL_RESTORED, (client, handler, buf, responseSender) ->
            client.execute(() -> clientSoulRemoved = false));

        // ── Establishing Connection overlay ────
        Net121.registerClientReceiver(
                TurnBattleMod.ESTABLISHING_CONNECTION,
                (client, handler, buf, responseSender) -> client.execute(() -> establishingConnectionTicks = 120)
        );

        // ── World-damage HP bar sync (overworld HP, shown by WorldDamageHud) ───
        Net121.registerClientReceiver(TurnBattleMod.WORLD_DAMAGE_HUD, (client, handler, buf, responseSender) -> {
            // Overworld HP for the local player; the UUID passed is null.
            float currHp  = buf.readFloat();
            float maxHp   = buf.readFloat();
            float dmg     = buf.readFloat();
            String pname  = buf.method_19772();
            client.execute(() -> WorldDamageHud.onDamage(currHp, maxHp, dmg, pname, null));
        });

        // ── Party sync ──
        Net121.registerClientReceiver(TurnBattleMod.PLAYER_PARTY_STATE, (client, handler, buf, responseSender) -> {
            // Each member is UUID, name, vessel name, soul ordinal and an HP pair.
            int count = buf.readInt();
            java.util.List<PartyMemberInfo> members = new java.util.ArrayList<>();
            for (int i = 0; i < count; i++) {
                java.util.UUID uuid  = buf.method_10790();
                String name          = buf.method_19772();
                String vesselName    = buf.method_19772();
                int soulOrd          = buf.readInt();
                float hp             = buf.readFloat();
                float maxHp          = buf.readFloat();
                SoulType soul        = (soulOrd >= 0 && soulOrd < SoulType.values().length) ? SoulType.values()[soulOrd] : null;
                members.add(new PartyMemberInfo(uuid, name, vesselName, soul, hp, maxHp));
            }
            // Clear then addAll on the client thread.
            client.execute(() -> { clientPartyPlayers.clear(); clientPartyPlayers.addAll(members); });
        });

        // ── Party member HP update ───────
        Net121.registerClientReceiver(TurnBattleMod.PARTY_MEMBER_DAMAGE, (client, handler, buf, responseSender) -> {
            // A negative dmg is a heal; for example -4 makes onHeal receive 4.
            float hp      = buf.readFloat();
            float maxHp   = buf.readFloat();
            float dmg     = buf.readFloat();
            String name   = buf.method_19772();
            UUID uuid     = buf.method_10790();
            int soulOrd   = buf.readInt();
            SoulType soul = (soulOrd >= 0 && soulOrd < SoulType.values().length) ? SoulType.values()[soulOrd] : null;
            client.execute(() -> {
                // Update HP in the party list entry
                for (int i = 0; i < clientPartyPlayers.size(); i++) {
                    // Matched by UUID. An unknown UUID leaves the list unchanged, but the HUD
                    // still shows the event.
                    if (clientPartyPlayers.get(i).uuid().equals(uuid)) {
                        PartyMemberInfo old = clientPartyPlayers.get(i);
                        clientPartyPlayers.set(i, new PartyMemberInfo(uuid, old.name(), old.vesselName(), old.soul(), hp, maxHp));
                        break;
                    }
                }
                // dmg < 0 means this is a heal event (negative = healing amount)
                if (dmg < 0f) WorldDamageHud.onHeal(hp, maxHp, -dmg, name, uuid);
                else           WorldDamageHud.onDamage(hp, maxHp, dmg, name, uuid);
            });
        });

        // ── Party invite received ────
        Net121.registerClientReceiver(TurnBattleMod.PARTY_INVITE_NOTIFY, (client, handler, buf, responseSender) -> {
            // Inviter name and UUID.
            String inviterName = buf.method_19772();
            UUID inviterUuid   = buf.method_10790();
            client.execute(() -> {
                // Never replace the BattleScreen mid-battle.
                if (client.field_1755 instanceof BattleScreen) return;
                // The current screen is passed as the invite screen's parent.
                client.method_1507(new PartyInviteScreen(inviterName, inviterUuid, client.field_1755));
            });
        });

        // ── Battle chat message ──
        Net121.registerClientReceiver(TurnBattleMod.BATTLE_CHAT_MSG, (client, handler, buf, responseSender) -> {
            java.util.UUID senderUuid = buf.method_10790();
            String senderName         = buf.method_10800(64);
            String msg                = buf.method_10800(256);
            client.execute(() -> {
                if (client.field_1755 instanceof BattleScreen bs) {
                    bs.receiveBattleChat(senderUuid, senderName, msg);
                }
            });
        });

        // ── Depths Descent: enter screen with floor data and spawn position ────
        // During a battle only the pending screen is updated; otherwise the GUI is opened.
        Net121.registerClientReceiver(TurnBattleMod.DD_ENTER, (client, handler, buf, rs) -> {
            // Fountain key capped at 128 characters; the soul ordinal is present only when its
            // flag is set.
            String  fountKey = buf.method_10800(128);
            int     floor    = buf.readInt();
            boolean boss     = buf.readBoolean();
            float   stx      = buf.readFloat();
            float   sty      = buf.readFloat();
            boolean hasSoul  = buf.readBoolean();
            SoulType soul    = null;
            if (hasSoul) {
                int sOrd = buf.readInt();
                if (sOrd >= 0 && sOrd < SoulType.values().length) soul = SoulType.values()[sOrd];
            }

            final SoulType fSoul = soul;
            client.execute(() -> {
                // If a battle screen is open, update the pending screen and defer opening.
                if (client.field_1755 instanceof BattleScreen) {
                    // During a battle only the pending screen is updated, and posX/posY are not
                    // applied until a later DD_ENTER.
                    if (pendingDepthsScreen != null) {
                        pendingDepthsScreen.currentFloor = floor;
                        pendingDepthsScreen.bossFloor    = boss;
                        pendingDepthsScreen.fountainKey  = fountKey;
                        pendingDepthsScreen.mySoul       = fSoul;
                    }
                    return;
                }

                // No battle in the way — open or update the screen now.
                DepthsDescentScreen screen = pendingDepthsScreen;
                // Priority: the pending screen, then the current DepthsDescentScreen, then a new
                // one.
                if (screen == null) {
                    if (client.field_1755 instanceof DepthsDescentScreen dds) {
                        screen = dds;
                    } else {
                        screen = new DepthsDescentScreen();
                    }
                }
                // The pending screen is consumed here, so later battles store it again through
                // DD_ENCOUNTER.
                pendingDepthsScreen = null;

                screen.posX         = stx;
                screen.posY         = sty;
                screen.currentFloor = floor;
                screen.bossFloor    = boss;
                screen.fountainKey  = fountKey;
                screen.mySoul       = fSoul;

                // Opens the screen only if no DepthsDescentScreen is already current.
                if (!(client.field_1755 instanceof DepthsDescentScreen))
                    client.method_1507(screen);
            });
        });

        // ── Depths Descent: full tile data ─────────────
        Net121.registerClientReceiver(TurnBattleMod.DD_ROOM_DATA, (client, handler, buf, rs) -> {
            // Grid of 80 by 56 = 4480 tiles, read as 8960 signed bytes, so a value above 127
            // arrives negative.
            final int TW = 80, TH = 56;
            // Two bytes per tile: tile type, then floor texture
            int[][] tiles   = new int[TH][TW];
            int[][] ftex    = new int[TH][TW];
            // Row-major, with y in the outer loop, matching tiles[y][x].
            for (int y = 0; y < TH; y++) {
                for (int x = 0; x < TW; x++) {
                    tiles[y][x] = buf.readByte();
                    ftex[y][x] = buf.readByte();
                }
            }
            int chestCount = buf.readInt();
            java.util.List<int[]> chests = new java.util.ArrayList<>();
            // Three ints per chest.
            for (int i = 0; i < chestCount; i++)
                chests.add(new int[]{buf.readInt(), buf.readInt(), buf.readInt()});
            int stx = buf.readInt(), sty = buf.readInt();

            final int[][] fTiles = tiles;
            final int[][] fFtex  = ftex;
            final java.util.List<int[]> fChests = chests;
            client.execute(() -> {
                // Dropped unless DepthsDescentScreen is current; the pending screen is not
                // updated.
                if (client.field_1755 instanceof DepthsDescentScreen dds) {
                    dds.tiles          = fTiles;
                    dds.floorTexture   = fFtex;
                    dds.chestPositions.clear();
                    dds.chestPositions.addAll(fChests);
                    dds.stairsTx = stx;
                    dds.stairsTy = sty;
                }
            });
        });

        // ── Depths Descent: exit ──────────────────────────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.DD_EXIT, (client, handler, buf, rs) ->
            client.execute(() -> {
                // Closes only a current DepthsDescentScreen.
                if (client.field_1755 instanceof DepthsDescentScreen)
                    client.method_1507(null);
            }));

        // ── Depths Descent: encounter started/ended ───────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.DD_ENCOUNTER, (client, handler, buf, rs) -> {
            boolean active = buf.readBoolean();
            client.execute(() -> {
                if (active) {
                    if (client.field_1755 instanceof DepthsDescentScreen dds) {
                        dds.setEncounter(true);
                        // Enemy positions are cleared and the screen is stored so it can be
                        // reopened after the battle.
                        dds.enemyPositions.clear();

                        // Keep it so it can be updated and reopened after the battle
                        pendingDepthsScreen = dds;
                    }
                } else {
                    // End encounter
                    if (client.field_1755 instanceof DepthsDescentScreen dds) {
                        // Ending an encounter touches the current screen, or else the pending one.
                        dds.encounterActive = false;
                    } else if (pendingDepthsScreen != null) {
                        pendingDepthsScreen.encounterActive = false;
                    }
                }
            });
        });

        // ── Depths Descent: chest result ──────────────────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.DD_CHEST_RESULT, (client, handler, buf, rs) -> {
            // Item name and count are present only when hasRoom is true.
            int     idx      = buf.readInt();
            boolean hasRoom  = buf.readBoolean();
            String  itemName = hasRoom ? buf.method_10800(64) : "";
            int     count    = hasRoom ? buf.readInt() : 0;
            client.execute(() -> {
                if (client.field_1755 instanceof DepthsDescentScreen dds)
                    dds.showChestResult(idx, hasRoom, itemName, count);
            });
        });

        // ── Depths Descent: stairs vote prompt ────────────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.DD_STAIRS_PROMPT, (client, handler, buf, rs) -> {
            // Floor, boss flag and exhausted flag passed to showStairsVote.
            int     floor   = buf.readInt();
            boolean boss    = buf.readBoolean();
            boolean exhausted = buf.readBoolean();
            client.execute(() -> {
                if (client.field_1755 instanceof DepthsDescentScreen dds)
                    dds.showStairsVote(floor, boss, exhausted);
            });
        });

        // ── Depths Descent: advance to next floor ─────────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.DD_NEXT_FLOOR, (client, handler, buf, rs) -> {
            // Floor and spawn position passed to advanceToFloor.
            int   floor = buf.readInt();
            float spawnPx = buf.readFloat();
            float spawnPy = buf.readFloat();
            client.execute(() -> {
                if (client.field_1755 instanceof DepthsDescentScreen dds)
                    dds.advanceToFloor(floor, spawnPx, spawnPy);
            });
        });

        // ── Depths Descent: live enemy positions ────
        Net121.registerClientReceiver(TurnBattleMod.DD_ENEMIES_SYNC, (client, handler, buf, rs) -> {
            // Two floats per enemy.
            int count = buf.readInt();
            float[][] positions = new float[count][2];
            for (int i = 0; i < count; i++) {
                positions[i][0] = buf.readFloat();
                positions[i][1] = buf.readFloat();
            }
            client.execute(() -> {
                // Target the active screen; fall back to the pending screen (battle in progress)
                DepthsDescentScreen dds = null;
                if (client.field_1755 instanceof DepthsDescentScreen d) dds = d;
                else if (pendingDepthsScreen != null) dds = pendingDepthsScreen;
                // Nothing happens when neither a current nor a pending screen exists.
                if (dds == null) return;
                dds.enemyPositions.clear();
                for (float[] p : positions) dds.enemyPositions.add(p);
            });
        });

        // ── Depths Descent: server encounter timer ────────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.DD_TIMER_SYNC, (client, handler, buf, rs) -> {
            // Both the current and the pending screen may receive the timer.
            int seconds = buf.readInt();
            client.execute(() -> {
                if (client.field_1755 instanceof DepthsDescentScreen dds) dds.encounterTimerSeconds = seconds;
                if (pendingDepthsScreen != null) pendingDepthsScreen.encounterTimerSeconds = seconds;
            });
        });

        // ── Depths Descent: live positions of all other players ───────────────
        Net121.registerClientReceiver(TurnBattleMod.DD_PLAYERS_SYNC, (client, handler, buf, rs) -> {
            // Each entry is UUID, x, y, direction, encounter flag, name (32 cap) and an optional
            // soul.
            int count = buf.readInt();
            java.util.List<DepthsDescentScreen.OtherPlayer> list = new java.util.ArrayList<>();
            for (int i = 0; i < count; i++) {
                java.util.UUID uid = buf.method_10790();
                float tx     = buf.readFloat();
                float ty     = buf.readFloat();
                int   dir    = buf.readInt();
                boolean enc  = buf.readBoolean();
                String nm    = buf.method_10800(32);
                boolean hasSoul = buf.readBoolean();
                SoulType soul   = null;
                if (hasSoul) {
                    int sOrd = buf.readInt();
                    if (sOrd >= 0 && sOrd < SoulType.values().length) soul = SoulType.values()[sOrd];
                }
                list.add(new DepthsDescentScreen.OtherPlayer(uid, tx, ty, dir, enc, nm, soul));
            }
            client.execute(() -> {
                if (client.field_1755 instanceof DepthsDescentScreen dds)
                    dds.updateOtherPlayers(list);
                // Our own entry currently needs no extra handling
                if (client.field_1724 != null) {
                    java.util.UUID me = client.field_1724.method_5667();
                    for (DepthsDescentScreen.OtherPlayer op : list) {
                        if (op.uuid().equals(me)) {
                            if (client.field_1755 instanceof DepthsDescentScreen dds2) {
                                return;
                            }
                        }
                    }
                }
            });
        });


        // ── Quest-line state sync ─────────────────────────────────────────────
        Net121.registerClientReceiver(TurnBattleMod.QUESTLINE_STATE, (client, handler, buf, rs) -> {
            // Ids capped at 32 characters.
            String activeId   = buf.method_10800(32);
            int    nodeIndex  = buf.readInt();
            boolean nodeDone  = buf.readBoolean();
            int completed     = buf.readInt();
            Set<String> compSet = new HashSet<>();
            for (int i = 0; i < completed; i++) compSet.add(buf.method_10800(32));
            client.execute(() -> {
                clientActiveQuestlineId  = activeId;
                clientQuestlineNodeIndex = nodeIndex;
                clientQuestlineNodeDone  = nodeDone;
                // Cleared and refilled in place, keeping the same set object.
                clientCompletedQuestlines.clear();
                clientCompletedQuestlines.addAll(compSet);
                // Refresh open party screen if one is showing
                if (client.field_1755 instanceof PartyScreen ps) ps.onQuestlineState();
            });
        });

    }

    /**
     * Show an InspectScreen right now, or queue it to appear on the first
     * client tick after the BattleScreen closes if the player is in combat.
     * onClose is handed to the InspectScreen.
     */
    private static void showAfterBattle(class_310 client,
                                        String[] lines, Runnable onClose) {
        // If not currently in a battle, show immediately
        if (!(client.field_1755 instanceof BattleScreen)) {
            // The onClose runnable is handed to the InspectScreen unchanged.
            client.method_1507(new InspectScreen(lines, onClose));
            return;
        }
        // Otherwise register a ONE-SHOT END_CLIENT_TICK listener that fires
        // on the very first tick after BattleScreen is gone.
        final boolean[] fired = { false };
        // The listener stays registered after it fires; the flag turns every later call into an
        // immediate return.
        ClientTickEvents.END_CLIENT_TICK.register(c -> {
            if (fired[0]) return;
            // Fires on the first tick no BattleScreen is current and replaces whatever screen is
            // then open.
            if (!(c.field_1755 instanceof BattleScreen)) {
                fired[0] = true;
                c.method_1507(new InspectScreen(lines, onClose));
            }
        });
    }

    /** Play a sound as soon as BattleScreen closes (or immediately if not in battle). */
    private static void playAfterBattle(class_310 client,
                                        String soundId) {
        // The sound plays only when a player exists.
        if (!(client.field_1755 instanceof BattleScreen)) {
            if (client.field_1724 != null)
                client.field_1724.method_5783(
                    class_7923.field_41172.method_10223(
                        class_2960.method_12829(soundId)), 1.0f, 1.0f);
            return;
        }
        final boolean[] fired = { false };
        // Same one-shot flag pattern as showAfterBattle.
        ClientTickEvents.END_CLIENT_TICK.register(c -> {
            if (fired[0]) return;
            if (!(c.field_1755 instanceof BattleScreen)) {
                fired[0] = true;
                if (c.field_1724 != null)
                    c.field_1724.method_5783(
                        class_7923.field_41172.method_10223(
                            class_2960.method_12829(soundId)), 1.0f, 1.0f);
            }
        });
    }

    /**
     * Determine which InspectEntry to show based on what the raycast hit and
     * where the player is standing.
     *
     * Priority order:
     *  1. Crosshair entity hit → its specific entry
     *  2. Crosshair block hit → block entry
     *  3. deep_dark biome → special deep_dark entry
     *  4. Deep underground (Y < -10) → special deep_underground entry
     *  5. Current biome key → biome entry
     *  6. Default entry
     */
    private static InspectRegistry.Entry resolveInspectEntry(class_310 client) {
        // Without a player or world, the default entry is returned.
        if (client.field_1724 == null || client.field_1687 == null)
            return InspectRegistry.getDefault();

        // ── Check what the crosshair is pointing at ──────────────────────────
        class_239 hit = client.field_1765;
        // Misses skip straight to the biome and depth fallback.
        if (hit != null && hit.method_17783() != class_239.class_240.field_1333) {

            // Entity hit
            if (hit instanceof class_3966 ehr) {
                // Only the registry path is used, so ids from different namespaces with the same
                // path share an entry.
                var type = ehr.method_17782().method_5864();
                String eid = class_7923.field_41177
                        .method_10221(type).method_12832();
                InspectRegistry.Entry e = InspectRegistry.forEntity(eid);
                if (e != null) return e;
            }

            // Block hit
            if (hit instanceof class_3965 bhr) {
                class_2338 pos = bhr.method_17777();
                class_2680 bs =
                        client.field_1687.method_8320(pos);
                // Blocks likewise use only the path.
                String bid = class_7923.field_41175
                        .method_10221(bs.method_26204()).method_12832();
                InspectRegistry.Entry e = InspectRegistry.forBlock(bid);
                if (e != null) return e;
            }
        }

        // ── Depth / biome fallback ────────────────────────────────────────────
        int y = (int) client.field_1724.method_23318();

        // deep_dark biome first, then deep underground, then the biome itself
        class_6880<class_1959> biomeEntry =
                client.field_1687.method_23753(client.field_1724.method_24515());
        // An unregistered biome gives an empty string, which skips the biome lookup.
        String biomePath = biomeEntry.method_40230()
                .map(k -> k.method_29177().method_12832())
                .orElse("");

        // Substring match, so any biome path containing deep_dark qualifies.
        if (biomePath.contains("deep_dark")) {
            InspectRegistry.Entry e = InspectRegistry.forSpecial("deep_dark");
            if (e != null) return e;
        }

        // The int cast truncates toward zero, so a y of -10.5 becomes -10 and does not count as
        // deep underground.
        if (y < -10) {
            InspectRegistry.Entry e = InspectRegistry.forSpecial("deep_underground");
            if (e != null) return e;
        }

        // Biome
        if (!biomePath.isEmpty()) {
            InspectRegistry.Entry e = InspectRegistry.forBiome(biomePath);
            if (e != null) return e;
        }

        return InspectRegistry.getDefault();
    }

    /**
     * Seven ints in the order offense, defense, magic, iq, vitality, luck, unspent.
     */
    private static CharStats readCharStats(class_2540 buf) {
        CharStats s = new CharStats();
        s.offense  = buf.readInt();
        s.defense  = buf.readInt();
        s.magic    = buf.readInt();
        s.iq       = buf.readInt();
        s.vitality = buf.readInt();
        s.luck     = buf.readInt();
        s.unspent  = buf.readInt();
        return s;
    }

    /**
     * Called each tick from the summon block, only with a world loaded and no screen open.
     */
    @net.fabricmc.api.Environment(net.fabricmc.api.EnvType.CLIENT)
    private static void handleSoulExtractionTick(class_310 client) {
        // No player or no soul: cancel any extraction in progress.
        if (client.field_1724 == null || clientSoulRemoved || clientSoul == null) {
            cancelSoulExtraction(client);
            return;
        }
        // Same fallback to the default key code as the summon key.
        class_3675.class_306 removeKb = class_3675.method_15985(removeSoulKey.method_1429().method_1444(), 0);
        try { removeKb = KeyBindingHelper.getBoundKeyOf(removeSoulKey); } catch (Exception ignored) {}
        boolean removeHeld = removeKb.method_1442() == class_3675.class_307.field_1668
            && class_3675.method_15987(client.method_22683().method_4490(), removeKb.method_1444());
        // Monsters cannot remove their soul
        if (clientPlayerRace == CharacterRace.MONSTER) {
            cancelSoulExtraction(client); return;
        }
        if (removeHeld) {
            // The sound starts only on the first held tick.
            if (soulExtractHoldTicks == 0) {
                class_3414 se = class_7923.field_41172.method_10223(
                    class_2960.method_60655("turnbattle", "snd_removesoul"));
                if (se != null) {
                    removeSoulSoundInstance = class_1109.method_4757(se, 1.0f, 1.0f);
                    client.method_1483().method_4873(removeSoulSoundInstance);
                }
            }
            // Worked example: 60 consecutive held ticks send the request once.
            soulExtractHoldTicks++;
            if (soulExtractHoldTicks >= SOUL_EXTRACT_TICKS) {
                Net121.sendToServer(TurnBattleMod.SOUL_REMOVE_REQUEST, PacketByteBufs.empty());
                // The counter resets, so continued holding restarts the sound and needs another 60
                // ticks before a second request.
                soulExtractHoldTicks = 0;
                removeSoulSoundInstance = null;
            }
        } else if (soulExtractHoldTicks > 0) {
            // Releasing the key before 60 ticks cancels and stops the sound.
            cancelSoulExtraction(client);
        }
    }

    /**
     * Resets the counter and stops any active removal sound.
     */
    private static void cancelSoulExtraction(class_310 client) {
        soulExtractHoldTicks = 0;
        if (removeSoulSoundInstance != null) {
            client.method_1483().method_4870(removeSoulSoundInstance);
            removeSoulSoundInstance = null;
        }
    }


}
