/*
 * Starts the mod: onInitialize registers network channels, items, blocks, the save-point entity,
 * player and lifecycle hooks, a per-tick loop and commands. Most packet handlers read the buffer
 * first, then run on the server thread via server.execute, change the player's BattleData,
 * RecruitData or RogueliteData record, call method_80 on the store they changed and reply through
 * the send helpers below, whose fixed field order the client must read back. Static UUID-keyed
 * sets and maps hold reveal lights, hazard glow, last sampled HP and players in creation or
 * sealing; the handlers, the join and disconnect hooks and the tick loop all share them. Recruits
 * travel as one int: a Recruit ordinal, or 1000 plus a custom recruit index.
 */
package com.dalraria.turnbattle;

import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_6089;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import java.util.EnumMap;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_2591;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_1646;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_1959;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2703;
import net.minecraft.class_4174;
import net.minecraft.class_6880;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_9334;
import java.util.ArrayList;
import java.util.HashSet;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_3830;
import net.minecraft.class_3922;
import com.mojang.brigadier.context.CommandContext;

/**
 * Every member is static, so the packet handlers, the tick loop and the commands all share one
 * copy of each set and map for the life of the process, and Fabric calls onInitialize once.
 */
public class TurnBattleMod implements ModInitializer {
	/**
	 * Namespace for every identifier built with method_60655 below; the later blocks spell
	 * "turnbattle" out literally, which is the same string, so all channels, items and blocks
	 * share one namespace and a path must be unique within each registry.
	 */
	public static final String MOD_ID = "turnbattle";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/**
	 * Set to true by the tick loop right after EliteMobManager.ensureEliteTeams runs on the first
	 * tick; nothing in this class sets it back, so that call happens once per process even if
	 * several servers are started in it.
	 */
	private static boolean eliteTeamsInitialized = false;

	/**
	 * Shared generator for the free soul rolls in the class-choice, vessel-name and join paths and
	 * for the diamond reroll; the weapon and armor rolls, the save-point spawner and /spawnboss
	 * each make a fresh Random instead.
	 */
	private static final Random RNG = new Random();

	// ── Network packet IDs ──────────────────────────────────────────────────

	public static final class_2960 BATTLE_START =
		class_2960.method_60655(MOD_ID, "battle_start");
	/**
	 * Each channel identifier is MOD_ID plus a path, and the path is the name on the wire, so
	 * changing it changes the channel both ends must use. onInitialize registers most of these in
	 * both directions, and only some get a server receiver here.
	 */
	public static final class_2960 PVP_BATTLE_START =
		class_2960.method_60655(MOD_ID, "pvp_battle_start");
	public static final class_2960 BATTLE_STATE =
		class_2960.method_60655(MOD_ID, "battle_state");
	public static final class_2960 ENEMY_TURN =
		class_2960.method_60655(MOD_ID, "enemy_turn");
	public static final class_2960 SOUL_POS_SYNC =
		class_2960.method_60655(MOD_ID, "soul_pos_sync");
	public static final class_2960 BATTLE_END =
		class_2960.method_60655(MOD_ID, "battle_end");
	public static final class_2960 ALL_OUT_START =
		class_2960.method_60655(MOD_ID, "all_out_start");
	public static final class_2960 ALL_OUT_VOTE =
		class_2960.method_60655(MOD_ID, "all_out_vote");
	public static final class_2960 ALL_OUT_UPDATE =
		class_2960.method_60655(MOD_ID, "all_out_update");
	public static final class_2960 ALL_OUT_EXEC =
		class_2960.method_60655(MOD_ID, "all_out_exec");
	public static final class_2960 BATON_PASS_START =
		class_2960.method_60655(MOD_ID, "baton_pass_start");
	public static final class_2960 BATON_PASS_CHOICE =
		class_2960.method_60655(MOD_ID, "baton_pass_choice");
	public static final class_2960 LEVEL_UPDATE =
		class_2960.method_60655(MOD_ID, "level_update");

	public static final class_2960 CLASS_SELECT =
		class_2960.method_60655(MOD_ID, "class_select");
	public static final class_2960 SKILL_PLAY =
		class_2960.method_60655(MOD_ID, "skill_play");
	public static final class_2960 BASH_PLAY =
		class_2960.method_60655(MOD_ID, "bash_play");
	/**
	 * Registered only as client-to-server: the client asks for the bash quick-time roll with a
	 * target index, and BattleManager.onBashQteRoll does the rolling; BASH_QTE_START below is
	 * registered only the other way.
	 */
	public static final class_2960 BASH_QTE_ROLL =
		class_2960.method_60655(MOD_ID, "bash_qte_roll");
	public static final class_2960 BASH_QTE_START =
		class_2960.method_60655(MOD_ID, "bash_qte_start");
	/**
	 * Client-to-server only; carries a float multiplier and then an int TP tier, read in that
	 * order before being handed to BattleManager.onBashQteResult.
	 */
	public static final class_2960 BASH_QTE_RESULT =
		class_2960.method_60655(MOD_ID, "bash_qte_result");
	public static final class_2960 VESSEL_ANIM =
		class_2960.method_60655(MOD_ID, "vessel_anim");
	public static final class_2960 OFFHAND_GIMMICK =
		class_2960.method_60655(MOD_ID, "offhand_gimmick");
	public static final class_2960 SHIELD_PARRY =
		class_2960.method_60655(MOD_ID, "shield_parry");
	public static final class_2960 SHIELD_PARRY_RESULT =
		class_2960.method_60655(MOD_ID, "shield_parry_result");
	public static final class_2960 PLAYER_ACTION =
		class_2960.method_60655(MOD_ID, "player_action");
	public static final class_2960 ACT_PERFORM =
		class_2960.method_60655(MOD_ID, "act_perform");
	public static final class_2960 MERCY_SFX =
		class_2960.method_60655(MOD_ID, "mercy_sfx");
	public static final class_2960 SPARE_THRESHOLD_UPDATE =
		class_2960.method_60655(MOD_ID, "spare_threshold_update");
	public static final class_2960 ENEMY_TURN_RESULT =
		class_2960.method_60655(MOD_ID, "enemy_turn_result");
	public static final class_2960 SOUL_HIT =
		class_2960.method_60655(MOD_ID, "soul_hit");
	public static final class_2960 HP_SYNC =
		class_2960.method_60655(MOD_ID, "hp_sync");
	public static final class_2960 HEAL_PLAY =
		class_2960.method_60655(MOD_ID, "heal_play");
	public static final class_2960 OVERWORLD_HEAL =
		class_2960.method_60655(MOD_ID, "overworld_heal");
	public static final class_2960 TP_SYNC =
		class_2960.method_60655(MOD_ID, "tp_sync");
	public static final class_2960 CLASS_CHOSEN =
		class_2960.method_60655(MOD_ID, "class_chosen");
	public static final class_2960 CHAR_CREATE_DONE =
		class_2960.method_60655(MOD_ID, "char_create_done");
	public static final class_2960 SOUL_REMOVE_REQUEST =
		class_2960.method_60655(MOD_ID, "soul_remove_request");

	public static final class_2960 SOUL_REMOVED =
		class_2960.method_60655(MOD_ID, "soul_removed");
	public static final class_2960 SOUL_RESTORED =
		class_2960.method_60655(MOD_ID, "soul_restored");
	public static final class_2960 ESTABLISHING_CONNECTION =
		class_2960.method_60655(MOD_ID, "establishing_connection");
	public static final class_2960 FORCE_END =
		class_2960.method_60655(MOD_ID, "force_end");
	public static final class_2960 PARTY_UPDATE =
		class_2960.method_60655(MOD_ID, "party_update");
	public static final class_2960 PARTY_MEMBER_TURN =
		class_2960.method_60655(MOD_ID, "party_member_turn");
	public static final class_2960 PARTICIPANT_UPDATE =
		class_2960.method_60655(MOD_ID, "participant_update");

	// Players whose next intro is skipped
	public static final Set<UUID> SKIP_INTRO_NEXT =
		Collections.newSetFromMap(new ConcurrentHashMap<>());

	// Players currently glowing because they are near a hazard
	private static final Set<UUID> nearHazardPlayers = Collections.newSetFromMap(new ConcurrentHashMap<>());
	// Last known HP per player
	private static final Map<UUID, Float> lastPlayerHp = new ConcurrentHashMap<>();
	// Position of the reveal light placed for each player
	private static final Map<UUID, class_2338> soulRevealingPlayers = new ConcurrentHashMap<>();

	/** Places a light block at the player's position if that block is air. */
	private static void placeSoulLight(class_3222 p) {
		// The block position taken here is the same kind of value soulRevealingPlayers stores, so
		// a later removeSoulLightAt with the tracked key looks at the block the light went into.
		class_2338 base = p.method_24515();
		class_3218 world = p.method_51469();
		class_2680 existing = world.method_8320(base);
		// Only an air block is replaced, so standing in water or a plant places nothing and leaves
		// that block alone; callers still track the position, and removal checks the block type
		// before clearing anything.
		if (existing.method_26215()) {
			world.method_8652(base,
				class_2246.field_31037.method_9564()
					.method_11657(class_6089.field_31187, 12), 3);
		}
	}

	/** Removes the soul light block from the player's current block. */
	private static void removeSoulLight(class_3222 p) {
		// Uses the player's current block, which differs from the light's block once the player
		// has moved; callers use it only as a fallback when no tracked position exists.
		removeSoulLightAt(p.method_51469(), p.method_24515());
	}

	/** Removes a reveal light block at an exact tracked position. */
	private static void removeSoulLightAt(class_3218 world,
			class_2338 pos) {
		// The block must still be the light block; if something else now stands there, or the
		// light was never placed because the spot was not air, the block is left untouched.
		if (world.method_8320(pos).method_27852(class_2246.field_31037)) {
			world.method_8650(pos, false);
		}
	}

	/** Players currently sealing. */
	static final Set<UUID> sealingPlayers = Collections.newSetFromMap(new ConcurrentHashMap<>());

	/** Players who have been sent into character creation and have not finished it yet. */
	private static final Set<UUID> pendingCharCreate = Collections.newSetFromMap(new ConcurrentHashMap<>());

	/**
	 * Clears the hazard glow if it was on and removes the reveal light, at the
	 * tracked position if there is one, otherwise at the player's current block.
	 */
	static void forceRevealOff(MinecraftServer server,
			class_3222 p) {
		UUID uid = p.method_5667();
		// remove returns true only if the player was flagged, so the glow (team, glow flag and
		// SOUL_GLOW broadcast) is switched off only when it was on.
		if (nearHazardPlayers.remove(uid)) {
			setSoulGlow(server, p, null, false);
		}
		// Taking the entry out also stops the tick loop from moving a light along with this
		// player.
		class_2338 at = soulRevealingPlayers.remove(uid);
		if (at != null) {
			removeSoulLightAt(p.method_51469(), at);
		} else {
			// With no tracked position, the player's current block is tried, which removes a light
			// only if one stands there.
			removeSoulLight(p);
		}
	}

	// ── Network packet IDs ──────────────────────────────────────────────────
	public static final class_2960 INTRO_START =
		class_2960.method_60655(MOD_ID, "intro_start");
	/**
	 * Used in both directions: the client sends a name to set, and the server answers on the same
	 * channel with the trimmed name it stored, from both the vessel-name and the
	 * character-creation handlers.
	 */
	public static final class_2960 VESSEL_NAME =
		class_2960.method_60655(MOD_ID, "vessel_name");
	public static final class_2960 INTRO_DONE =
		class_2960.method_60655(MOD_ID, "intro_done");
	public static final class_2960 GASTER_TRIGGER =
		class_2960.method_60655(MOD_ID, "gaster_trigger");
	public static final class_2960 PARTY_INFO_REQUEST =
		class_2960.method_60655(MOD_ID, "party_info_request");
	public static final class_2960 PARTY_INFO =
		class_2960.method_60655(MOD_ID, "party_info");
	public static final class_2960 PARTY_SWITCH =
		class_2960.method_60655(MOD_ID, "party_switch");
	public static final class_2960 STAT_SPEND =
		class_2960.method_60655(MOD_ID, "stat_spend");
	public static final class_2960 STAT_RESET =
		class_2960.method_60655(MOD_ID, "stat_reset");
	public static final class_2960 EQUIP_INFO_REQUEST =
		class_2960.method_60655(MOD_ID, "equip_info_request");
	public static final class_2960 EQUIP_INFO =
		class_2960.method_60655(MOD_ID, "equip_info");
	/**
	 * Server-to-client only; broadcastEquipInfo sends the weapons of every human in a battle to
	 * each of them on this channel.
	 */
	public static final class_2960 PLAYER_EQUIP_BROADCAST =
		class_2960.method_60655(MOD_ID, "player_equip_broadcast");
	public static final class_2960 EQUIP_WEAPON =
		class_2960.method_60655(MOD_ID, "equip_weapon");
	public static final class_2960 UNEQUIP_WEAPON =
		class_2960.method_60655(MOD_ID, "unequip_weapon");
	public static final class_2960 PARTY_UNEQUIP_WEAPON =
		class_2960.method_60655(MOD_ID, "party_unequip_weapon");
	public static final class_2960 RECRUIT_EQUIP_WEAPON =
		class_2960.method_60655(MOD_ID, "recruit_equip_weapon");
	public static final class_2960 RECRUIT_UNEQUIP_WEAPON =
		class_2960.method_60655(MOD_ID, "recruit_unequip_weapon");
	public static final class_2960 RECRUIT_EQUIP_ACCESSORY =
		class_2960.method_60655(MOD_ID, "recruit_equip_accessory");
	public static final class_2960 RECRUIT_UNEQUIP_ACCESSORY =
		class_2960.method_60655(MOD_ID, "recruit_unequip_accessory");
	public static final class_2960 RECRUIT_EQUIP_ARMOR =
		class_2960.method_60655(MOD_ID, "recruit_equip_armor");
	public static final class_2960 RECRUIT_UNEQUIP_ARMOR =
		class_2960.method_60655(MOD_ID, "recruit_unequip_armor");
	public static final class_2960 EQUIP_ACCESSORY =
		class_2960.method_60655(MOD_ID, "equip_accessory");
	public static final class_2960 UNEQUIP_ACCESSORY =
		class_2960.method_60655(MOD_ID, "unequip_accessory");
	public static final class_2960 ACCESSORY_INFO_REQUEST =
		class_2960.method_60655(MOD_ID, "accessory_info_request");
	public static final class_2960 ACCESSORY_INFO =
		class_2960.method_60655(MOD_ID, "accessory_info");
	public static final class_2960 BESTIARY_REQUEST =
		class_2960.method_60655(MOD_ID, "bestiary_request");
	public static final class_2960 ITEM_FEED =
		class_2960.method_60655(MOD_ID, "item_feed");
	public static final class_2960 FAVORITE_TOGGLE =
		class_2960.method_60655(MOD_ID, "favorite_toggle");
	public static final class_2960 FAVORITE_SYNC =
		class_2960.method_60655(MOD_ID, "favorite_sync");
	public static final class_2960 BESTIARY_DATA =
		class_2960.method_60655(MOD_ID, "bestiary_data");
	public static final class_2960 SOUL_ROLL_REQUEST =
		class_2960.method_60655(MOD_ID, "soul_roll_request");
	public static final class_2960 WEAPON_ROLL_REQUEST =
		class_2960.method_60655(MOD_ID, "weapon_roll_request");
	public static final class_2960 ARMOR_INFO_REQUEST =
		class_2960.method_60655(MOD_ID, "armor_info_request");
	public static final class_2960 ARMOR_INFO =
		class_2960.method_60655(MOD_ID, "armor_info");
	public static final class_2960 EQUIP_ARMOR =
		class_2960.method_60655(MOD_ID, "equip_armor");
	public static final class_2960 UNEQUIP_ARMOR =
		class_2960.method_60655(MOD_ID, "unequip_armor");
	public static final class_2960 ARMOR_ROLL_REQUEST =
		class_2960.method_60655(MOD_ID, "armor_roll_request");
	public static final class_2960 DIRECT_ENEMY_TURN =
		class_2960.method_60655(MOD_ID, "direct_enemy_turn");
	public static final class_2960 DIRECT_ENEMY_TURN_RESULT =
		class_2960.method_60655(MOD_ID, "direct_enemy_turn_result");
	public static final class_2960 SOUL_INFO =
		class_2960.method_60655(MOD_ID, "soul_info");
	public static final class_2960 ROGUE_ENABLE =
		class_2960.method_60655(MOD_ID, "rogue_enable");
	public static final class_2960 ROGUE_INFO_REQUEST =
		class_2960.method_60655(MOD_ID, "rogue_info_request");
	public static final class_2960 ROGUE_INFO =
		class_2960.method_60655(MOD_ID, "rogue_info");
	public static final class_2960 ROGUE_INVITE =
		class_2960.method_60655(MOD_ID, "rogue_invite");
	public static final class_2960 ROGUE_BEGIN_RUN =
		class_2960.method_60655(MOD_ID, "rogue_begin_run");
	public static final class_2960 ROGUE_OPEN =
		class_2960.method_60655(MOD_ID, "rogue_open");
	public static final class_2960 ROGUE_TIMER =
		class_2960.method_60655(MOD_ID, "rogue_timer");
	public static final class_2960 ROGUE_UPGRADE =
		class_2960.method_60655(MOD_ID, "rogue_upgrade");
	public static final class_2960 ROGUE_CARD_DRAW =
		class_2960.method_60655(MOD_ID, "rogue_card_draw");
	public static final class_2960 ROGUE_CARD_CHOSEN =
		class_2960.method_60655(MOD_ID, "rogue_card_chosen");
	public static final class_2960 ROGUE_SKILLS =
		class_2960.method_60655(MOD_ID, "rogue_skills");
	public static final class_2960 ROGUE_LEAVE_PARTY =
		class_2960.method_60655(MOD_ID, "rogue_leave_party");
	public static final class_2960 SKILL_UNLOCK =
		class_2960.method_60655(MOD_ID, "skill_unlock");
	public static final class_2960 PARTY_SKILL_UNLOCK =
		class_2960.method_60655(MOD_ID, "party_skill_unlock");
	public static final class_2960 SKILL_INFO =
		class_2960.method_60655(MOD_ID, "skill_info");
	public static final class_2960 SKILL_EQUIP_TOGGLE =
		class_2960.method_60655(MOD_ID, "skill_equip_toggle");
	public static final class_2960 SKILL_INFO_REQUEST =
		class_2960.method_60655(MOD_ID, "skill_info_request");
	public static final class_2960 WORLD_TYPE_CHOSEN =
		class_2960.method_60655(MOD_ID, "world_type_chosen");
	public static final class_2960 WORLD_TYPE_OPEN =
		class_2960.method_60655(MOD_ID, "world_type_open");
	public static final class_2960 BOSS_BEACON_SYNC =
		class_2960.method_60655(MOD_ID, "boss_beacon_sync");
	/**
	 * The path "boss_beacon_diff" does not match the field name; the path is what goes on the
	 * wire.
	 */
	public static final class_2960 BOSS_BEACON_SET_DIFFICULTY =
		class_2960.method_60655(MOD_ID, "boss_beacon_diff");
	public static final class_2960 BOSS_BEACON_BEGIN =
		class_2960.method_60655(MOD_ID, "boss_beacon_begin");
	public static final class_2960 BOSS_BEACON_LEAVE =
		class_2960.method_60655(MOD_ID, "boss_beacon_leave");
	public static final class_2960 DARK_FOUNTAIN_PROMPT =
		class_2960.method_60655(MOD_ID, "dark_fountain_prompt");
	public static final class_2960 DARK_FOUNTAIN_CONFIRM =
		class_2960.method_60655(MOD_ID, "dark_fountain_confirm");
	public static final class_2960 DARK_FOUNTAIN_CANCEL =
		class_2960.method_60655(MOD_ID, "dark_fountain_cancel");
	public static final class_2960 DARK_FOUNTAIN_FADE =
		class_2960.method_60655(MOD_ID, "dark_fountain_fade");
	public static final class_2960 DARK_FOUNTAIN_RESET =
		class_2960.method_60655(MOD_ID, "dark_fountain_reset");
	public static final class_2960 DARK_FOUNTAIN_SEALS =
		class_2960.method_60655(MOD_ID, "dark_fountain_seals");
	public static final class_2960 DARK_FOUNTAIN_ENCOUNTER =
		class_2960.method_60655(MOD_ID, "dark_fountain_encounter");
	public static final class_2960 DARK_WORLD_CREATE_MENU =
		class_2960.method_60655(MOD_ID, "dark_world_create_menu");
	public static final class_2960 DARK_WORLD_CREATE_CONFIRM =
		class_2960.method_60655(MOD_ID, "dark_world_create_confirm");
	public static final class_2960 DARK_FOUNTAIN_SEAL_PROMPT =
		class_2960.method_60655(MOD_ID, "dark_fountain_seal_prompt");
	public static final class_2960 DARK_FOUNTAIN_SEAL_CONFIRM =
		class_2960.method_60655(MOD_ID, "dark_fountain_seal_confirm");
	public static final class_2960 DARK_FOUNTAIN_SEAL_START =
		class_2960.method_60655(MOD_ID, "dark_fountain_seal_start");
	public static final class_2960 DARK_FOUNTAIN_CREATE_SPARKLE =
		class_2960.method_60655(MOD_ID, "dark_fountain_create_sparkle");
	public static final class_2960 DARK_WORLD_LEAVE =
		class_2960.method_60655(MOD_ID, "dark_world_leave");
	public static final class_2960 WALL_CLIMB_INPUT =
		class_2960.method_60655(MOD_ID, "wall_climb_input");
	public static final class_2960 WALL_CLIMB_STATE =
		class_2960.method_60655(MOD_ID, "wall_climb_state");
	public static final class_2960 WALL_CLIMB_TELEGRAPH =
		class_2960.method_60655(MOD_ID, "wall_climb_telegraph");


	/**
	 * From here on identifiers use the literal "turnbattle" instead of MOD_ID; both give the same
	 * namespace only while the literal stays equal to MOD_ID.
	 */
	public static final class_2960 MORALITY_EVENT   = class_2960.method_60655("turnbattle", "morality_event");
	public static final class_2960 STORY_STATE      = class_2960.method_60655("turnbattle", "story_state");
	public static final class_2960 STORY_BEGIN      = class_2960.method_60655("turnbattle", "story_begin");
	public static final class_2960 STORY_CONTINUE   = class_2960.method_60655("turnbattle", "story_continue");
	public static final class_2960 STORY_DIALOGUE      = class_2960.method_60655("turnbattle", "story_dialogue");
	public static final class_2960 STORY_DIALOGUE_DONE = class_2960.method_60655("turnbattle", "story_dialogue_done");
	public static final class_2960 STORY_CHOICE     = class_2960.method_60655("turnbattle", "story_choice");
	/**
	 * Server-to-client only; /textbox sends on it a page count, the pages from parseTextboxPages,
	 * and a withSound flag last.
	 */
	public static final class_2960 TEXTBOX_SHOW     = class_2960.method_60655("turnbattle", "textbox_show");

	// ── Proximity chat ──────────────────────────────────────────────────────────

	public static final class_2960 PROXIMITY_CHAT_TOGGLE = class_2960.method_60655("turnbattle", "proximity_chat_toggle");
	/**
	 * The client sends raw text here; the server splits it into pages and relays it on
	 * PROXIMITY_CHAT_SHOW to players in the same world within range, the speaker included.
	 */
	public static final class_2960 PROXIMITY_CHAT_SEND   = class_2960.method_60655("turnbattle", "proximity_chat_send");
	public static final class_2960 PROXIMITY_CHAT_SHOW   = class_2960.method_60655("turnbattle", "proximity_chat_show");
	/** Player UUIDs that have proximity chat disabled. */
	public static final Set<UUID> proximityChatDisabled = ConcurrentHashMap.newKeySet();
	/** Squared proximity chat range (100 blocks). */
	private static final double PROXIMITY_CHAT_RANGE_SQ = 100.0 * 100.0;

	public static final class_2960 RECRUIT_ACTIVATE = class_2960.method_60655("turnbattle", "recruit_activate");
	public static final class_2960 STORY_INSPECT    = class_2960.method_60655("turnbattle", "story_inspect");
	public static final class_2960 VESSEL_SET       = class_2960.method_60655("turnbattle", "vessel_set");
	public static final class_2960 VESSEL_INFO      = class_2960.method_60655("turnbattle", "vessel_info");
	public static final class_2960 SOUL_GLOW        = class_2960.method_60655("turnbattle", "soul_glow");
	public static final class_2960 SOUL_REVEAL      = class_2960.method_60655("turnbattle", "soul_reveal");
	public static final class_2960 SAVE_POINT_USE    = class_2960.method_60655("turnbattle", "save_point_use");
	public static final class_2960 SAVE_POINT_ACK    = class_2960.method_60655("turnbattle", "save_point_ack");
	public static final class_2960 SAVE_POINT_OPEN   = class_2960.method_60655("turnbattle", "save_point_open");
	public static final class_2960 SAVE_POINT_PLACE   = class_2960.method_60655("turnbattle", "save_point_place");
	public static final class_2960 SAVE_POINT_DELETE  = class_2960.method_60655("turnbattle", "save_point_delete");
	/**
	 * Assigned in onInitialize before any receiver, tick handler or command can build a
	 * SavePointEntity; it is null until then, and every spawn path here (the place handler, the
	 * tick spawner and /savepoint) constructs with it.
	 */
	public static class_1299<SavePointEntity> SAVE_POINT_ENTITY_TYPE;
	public static final class_2960 WORLD_DAMAGE_HUD = class_2960.method_60655("turnbattle", "world_damage_hud");
	public static final class_2960 PLAYER_PARTY_STATE  = class_2960.method_60655("turnbattle", "player_party_state");
	public static final class_2960 PARTY_MEMBER_DAMAGE = class_2960.method_60655("turnbattle", "party_member_damage");
	// ── Party invites ──────────────────────────────────────────────────────────
	public static final class_2960 PARTY_INVITE_TOGGLE = class_2960.method_60655("turnbattle", "party_invite_toggle");
	/**
	 * The path is "party_invite_send", not "party_invite"; the path is the channel name on the
	 * wire.
	 */
	public static final class_2960 PARTY_INVITE        = class_2960.method_60655("turnbattle", "party_invite_send");
	public static final class_2960 PARTY_LEAVE         = class_2960.method_60655("turnbattle", "party_leave");
	public static final class_2960 PARTY_INVITE_NOTIFY = class_2960.method_60655("turnbattle", "party_invite_notify");
	public static final class_2960 PARTY_INVITE_ACCEPT = class_2960.method_60655("turnbattle", "party_invite_accept");
	public static final class_2960 PARTY_INVITE_DECLINE = class_2960.method_60655("turnbattle", "party_invite_decline");
	public static final class_2960 BATTLE_CHAT      = class_2960.method_60655("turnbattle", "battle_chat");
	public static final class_2960 BATTLE_CHAT_MSG  = class_2960.method_60655("turnbattle", "battle_chat_msg");
	public static final class_2960 DD_ENTER         = class_2960.method_60655("turnbattle", "dd_enter");
	public static final class_2960 DD_EXIT          = class_2960.method_60655("turnbattle", "dd_exit");
	public static final class_2960 DD_ROOM_DATA     = class_2960.method_60655("turnbattle", "dd_room_data");
	public static final class_2960 DD_PLAYER_MOVE   = class_2960.method_60655("turnbattle", "dd_player_move");
	public static final class_2960 DD_ENCOUNTER     = class_2960.method_60655("turnbattle", "dd_encounter");
	/**
	 * Some paths in this block are shortened ("dd_enc_done", and "dd_stairs" for
	 * DD_STAIRS_INTERACT), so the field names are not always the wire names.
	 */
	public static final class_2960 DD_ENCOUNTER_DONE = class_2960.method_60655("turnbattle", "dd_enc_done");
	public static final class_2960 DD_CHEST_OPEN    = class_2960.method_60655("turnbattle", "dd_chest_open");
	public static final class_2960 DD_CHEST_RESULT  = class_2960.method_60655("turnbattle", "dd_chest_result");
	public static final class_2960 DD_STAIRS_INTERACT = class_2960.method_60655("turnbattle", "dd_stairs");
	public static final class_2960 DD_STAIRS_VOTE    = class_2960.method_60655("turnbattle", "dd_stairs_vote");
	public static final class_2960 DD_STAIRS_PROMPT  = class_2960.method_60655("turnbattle", "dd_stairs_prompt");
	public static final class_2960 DD_NEXT_FLOOR    = class_2960.method_60655("turnbattle", "dd_next_floor");
	public static final class_2960 DD_PLAYERS_SYNC  = class_2960.method_60655("turnbattle", "dd_players_sync");
	public static final class_2960 DD_PLAYER_POS    = class_2960.method_60655("turnbattle", "dd_player_pos");
	public static final class_2960 DD_TIMER_SYNC    = class_2960.method_60655("turnbattle", "dd_timer_sync");
	public static final class_2960 DD_ENEMIES_SYNC  = class_2960.method_60655("turnbattle", "dd_enemies_sync");
	public static final class_2960 RECRUIT_INFO       = class_2960.method_60655("turnbattle", "recruit_info");
	public static final class_2960 SET_SECOND_RECRUIT = class_2960.method_60655("turnbattle", "set_second_recruit");
	public static final class_2960 CREATE_VESSEL      = class_2960.method_60655("turnbattle", "create_vessel");
	public static final class_2960 REMOVE_VESSEL      = class_2960.method_60655("turnbattle", "remove_vessel");
	public static final class_2960 RECRUIT_SET_ACTIVE = class_2960.method_60655("turnbattle", "recruit_set_active");
	public static final class_2960 RECRUIT_STAT_SPEND = class_2960.method_60655("turnbattle", "recruit_stat_spend");
	public static final class_2960 RECRUIT_SKILL_UNLOCK = class_2960.method_60655("turnbattle", "recruit_skill_unlock");
	public static final class_2960 QUESTLINE_STATE   = class_2960.method_60655("turnbattle", "questline_state");
	public static final class_2960 QUESTLINE_START   = class_2960.method_60655("turnbattle", "questline_start");
	public static final class_2960 QUESTLINE_RETRY   = class_2960.method_60655("turnbattle", "questline_retry");
	/**
	 * Item fields stay null until onInitialize registers them; code that compares against them,
	 * such as the save-point place handler with SAVE_POINT_ITEM, only runs after that.
	 */
	public static class_1792 THORN_RING;
	/** Soul items keyed by soul type. */
	public static final Map<SoulType, SoulItem> SOUL_ITEMS =
			new EnumMap<>(SoulType.class);
	public static class_1792 PSI_PROCESSOR;
	public static class_1792 HEART_LOCKET;
	public static class_1792 SOUL_RESONATOR;
	public static DarkFountainKnife DARK_FOUNTAIN_KNIFE;
	public static DarkFountainBlock DARK_FOUNTAIN_BLOCK;
	public static class_2591<DarkFountainBlockEntity> DARK_FOUNTAIN_BLOCK_ENTITY_TYPE;
	public static DarkBlock DARK_BLOCK;
	public static MannequinItem MANNEQUIN_ITEM;
	public static SavePointItem SAVE_POINT_ITEM;



    /**
     * Runs once at load, in this order: level.dat cleanup, the wall-climb hook and save-point
     * entity, channel registration, config load, sounds, items and blocks, then packet receivers,
     * connection, death and respawn hooks, the tick loop, entity hooks, structures and commands.
     * Receivers and hooks only fire later, once a server runs and players connect, so they can
     * rely on every field set here.
     */
    @Override
    public void onInitialize() {

        // ── Clean up leftover dark-world entries in level.dat ─────────────────
        DarkWorldLevelDatCleaner.tryCleanupDedicated();
        // tryCleanupDedicated runs right away during initialisation, while tryCleanup is hooked to
        // SERVER_STARTING and so runs again for every server start in this process.
        ServerLifecycleEvents.SERVER_STARTING.register(DarkWorldLevelDatCleaner::tryCleanup);

        LOGGER.info("[TurnBattle] Initialising.");

        // ── Wall climb: grab on right-click ───────────────────────────────────
        // A successful grab consumes the interaction so the block isn't also used.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // Client-side calls and any hand other than class_1268.field_5808 fall through with
            // field_5811, the same result used when the grab fails, so normal block use goes
            // ahead.
            if (world.field_9236 || hand != class_1268.field_5808) return class_1269.field_5811;
            if (!(player instanceof class_3222 sp)) return class_1269.field_5811;
            // Only a successful tryGrab returns field_5812, which keeps the block's own use from
            // also running.
            if (WallClimbManager.tryGrab(sp, hitResult)) return class_1269.field_5812;
            return class_1269.field_5811;
        });

        // ── Save Points ───────────────────────────────────────────────────────
        SAVE_POINT_ENTITY_TYPE = class_2378.method_10230(class_7923.field_41177,
                class_2960.method_60655("turnbattle", "save_point"),
                class_1299.class_1300.method_5903(SavePointEntity::new, class_1311.field_17715)
                        .method_17687(0.01F, 0.01F).method_27299(64).build());

        // The save-point entity type above is registered before these channels; USE, PLACE and
        // DELETE are client-to-server requests, ACK and OPEN are server-to-client.
        Net121.registerC2SChannel(SAVE_POINT_USE);
        Net121.registerS2CChannel(SAVE_POINT_ACK);
        Net121.registerS2CChannel(SAVE_POINT_OPEN);
        Net121.registerC2SChannel(SAVE_POINT_PLACE);
        Net121.registerC2SChannel(SAVE_POINT_DELETE);

        // Most channels from here on are registered in both directions whether or not both are
        // used; the few registered one way only are noted where they appear.
        Net121.registerS2CChannel(BATTLE_START);
        Net121.registerC2SChannel(BATTLE_START);
        Net121.registerS2CChannel(PVP_BATTLE_START);
        Net121.registerC2SChannel(PVP_BATTLE_START);
        Net121.registerS2CChannel(BATTLE_STATE);
        Net121.registerC2SChannel(BATTLE_STATE);
        Net121.registerS2CChannel(ENEMY_TURN);
        Net121.registerC2SChannel(ENEMY_TURN);
        Net121.registerS2CChannel(SOUL_POS_SYNC);
        Net121.registerC2SChannel(SOUL_POS_SYNC);
        Net121.registerS2CChannel(BATTLE_END);
        Net121.registerC2SChannel(BATTLE_END);
        Net121.registerS2CChannel(ALL_OUT_START);
        Net121.registerC2SChannel(ALL_OUT_START);
        Net121.registerS2CChannel(ALL_OUT_VOTE);
        Net121.registerC2SChannel(ALL_OUT_VOTE);
        Net121.registerS2CChannel(ALL_OUT_UPDATE);
        Net121.registerC2SChannel(ALL_OUT_UPDATE);
        Net121.registerS2CChannel(ALL_OUT_EXEC);
        Net121.registerC2SChannel(ALL_OUT_EXEC);
        Net121.registerS2CChannel(BATON_PASS_START);
        Net121.registerC2SChannel(BATON_PASS_START);
        Net121.registerS2CChannel(BATON_PASS_CHOICE);
        Net121.registerC2SChannel(BATON_PASS_CHOICE);
        Net121.registerS2CChannel(LEVEL_UPDATE);
        Net121.registerC2SChannel(LEVEL_UPDATE);
        Net121.registerS2CChannel(CLASS_SELECT);
        Net121.registerC2SChannel(CLASS_SELECT);
        Net121.registerS2CChannel(SKILL_PLAY);
        Net121.registerC2SChannel(SKILL_PLAY);
        Net121.registerS2CChannel(BASH_PLAY);
        Net121.registerC2SChannel(BASH_PLAY);
        // The bash quick-time channels are one-way: the roll request and the result go to the
        // server, and the start notice goes to the client.
        Net121.registerC2SChannel(BASH_QTE_ROLL);
        Net121.registerS2CChannel(BASH_QTE_START);
        Net121.registerC2SChannel(BASH_QTE_RESULT);
        Net121.registerS2CChannel(VESSEL_ANIM);
        Net121.registerC2SChannel(VESSEL_ANIM);
        Net121.registerS2CChannel(OFFHAND_GIMMICK);
        Net121.registerC2SChannel(OFFHAND_GIMMICK);
        Net121.registerS2CChannel(SHIELD_PARRY);
        Net121.registerC2SChannel(SHIELD_PARRY);
        Net121.registerS2CChannel(SHIELD_PARRY_RESULT);
        Net121.registerC2SChannel(SHIELD_PARRY_RESULT);
        Net121.registerS2CChannel(PLAYER_ACTION);
        Net121.registerC2SChannel(PLAYER_ACTION);
        Net121.registerS2CChannel(ACT_PERFORM);
        Net121.registerC2SChannel(ACT_PERFORM);
        Net121.registerS2CChannel(MERCY_SFX);
        Net121.registerC2SChannel(MERCY_SFX);
        Net121.registerS2CChannel(SPARE_THRESHOLD_UPDATE);
        Net121.registerC2SChannel(SPARE_THRESHOLD_UPDATE);
        Net121.registerS2CChannel(ENEMY_TURN_RESULT);
        Net121.registerC2SChannel(ENEMY_TURN_RESULT);
        Net121.registerS2CChannel(SOUL_HIT);
        Net121.registerC2SChannel(SOUL_HIT);
        Net121.registerS2CChannel(HP_SYNC);
        Net121.registerC2SChannel(HP_SYNC);
        Net121.registerS2CChannel(HEAL_PLAY);
        Net121.registerC2SChannel(HEAL_PLAY);
        Net121.registerS2CChannel(OVERWORLD_HEAL);
        Net121.registerC2SChannel(OVERWORLD_HEAL);
        Net121.registerS2CChannel(TP_SYNC);
        Net121.registerC2SChannel(TP_SYNC);
        Net121.registerS2CChannel(CLASS_CHOSEN);
        Net121.registerC2SChannel(CLASS_CHOSEN);
        Net121.registerS2CChannel(CHAR_CREATE_DONE);
        Net121.registerC2SChannel(CHAR_CREATE_DONE);
        Net121.registerS2CChannel(SOUL_REMOVE_REQUEST);
        Net121.registerC2SChannel(SOUL_REMOVE_REQUEST);
        Net121.registerS2CChannel(SOUL_REMOVED);
        Net121.registerC2SChannel(SOUL_REMOVED);
        Net121.registerS2CChannel(SOUL_RESTORED);
        Net121.registerC2SChannel(SOUL_RESTORED);
        Net121.registerS2CChannel(ESTABLISHING_CONNECTION);
        Net121.registerC2SChannel(ESTABLISHING_CONNECTION);
        Net121.registerS2CChannel(FORCE_END);
        Net121.registerC2SChannel(FORCE_END);
        Net121.registerS2CChannel(PARTY_UPDATE);
        Net121.registerC2SChannel(PARTY_UPDATE);
        Net121.registerS2CChannel(PARTY_MEMBER_TURN);
        Net121.registerC2SChannel(PARTY_MEMBER_TURN);
        Net121.registerS2CChannel(PARTICIPANT_UPDATE);
        Net121.registerC2SChannel(PARTICIPANT_UPDATE);
        Net121.registerS2CChannel(INTRO_START);
        Net121.registerC2SChannel(INTRO_START);
        Net121.registerS2CChannel(VESSEL_NAME);
        Net121.registerC2SChannel(VESSEL_NAME);
        Net121.registerS2CChannel(INTRO_DONE);
        Net121.registerC2SChannel(INTRO_DONE);
        Net121.registerS2CChannel(GASTER_TRIGGER);
        Net121.registerC2SChannel(GASTER_TRIGGER);
        Net121.registerS2CChannel(PARTY_INFO_REQUEST);
        Net121.registerC2SChannel(PARTY_INFO_REQUEST);
        Net121.registerS2CChannel(PARTY_INFO);
        Net121.registerC2SChannel(PARTY_INFO);
        Net121.registerS2CChannel(PARTY_SWITCH);
        Net121.registerC2SChannel(PARTY_SWITCH);
        Net121.registerS2CChannel(STAT_SPEND);
        Net121.registerC2SChannel(STAT_SPEND);
        Net121.registerS2CChannel(STAT_RESET);
        Net121.registerC2SChannel(STAT_RESET);
        Net121.registerS2CChannel(EQUIP_INFO_REQUEST);
        Net121.registerC2SChannel(EQUIP_INFO_REQUEST);
        Net121.registerS2CChannel(EQUIP_INFO);
        Net121.registerC2SChannel(EQUIP_INFO);
        // Registered server-to-client only, unlike its neighbours; it has no receiver here.
        Net121.registerS2CChannel(PLAYER_EQUIP_BROADCAST);
        Net121.registerS2CChannel(EQUIP_WEAPON);
        Net121.registerC2SChannel(EQUIP_WEAPON);
        Net121.registerS2CChannel(UNEQUIP_WEAPON);
        Net121.registerC2SChannel(UNEQUIP_WEAPON);
        Net121.registerS2CChannel(PARTY_UNEQUIP_WEAPON);
        Net121.registerC2SChannel(PARTY_UNEQUIP_WEAPON);
        Net121.registerS2CChannel(RECRUIT_EQUIP_WEAPON);
        Net121.registerC2SChannel(RECRUIT_EQUIP_WEAPON);
        Net121.registerS2CChannel(RECRUIT_UNEQUIP_WEAPON);
        Net121.registerC2SChannel(RECRUIT_UNEQUIP_WEAPON);
        Net121.registerS2CChannel(RECRUIT_EQUIP_ACCESSORY);
        Net121.registerC2SChannel(RECRUIT_EQUIP_ACCESSORY);
        Net121.registerS2CChannel(RECRUIT_UNEQUIP_ACCESSORY);
        Net121.registerC2SChannel(RECRUIT_UNEQUIP_ACCESSORY);
        Net121.registerS2CChannel(RECRUIT_EQUIP_ARMOR);
        Net121.registerC2SChannel(RECRUIT_EQUIP_ARMOR);
        Net121.registerS2CChannel(RECRUIT_UNEQUIP_ARMOR);
        Net121.registerC2SChannel(RECRUIT_UNEQUIP_ARMOR);
        Net121.registerS2CChannel(EQUIP_ACCESSORY);
        Net121.registerC2SChannel(EQUIP_ACCESSORY);
        Net121.registerS2CChannel(UNEQUIP_ACCESSORY);
        Net121.registerC2SChannel(UNEQUIP_ACCESSORY);
        Net121.registerS2CChannel(ACCESSORY_INFO_REQUEST);
        Net121.registerC2SChannel(ACCESSORY_INFO_REQUEST);
        Net121.registerS2CChannel(ACCESSORY_INFO);
        Net121.registerC2SChannel(ACCESSORY_INFO);
        Net121.registerS2CChannel(BESTIARY_REQUEST);
        Net121.registerC2SChannel(BESTIARY_REQUEST);
        Net121.registerS2CChannel(ITEM_FEED);
        Net121.registerC2SChannel(ITEM_FEED);
        Net121.registerS2CChannel(FAVORITE_TOGGLE);
        Net121.registerC2SChannel(FAVORITE_TOGGLE);
        Net121.registerS2CChannel(FAVORITE_SYNC);
        Net121.registerC2SChannel(FAVORITE_SYNC);
        Net121.registerS2CChannel(BESTIARY_DATA);
        Net121.registerC2SChannel(BESTIARY_DATA);
        Net121.registerS2CChannel(SOUL_ROLL_REQUEST);
        Net121.registerC2SChannel(SOUL_ROLL_REQUEST);
        Net121.registerS2CChannel(WEAPON_ROLL_REQUEST);
        Net121.registerC2SChannel(WEAPON_ROLL_REQUEST);
        Net121.registerS2CChannel(ARMOR_INFO_REQUEST);
        Net121.registerC2SChannel(ARMOR_INFO_REQUEST);
        Net121.registerS2CChannel(ARMOR_INFO);
        Net121.registerC2SChannel(ARMOR_INFO);
        Net121.registerS2CChannel(EQUIP_ARMOR);
        Net121.registerC2SChannel(EQUIP_ARMOR);
        Net121.registerS2CChannel(UNEQUIP_ARMOR);
        Net121.registerC2SChannel(UNEQUIP_ARMOR);
        Net121.registerS2CChannel(ARMOR_ROLL_REQUEST);
        Net121.registerC2SChannel(ARMOR_ROLL_REQUEST);
        Net121.registerS2CChannel(DIRECT_ENEMY_TURN);
        Net121.registerC2SChannel(DIRECT_ENEMY_TURN);
        Net121.registerS2CChannel(DIRECT_ENEMY_TURN_RESULT);
        Net121.registerC2SChannel(DIRECT_ENEMY_TURN_RESULT);
        Net121.registerS2CChannel(SOUL_INFO);
        Net121.registerC2SChannel(SOUL_INFO);
        Net121.registerS2CChannel(ROGUE_ENABLE);
        Net121.registerC2SChannel(ROGUE_ENABLE);
        Net121.registerS2CChannel(ROGUE_INFO_REQUEST);
        Net121.registerC2SChannel(ROGUE_INFO_REQUEST);
        Net121.registerS2CChannel(ROGUE_INFO);
        Net121.registerC2SChannel(ROGUE_INFO);
        Net121.registerS2CChannel(ROGUE_INVITE);
        Net121.registerC2SChannel(ROGUE_INVITE);
        Net121.registerS2CChannel(ROGUE_BEGIN_RUN);
        Net121.registerC2SChannel(ROGUE_BEGIN_RUN);
        Net121.registerS2CChannel(ROGUE_OPEN);
        Net121.registerC2SChannel(ROGUE_OPEN);
        Net121.registerS2CChannel(ROGUE_TIMER);
        Net121.registerC2SChannel(ROGUE_TIMER);
        Net121.registerS2CChannel(ROGUE_UPGRADE);
        Net121.registerC2SChannel(ROGUE_UPGRADE);
        Net121.registerS2CChannel(ROGUE_CARD_DRAW);
        Net121.registerC2SChannel(ROGUE_CARD_DRAW);
        Net121.registerS2CChannel(ROGUE_CARD_CHOSEN);
        Net121.registerC2SChannel(ROGUE_CARD_CHOSEN);
        Net121.registerS2CChannel(ROGUE_SKILLS);
        Net121.registerC2SChannel(ROGUE_SKILLS);
        Net121.registerS2CChannel(ROGUE_LEAVE_PARTY);
        Net121.registerC2SChannel(ROGUE_LEAVE_PARTY);
        Net121.registerS2CChannel(SKILL_UNLOCK);
        Net121.registerC2SChannel(SKILL_UNLOCK);
        Net121.registerS2CChannel(PARTY_SKILL_UNLOCK);
        Net121.registerC2SChannel(PARTY_SKILL_UNLOCK);
        Net121.registerS2CChannel(SKILL_INFO);
        Net121.registerC2SChannel(SKILL_INFO);
        Net121.registerS2CChannel(SKILL_EQUIP_TOGGLE);
        Net121.registerC2SChannel(SKILL_EQUIP_TOGGLE);
        Net121.registerS2CChannel(SKILL_INFO_REQUEST);
        Net121.registerC2SChannel(SKILL_INFO_REQUEST);
        Net121.registerS2CChannel(WORLD_TYPE_CHOSEN);
        Net121.registerC2SChannel(WORLD_TYPE_CHOSEN);
        Net121.registerS2CChannel(WORLD_TYPE_OPEN);
        Net121.registerC2SChannel(WORLD_TYPE_OPEN);
        Net121.registerS2CChannel(BOSS_BEACON_SYNC);
        Net121.registerC2SChannel(BOSS_BEACON_SYNC);
        Net121.registerS2CChannel(BOSS_BEACON_SET_DIFFICULTY);
        Net121.registerC2SChannel(BOSS_BEACON_SET_DIFFICULTY);
        Net121.registerS2CChannel(BOSS_BEACON_BEGIN);
        Net121.registerC2SChannel(BOSS_BEACON_BEGIN);
        Net121.registerS2CChannel(BOSS_BEACON_LEAVE);
        Net121.registerC2SChannel(BOSS_BEACON_LEAVE);
        Net121.registerS2CChannel(DARK_FOUNTAIN_PROMPT);
        Net121.registerC2SChannel(DARK_FOUNTAIN_PROMPT);
        Net121.registerS2CChannel(DARK_FOUNTAIN_CONFIRM);
        Net121.registerC2SChannel(DARK_FOUNTAIN_CONFIRM);
        Net121.registerS2CChannel(DARK_FOUNTAIN_CANCEL);
        Net121.registerC2SChannel(DARK_FOUNTAIN_CANCEL);
        Net121.registerS2CChannel(DARK_FOUNTAIN_FADE);
        Net121.registerC2SChannel(DARK_FOUNTAIN_FADE);
        Net121.registerS2CChannel(DARK_FOUNTAIN_RESET);
        Net121.registerC2SChannel(DARK_FOUNTAIN_RESET);
        Net121.registerS2CChannel(DARK_FOUNTAIN_SEALS);
        Net121.registerC2SChannel(DARK_FOUNTAIN_SEALS);
        Net121.registerS2CChannel(DARK_FOUNTAIN_ENCOUNTER);
        Net121.registerC2SChannel(DARK_FOUNTAIN_ENCOUNTER);
        Net121.registerS2CChannel(DARK_WORLD_CREATE_MENU);
        Net121.registerC2SChannel(DARK_WORLD_CREATE_MENU);
        Net121.registerS2CChannel(DARK_WORLD_CREATE_CONFIRM);
        Net121.registerC2SChannel(DARK_WORLD_CREATE_CONFIRM);
        Net121.registerS2CChannel(DARK_FOUNTAIN_SEAL_PROMPT);
        Net121.registerC2SChannel(DARK_FOUNTAIN_SEAL_PROMPT);
        Net121.registerS2CChannel(DARK_FOUNTAIN_SEAL_CONFIRM);
        Net121.registerC2SChannel(DARK_FOUNTAIN_SEAL_CONFIRM);
        Net121.registerS2CChannel(DARK_FOUNTAIN_SEAL_START);
        Net121.registerC2SChannel(DARK_FOUNTAIN_SEAL_START);
        Net121.registerS2CChannel(DARK_FOUNTAIN_CREATE_SPARKLE);
        Net121.registerC2SChannel(DARK_FOUNTAIN_CREATE_SPARKLE);
        Net121.registerS2CChannel(DARK_WORLD_LEAVE);
        Net121.registerC2SChannel(DARK_WORLD_LEAVE);
        Net121.registerS2CChannel(WALL_CLIMB_INPUT);
        Net121.registerC2SChannel(WALL_CLIMB_INPUT);
        Net121.registerS2CChannel(WALL_CLIMB_STATE);
        Net121.registerC2SChannel(WALL_CLIMB_STATE);
        Net121.registerS2CChannel(WALL_CLIMB_TELEGRAPH);
        Net121.registerC2SChannel(WALL_CLIMB_TELEGRAPH);
        Net121.registerS2CChannel(MORALITY_EVENT);
        Net121.registerC2SChannel(MORALITY_EVENT);
        Net121.registerS2CChannel(STORY_STATE);
        Net121.registerC2SChannel(STORY_STATE);
        Net121.registerS2CChannel(STORY_BEGIN);
        Net121.registerC2SChannel(STORY_BEGIN);
        Net121.registerS2CChannel(STORY_CONTINUE);
        Net121.registerC2SChannel(STORY_CONTINUE);
        Net121.registerS2CChannel(STORY_DIALOGUE);
        // TEXTBOX_SHOW is server-to-client only, and the three proximity chat channels are split:
        // toggle and send go to the server, show goes to the client.
        Net121.registerS2CChannel(TEXTBOX_SHOW);
        Net121.registerC2SChannel(PROXIMITY_CHAT_TOGGLE);
        Net121.registerC2SChannel(PROXIMITY_CHAT_SEND);
        Net121.registerS2CChannel(PROXIMITY_CHAT_SHOW);
        Net121.registerC2SChannel(STORY_DIALOGUE);
        Net121.registerS2CChannel(STORY_DIALOGUE_DONE);
        Net121.registerC2SChannel(STORY_DIALOGUE_DONE);
        Net121.registerS2CChannel(STORY_CHOICE);
        Net121.registerC2SChannel(STORY_CHOICE);
        Net121.registerS2CChannel(RECRUIT_ACTIVATE);
        Net121.registerC2SChannel(RECRUIT_ACTIVATE);
        Net121.registerS2CChannel(STORY_INSPECT);
        Net121.registerC2SChannel(STORY_INSPECT);
        Net121.registerS2CChannel(VESSEL_SET);
        Net121.registerC2SChannel(VESSEL_SET);
        Net121.registerS2CChannel(VESSEL_INFO);
        Net121.registerC2SChannel(VESSEL_INFO);
        Net121.registerS2CChannel(SOUL_GLOW);
        Net121.registerC2SChannel(SOUL_GLOW);
        // SOUL_REVEAL is client-to-server only; its receiver follows.
        Net121.registerC2SChannel(SOUL_REVEAL);

        // The client sends true while the reveal input is held and false on release. On true the
        // player glows in their soul colour and a light block is placed that the tick loop moves
        // with them; on false the glow goes off and the light is removed from the recorded block.
        Net121.registerServerReceiver(SOUL_REVEAL, (server, player, handler, buf, responseSender) -> {
            // Buffer fields are read in the network callback before server.execute, so the queued
            // task captures only plain values, and world and data changes then run on the server
            // thread; every receiver below follows this pattern.
            boolean held = buf.readBoolean();
            server.execute(() -> {
                // Ignore the reveal signal while the player is sealing.
                if (held && sealingPlayers.contains(player.method_5667())) return;
                // Looked up after the sealing check, so a held signal from a sealing player
                // changes nothing, while a release still goes through and can turn an earlier glow
                // off.
                BattleData.PlayerProgress prog = BattleData.get(server).getOrCreate(player.method_5667());
                // No soul, or a removed one, means no glow change and no light for either signal.
                if (prog.soulRemoved || prog.soulType == null) return;
                setSoulGlow(server, player, prog.soulType, held);
                if (held) {
                    // The position is stored before placement, even when the block is not air and
                    // nothing gets placed; removal checks the block type, so the stored key does
                    // no harm in that case.
                    soulRevealingPlayers.put(player.method_5667(), player.method_24515());
                    placeSoulLight(player);
                } else {
                    // Remove from the position that was tracked when the light was placed.
                    class_2338 trackedPos = soulRevealingPlayers.remove(player.method_5667());
                    // The tracked block is where the tick loop last moved the light, which can
                    // differ from the player's current block, so the tracked key is used whenever
                    // one exists.
                    if (trackedPos != null) removeSoulLightAt(player.method_51469(), trackedPos);
                    else removeSoulLight(player);
                }
            });
        });

        Net121.registerServerReceiver(PROXIMITY_CHAT_TOGGLE, (server, player, handler, buf, responseSender) -> {
            boolean enabled = buf.readBoolean();
            // The disabled set is also cleared on disconnect, so every player reconnects with
            // proximity chat on; enabling when already on, or disabling twice, changes nothing.
            server.execute(() -> {
                if (enabled) proximityChatDisabled.remove(player.method_5667());
                else          proximityChatDisabled.add(player.method_5667());
            });
        });

        Net121.registerServerReceiver(PROXIMITY_CHAT_SEND, (server, player, handler, buf, responseSender) -> {
            String raw = buf.method_10800(256);
            server.execute(() -> {
                // A player who has turned proximity chat off cannot send it either; the message is
                // dropped without any notice.
                if (proximityChatDisabled.contains(player.method_5667())) return;

                // Uses the /textbox markup: '&' becomes a line break, ';' plus a code character
                // becomes a formatting code, and '%' starts a new page, so one message can arrive
                // as several pages.
                List<String> pages = parseTextboxPages(raw);

                // Send to every player in the same world within 100 blocks
                UUID speakerId = player.method_5667();
                class_243 speakerPos = player.method_19538();
                // The loop covers every online player, the speaker included, so the speaker also
                // receives their own message.
                for (class_3222 target : server.method_3760().method_14571()) {
                    // Players in another world are skipped before the distance test, since
                    // positions in different worlds are not comparable.
                    if (!target.method_51469().equals(player.method_51469())) continue;
                    // Compared against the squared range so no square root is needed: at 99 blocks
                    // the value is 9801 and passes, at 101 it is 10201 and is skipped; exactly 100
                    // still passes.
                    if (target.method_19538().method_1025(speakerPos) > PROXIMITY_CHAT_RANGE_SQ) continue;
                    // A new buffer is built for each target, filled in the same order: speaker
                    // UUID, page count, then each page.
                    class_2540 outBuf = PacketByteBufs.create();
                    outBuf.method_10797(speakerId);
                    outBuf.method_53002(pages.size());
                    for (String page : pages) outBuf.method_10788(page, 4096);
                    Net121.sendToClient(target, PROXIMITY_CHAT_SHOW, outBuf);
                }
            });
        });

        // Runs only when a SavePointEntity is near the player: it records the save (level,
        // playtime, biome), marks the point used, fully heals the player and every recruit, and
        // replies with SAVE_POINT_ACK.
        Net121.registerServerReceiver(SAVE_POINT_USE, (server, player, handler, buf, responseSender) -> {
            server.execute(() -> {
                class_3218 sw = (class_3218) player.method_37908();
                // The search box is the player's position grown by 4 blocks on every side, and any
                // SavePointEntity inside counts; if several are inside, the first one returned is
                // used.
                SavePointEntity nearbyPoint = sw.method_8390(SavePointEntity.class,
                        new class_238(player.method_19538(), player.method_19538()).method_1014(4.0), e -> true)
                        .stream().findFirst().orElse(null);
                // No point in range means nothing is saved and no ack is sent, so the client gets
                // no reply at all.
                if (nearbyPoint == null) return;
                player.method_26284(player.method_37908().method_27983(), player.method_24515(), player.method_36454(), true, false);
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                // The saved level and playtime are the values the ack reports; nothing else in
                // this class reads them back.
                prog.savedLevel        = prog.level;
                // The overworld tick count divided by 20 gives whole seconds, so 72010 ticks saves
                // 3600 and the remainder is dropped by the integer division.
                prog.savedPlaytimeSec  = server.method_30002().method_8510() / 20L;
                class_6880<class_1959> biomeEntry = player.method_37908().method_23753(player.method_24515());
                // A biome key path such as "dark_forest" becomes "Dark Forest" through
                // formatBiomeName; an entry with no key is saved as "---".
                prog.lastBiome = biomeEntry.method_40230()
                        .map(k -> formatBiomeName(k.method_29177().method_12832()))
                        .orElse("---");
                nearbyPoint.markUsed();
                // IS_ROLLING is true only for the duration of the health change, and the finally
                // block clears it even if that call throws; the feed handler wraps its health
                // change the same way.
                BattleManager.IS_ROLLING = true;
                try { player.method_6033(player.method_6063()); }
                finally { BattleManager.IS_ROLLING = false; }
                // Restore all recruits to full HP
                RecruitData rd = RecruitData.get(server);
                // players.get rather than getOrCreate, so a player with no recruit record gets
                // none created here and the recruit heal is simply skipped.
                RecruitData.PlayerRecruits pr = rd.players.get(player.method_5667());
                if (pr != null) {
                    for (RecruitData.RecruitState rs : pr.recruits) {
                        // Null slots are skipped; each base recruit is set to RecruitData.maxHp of
                        // its own state, and custom recruits with a state get the same below.
                        if (rs != null) rs.hp = RecruitData.maxHp(rs);
                    }
                    for (RecruitData.CustomRecruitState cr : pr.customRecruits) {
                        if (cr != null && cr.state != null) cr.state.hp = RecruitData.maxHp(cr.state);
                    }
                }
                // Both stores changed, so method_80 is called on each before the ack goes out.
                data.method_80();
                rd.method_80();
                // The ack carries the saved playtime first, then the saved level, and the client
                // must read them in that order.
                class_2540 ack = PacketByteBufs.create();
                ack.method_52974(prog.savedPlaytimeSec);
                ack.method_53002(prog.savedLevel);
                Net121.sendToClient(player, SAVE_POINT_ACK, ack);
            });
        });

        // Player confirmed placing a named save point
        Net121.registerServerReceiver(SAVE_POINT_PLACE, (server, player, handler, buf, responseSender) -> {
            // The name is read before the task is queued; a blank name leaves the new point with
            // whatever name it has without setPointName.
            String name = buf.method_10800(32);
            server.execute(() -> {
                // Consume one save point item (main hand or off hand)
                boolean holding = player.method_6047().method_7909() == SAVE_POINT_ITEM
                        || player.method_6079().method_7909() == SAVE_POINT_ITEM;
                // Neither hand holds a save point item: no entity is spawned and nothing is
                // consumed.
                if (!holding) return;
                class_3218 sw = (class_3218) player.method_37908();
                // The new point is spawned at the player's exact coordinates with zero rotation,
                // before the item is taken and before the name is applied.
                SavePointEntity sp = new SavePointEntity(SAVE_POINT_ENTITY_TYPE, sw);
                sp.method_5808(player.method_23317(), player.method_23318(), player.method_23321(), 0, 0);
                sw.method_8649(sp);
                // When both hands hold the item, the main hand stack is the one reduced.
                class_1799 used = player.method_6047().method_7909() == SAVE_POINT_ITEM
                        ? player.method_6047() : player.method_6079();
                // Exactly one item is removed per placement.
                used.method_7934(1);

                // The null guard and the trim mean a missing, blank or spaces-only name skips
                // setPointName.
                String trimmed = name == null ? "" : name.trim();
                if (!trimmed.isEmpty()) {
                    sp.setPointName(trimmed);
                }
            });
        });

        // Player deleted a nearby save point
        Net121.registerServerReceiver(SAVE_POINT_DELETE, (server, player, handler, buf, responseSender) -> {
            // The client names the point only by its entity ID; everything else is looked up on
            // the server.
            int entityId = buf.readInt();
            server.execute(() -> {
                // Looked up only in the player's own world, so an ID from another world finds
                // nothing or a different entity.
                class_1297 ent = player.method_37908().method_8469(entityId);
                // Anything that is not a SavePointEntity, or fails the distance check against the
                // player, is ignored without a reply.
                if (ent instanceof SavePointEntity sp && player.method_5858(sp) < 16) {
                    sp.method_31472();
                }
            });
        });

        Net121.registerS2CChannel(WORLD_DAMAGE_HUD);
        Net121.registerC2SChannel(WORLD_DAMAGE_HUD);
        Net121.registerS2CChannel(PLAYER_PARTY_STATE);
        Net121.registerC2SChannel(PLAYER_PARTY_STATE);
        Net121.registerS2CChannel(PARTY_MEMBER_DAMAGE);
        Net121.registerC2SChannel(PARTY_MEMBER_DAMAGE);
        Net121.registerS2CChannel(PARTY_INVITE_TOGGLE);
        Net121.registerC2SChannel(PARTY_INVITE_TOGGLE);
        Net121.registerS2CChannel(PARTY_INVITE);
        Net121.registerC2SChannel(PARTY_INVITE);
        Net121.registerS2CChannel(PARTY_LEAVE);
        Net121.registerC2SChannel(PARTY_LEAVE);
        Net121.registerS2CChannel(PARTY_INVITE_NOTIFY);
        Net121.registerC2SChannel(PARTY_INVITE_NOTIFY);
        Net121.registerS2CChannel(PARTY_INVITE_ACCEPT);
        Net121.registerC2SChannel(PARTY_INVITE_ACCEPT);
        Net121.registerS2CChannel(PARTY_INVITE_DECLINE);
        Net121.registerC2SChannel(PARTY_INVITE_DECLINE);

        // ── Battle chatbox ────────────────────────────────────────────────────
        Net121.registerS2CChannel(BATTLE_CHAT);
        Net121.registerC2SChannel(BATTLE_CHAT);
        Net121.registerS2CChannel(BATTLE_CHAT_MSG);
        Net121.registerC2SChannel(BATTLE_CHAT_MSG);

        // ── Depths of Descent ─────────────────────────────────────────────────
        Net121.registerS2CChannel(DD_ENTER);          Net121.registerC2SChannel(DD_ENTER);
        Net121.registerS2CChannel(DD_EXIT);           Net121.registerC2SChannel(DD_EXIT);
        Net121.registerS2CChannel(DD_ROOM_DATA);      Net121.registerC2SChannel(DD_ROOM_DATA);
        Net121.registerS2CChannel(DD_PLAYER_MOVE);    Net121.registerC2SChannel(DD_PLAYER_MOVE);
        Net121.registerS2CChannel(DD_ENCOUNTER);      Net121.registerC2SChannel(DD_ENCOUNTER);
        Net121.registerS2CChannel(DD_ENCOUNTER_DONE); Net121.registerC2SChannel(DD_ENCOUNTER_DONE);
        Net121.registerS2CChannel(DD_CHEST_OPEN);     Net121.registerC2SChannel(DD_CHEST_OPEN);
        Net121.registerS2CChannel(DD_CHEST_RESULT);   Net121.registerC2SChannel(DD_CHEST_RESULT);
        Net121.registerS2CChannel(DD_STAIRS_INTERACT);Net121.registerC2SChannel(DD_STAIRS_INTERACT);
        Net121.registerS2CChannel(DD_STAIRS_VOTE);    Net121.registerC2SChannel(DD_STAIRS_VOTE);
        Net121.registerS2CChannel(DD_STAIRS_PROMPT);  Net121.registerC2SChannel(DD_STAIRS_PROMPT);
        Net121.registerS2CChannel(DD_NEXT_FLOOR);     Net121.registerC2SChannel(DD_NEXT_FLOOR);
        Net121.registerS2CChannel(DD_PLAYERS_SYNC);   Net121.registerC2SChannel(DD_PLAYERS_SYNC);
        Net121.registerS2CChannel(DD_PLAYER_POS);     Net121.registerC2SChannel(DD_PLAYER_POS);
        Net121.registerS2CChannel(DD_TIMER_SYNC);     Net121.registerC2SChannel(DD_TIMER_SYNC);
        Net121.registerS2CChannel(DD_ENEMIES_SYNC);   Net121.registerC2SChannel(DD_ENEMIES_SYNC);
        Net121.registerS2CChannel(RECRUIT_INFO);
        Net121.registerC2SChannel(RECRUIT_INFO);
        Net121.registerS2CChannel(SET_SECOND_RECRUIT);
        Net121.registerC2SChannel(SET_SECOND_RECRUIT);
        Net121.registerS2CChannel(CREATE_VESSEL);
        Net121.registerC2SChannel(CREATE_VESSEL);
        Net121.registerS2CChannel(REMOVE_VESSEL);
        Net121.registerC2SChannel(REMOVE_VESSEL);
        Net121.registerS2CChannel(RECRUIT_SET_ACTIVE);
        Net121.registerC2SChannel(RECRUIT_SET_ACTIVE);
        Net121.registerS2CChannel(RECRUIT_STAT_SPEND);
        Net121.registerC2SChannel(RECRUIT_STAT_SPEND);
        Net121.registerS2CChannel(RECRUIT_SKILL_UNLOCK);
        Net121.registerC2SChannel(RECRUIT_SKILL_UNLOCK);
        Net121.registerS2CChannel(QUESTLINE_STATE);
        Net121.registerC2SChannel(QUESTLINE_STATE);
        Net121.registerS2CChannel(QUESTLINE_START);
        Net121.registerC2SChannel(QUESTLINE_START);
        Net121.registerS2CChannel(QUESTLINE_RETRY);
        Net121.registerC2SChannel(QUESTLINE_RETRY);

        // Loaded after channel registration and before the log below reads it; receivers that call
        // TurnBattleConfig.get() only run later, once players connect.
        TurnBattleConfig.load();

        LOGGER.info("[TurnBattle] Config loaded — skillDamageScale=" + TurnBattleConfig.get().skillDamageScale
                + ", enemyLevelRange=[-" + TurnBattleConfig.get().enemyLevelMinBelow
                + ", +" + TurnBattleConfig.get().enemyLevelMaxAbove + "]");

        TurnBattleSounds.init();

        // ── Soul items (one per soul type) ───────────────────────────────────
        for (SoulType st : SoulType.values()) {
            // One SoulItem per SoulType value, ORI and MONSTER included, since every enum constant
            // is looped.
            SoulItem soulItem = new SoulItem(st);
            // The registry path is the lower-cased constant name plus "_soul", so DETERMINATION
            // becomes "determination_soul"; Locale.ROOT keeps the lower-casing the same on any
            // server locale.
            String id = st.name().toLowerCase(Locale.ROOT) + "_soul";
            class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("turnbattle", id), soulItem);
            // SOUL_ITEMS is an EnumMap, so its values come back in SoulType ordinal order, which
            // is the order the item group adds them below.
            SOUL_ITEMS.put(st, soulItem);
        }

        // ── Vessel item ───────────────────────────────────────────────────────
        SoulVesselItem soulVessel = new SoulVesselItem();
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("turnbattle", "soul_vessel"), soulVessel);

        // The vessel is added before the soul items, so the group lists it first, followed by the
        // souls in ordinal order.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060).register(e -> {
            e.method_45421(soulVessel);
            for (SoulItem si : SOUL_ITEMS.values()) e.method_45421(si);
        });

        // ── Thorn Ring ────────────────────────────────────────────────────────
        THORN_RING = new class_1792(new class_1792.class_1793().method_7889(1));
        // The Thorn Ring is a plain item with a stack size of one and no behaviour of its own in
        // this class.
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("turnbattle", "thorn_ring"), THORN_RING);
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40202).register(e -> e.method_45421(THORN_RING));

        // ── Single-stack items ────────────────────────────────────────────────
        PSI_PROCESSOR = new class_1792(new class_1792.class_1793().method_7889(1));
        // These three and the save point item are plain single-stack items; the save point item is
        // the one the place handler checks a hand against.
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("turnbattle", "psi_processor"), PSI_PROCESSOR);

        HEART_LOCKET = new class_1792(new class_1792.class_1793().method_7889(1));
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("turnbattle", "heart_locket"), HEART_LOCKET);

        SOUL_RESONATOR = new class_1792(new class_1792.class_1793().method_7889(1));
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("turnbattle", "soul_resonator"), SOUL_RESONATOR);

        SAVE_POINT_ITEM = new SavePointItem();
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("turnbattle", "save_point"), SAVE_POINT_ITEM);

        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40202).register(e -> {
            e.method_45421(PSI_PROCESSOR);
            e.method_45421(HEART_LOCKET);
            e.method_45421(SOUL_RESONATOR);
            e.method_45421(SAVE_POINT_ITEM);
        });

        // ── Mannequin summon item ─────────────────────────────────────────────
        MANNEQUIN_ITEM = new MannequinItem();
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("turnbattle", "mannequin"), MANNEQUIN_ITEM);
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060).register(e -> e.method_45421(MANNEQUIN_ITEM));

        // ── Dark Fountain Knife ───────────────────────────────────────────────
        DARK_FOUNTAIN_KNIFE = new DarkFountainKnife();
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("turnbattle", "dark_fountain_knife"), DARK_FOUNTAIN_KNIFE);
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060).register(e -> e.method_45421(DARK_FOUNTAIN_KNIFE));

        // ── Dark Fountain Block ───────────────────────────────────────────────
        DARK_FOUNTAIN_BLOCK = new DarkFountainBlock();
        // Block, block item and block-entity type all use the path "dark_fountain_block"; they
        // live in separate registries, so the shared path does not clash.
        class_2378.method_10230(class_7923.field_41175,  class_2960.method_60655("turnbattle", "dark_fountain_block"), DARK_FOUNTAIN_BLOCK);
        class_2378.method_10230(class_7923.field_41178,
            class_2960.method_60655("turnbattle", "dark_fountain_block"),
            new class_1747(DARK_FOUNTAIN_BLOCK,
                new class_1792.class_1793().method_7889(64)));
        // The block-entity type is bound to DARK_FOUNTAIN_BLOCK only, so it has to be built after
        // that block exists and is registered.
        DARK_FOUNTAIN_BLOCK_ENTITY_TYPE = class_2378.method_10230(
            class_7923.field_41181,
            class_2960.method_60655("turnbattle", "dark_fountain_block"),
            FabricBlockEntityTypeBuilder.create(
                DarkFountainBlockEntity::new, new class_2248[]{DARK_FOUNTAIN_BLOCK}).build());

        // ── Dark Block ────────────────────────────────────────────────────────
        DARK_BLOCK = new DarkBlock();
        // The dark block gets a block and a block item under the same path but, unlike the
        // fountain, no block-entity type and no item group entry.
        class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("turnbattle", "dark_block"), DARK_BLOCK);
        class_2378.method_10230(class_7923.field_41178,
                class_2960.method_60655("turnbattle", "dark_block"),
                new class_1747(DARK_BLOCK,
                        new class_1792.class_1793().method_7889(64)));

        Net121.registerServerReceiver(WALL_CLIMB_INPUT, (server, player, handler, buf, responseSender) -> {
            // The mask byte is handed to WallClimbManager unchanged; its bits are interpreted
            // there.
            byte mask = buf.readByte();
            server.execute(() -> WallClimbManager.onInput(player.method_5667(), mask));
        });

        // Battle actions from the client: action type, parameter and target index, read in that
        // order. The handler records who is acting, lets BattleManager process the action, ends
        // the battle on any exception, and otherwise broadcasts the acting vessel's animation.
        Net121.registerServerReceiver(PLAYER_ACTION, (server, player, handler, buf, responseSender) -> {
            // type and targetIndex come from single signed bytes, so a value above 127 arrives
            // negative; 200 reads as -56.
            int type        = buf.readByte();
            int param       = buf.readInt();
            int targetIndex = buf.readByte();
            server.execute(() -> {
                // The battle and actor index are captured before processAction, because processing
                // can move the turn on or end the battle; the animation afterwards uses whoever
                // was acting when the packet arrived.
                BattleState vesselState = BattleManager.activeBattles.get(player.method_5667());
                int actorIdx = -1;
                if (vesselState != null) {
                    UUID actor = vesselState.currentParticipant();
                    // indexOf gives -1 when the current participant is not in participantOrder,
                    // which suppresses the animation below.
                    actorIdx = vesselState.participantOrder.indexOf(actor);
                }
                try {
                    BattleManager.processAction(player, type, param, targetIndex);
                } catch (Exception e) {
                    // The log names the player and all three packet values, so a failing action
                    // can be traced back to its input.
                    LOGGER.error("[Battle] Action processing failed for " + player.method_5477().getString() +
                        " (type=" + type + ", param=" + param + ", target=" + targetIndex + ")", e);
                    // Emergency cleanup: end the broken battle
                    BattleState broken = BattleManager.activeBattles.get(player.method_5667());
                    if (broken != null) BattleManager.endBattle(broken, server, "error");
                    // After a failure no animation is broadcast.
                    return;
                }
                // The animation goes out only when a battle existed before the action and the
                // actor was found in its order list.
                if (vesselState != null && actorIdx >= 0) {
                    BattleNetworking.broadcastVesselAnim(vesselState,
                            player.method_5682().method_3760(),
                            actorIdx, type, player.method_5667());
                }
            });
        });

        Net121.registerServerReceiver(BASH_QTE_ROLL, (server, player, handler, buf, responseSender) -> {
            int targetIndex = buf.readInt();
            server.execute(() -> BattleManager.onBashQteRoll(player, targetIndex));
        });

        Net121.registerServerReceiver(BASH_QTE_RESULT, (server, player, handler, buf, responseSender) -> {
            float qteMultiplier = buf.readFloat();
            int   qteTpTier     = buf.readInt();
            server.execute(() -> BattleManager.onBashQteResult(player, qteMultiplier, qteTpTier));
        });

        Net121.registerServerReceiver(ACT_PERFORM, (server, player, handler, buf, responseSender) -> {
            int actIndex       = buf.readInt();
            int targetEnemyIdx = buf.readInt();
            server.execute(() -> BattleManager.performAct(player, actIndex, targetEnemyIdx));
        });

        Net121.registerServerReceiver(ENEMY_TURN_RESULT, (server, player, handler, buf, responseSender) -> {
            // The client reports how many hits and how many grazes it counted;
            // BattleManager.processEnemyTurnResult applies them.
            int hits = buf.readInt();
            int grazes = buf.readInt();
            server.execute(() -> BattleManager.processEnemyTurnResult(player, hits, grazes));
        });

        Net121.registerServerReceiver(ALL_OUT_VOTE, (server, player, handler, buf, responseSender) -> {});

        Net121.registerServerReceiver(BATON_PASS_CHOICE, (server, player, handler, buf, responseSender) -> {});

        // The client reports soul damage as a float; the server applies it, plays the hurt
        // animation for the sender's vessel, and in rolling health mode sends the target HP
        // straight back.
        Net121.registerServerReceiver(SOUL_HIT, (server, player, handler, buf, responseSender) -> {
            float dmg = buf.readFloat();
            server.execute(() -> {
                // Damage is applied before the battle lookup, so the lookup sees the battle as it
                // stands afterwards.
                BattleManager.applySoulHitDamage(player, dmg);
                BattleState hurtState = BattleManager.activeBattles.get(player.method_5667());
                if (hurtState != null) {
                    int hurtIdx = hurtState.participantOrder.indexOf(player.method_5667());
                    // Action type 6 is passed for this animation, a value fixed here rather than
                    // taken from the packet.
                    if (hurtIdx >= 0)
                        BattleNetworking.broadcastVesselAnim(hurtState, player.method_5682().method_3760(),
                                hurtIdx, 6, player.method_5667());
                }
                // In rolling health mode, push the authoritative target HP to the client immediately.
                if (TurnBattleConfig.get().rollingHealth) {
                    class_2540 hpBuf = PacketByteBufs.create();
                    // TARGET_HEALTH holds the value the health is rolling toward; when none is
                    // recorded for the player, the current health is sent instead.
                    hpBuf.method_52941(BattleManager.TARGET_HEALTH.getOrDefault(player.method_5667(), player.method_6032()));
                    Net121.sendToClient(player, HP_SYNC, hpBuf);
                }
            });
        });

        // Handles the class chosen from the class menu, by ordinal into all PlayerClass values; an
        // out-of-range ordinal is ignored entirely. Then either the intro starts (soul rolled if
        // missing, invincibility on) or, for a player flagged in SKIP_INTRO_NEXT, the intro is
        // only marked seen.
        Net121.registerServerReceiver(CLASS_CHOSEN, (server, player, handler, buf, responseSender) -> {
            int ord = buf.readInt();
            server.execute(() -> {
                PlayerClass[] choosable = PlayerClass.values();
                if (ord >= 0 && ord < choosable.length) {
                    BattleData data = BattleData.get(server);
                    BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                    prog.playerClass = choosable[ord];
                    data.method_80();
                    // remove returns true once, so the skip flag is consumed by this choice and a
                    // later choice goes through the intro.
                    boolean isSkippingIntro = SKIP_INTRO_NEXT.remove(player.method_5667());
                    if (!isSkippingIntro) {
                        // Invincibility is turned on for the intro; the INTRO_DONE handler turns
                        // it off again with method_5684(false).
                        player.method_5684(true);
                        if (prog.soulType == null) {
                            // The roll excludes only ORI, so MONSTER can be rolled here, unlike
                            // the character-creation soul list, which excludes both.
                            SoulType[] introTypes = Arrays.stream(SoulType.values())
                                    .filter(s -> s != SoulType.ORI).toArray(SoulType[]::new);
                            prog.soulType = introTypes[RNG.nextInt(introTypes.length)];
                            // Marking the free roll as used means a later SOUL_ROLL_REQUEST costs
                            // diamonds.
                            prog.freeRollUsed = true;
                            data.method_80();
                        }
                        sendSoulInfo(player, prog);
                        class_2540 introBuf = PacketByteBufs.create();
                        // INTRO_START carries a single boolean, the config's storyMode.
                        introBuf.method_52964(TurnBattleConfig.get().storyMode);
                        Net121.sendToClient(player, INTRO_START, introBuf);
                    } else {
                        // On the skip path no soul is rolled, no intro is sent and invincibility
                        // is not touched.
                        prog.introSeen = true;
                        data.method_80();
                    }
                }
            });
        });

        // Lets a player take their soul out as an item. Checks run in order: soul present and not
        // already removed, not a MONSTER, and a free inventory slot; only then is the removal
        // recorded and the named soul item given.
        Net121.registerServerReceiver(SOUL_REMOVE_REQUEST, (server, player, handler, buf, responseSender) -> server.execute(() -> {
            BattleData data = BattleData.get(server);
            BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
            // Either condition means there is nothing to remove, so repeat requests after a
            // removal do nothing.
            if (prog.soulRemoved || prog.soulType == null) return;
            if (prog.playerRace == CharacterRace.MONSTER) return; // monsters cannot free their soul
            // Server-side check: inventory must have at least one empty slot (-1 means none)
            if (player.method_31548().method_7376() == -1) return;
            // Mark removed before giving the item
            prog.soulRemoved = true;
            // The flag is saved before the item is built; the SOUL_REVEAL handler and both
            // hazard-glow passes leave removed souls without a glow.
            data.method_80();
            SoulItem soulEntry = SOUL_ITEMS.get(prog.soulType);
            if (soulEntry == null) return;
            class_1799 soulStack = new class_1799(soulEntry);
            // Include vessel name so the player knows who the soul came from
            String vname = (prog.vesselName != null && !prog.vesselName.isEmpty())
                    ? prog.vesselName : player.method_5477().getString();
            // The stack's text becomes the vessel name, or the account name when none is set, plus
            // "'s SOUL", such as "Vessel's SOUL", coloured with class_124.field_1068.
            soulStack.method_57379(class_9334.field_49631,
                    class_2561.method_43470(vname + "'s SOUL")
                            .method_27692(class_124.field_1068));
            player.method_31548().method_7394(soulStack);
            // SOUL_REMOVED carries no fields; the join handler sends the same packet again for a
            // removed soul while the intro is pending.
            Net121.sendToClient(player, SOUL_REMOVED, PacketByteBufs.empty());
        }));

        // Finishes character creation. Fields arrive as race, class and soul ordinals, a name and
        // a battle style ordinal. Invalid ordinals fall back to HUMAN, PSI_USER, DETERMINATION and
        // BULLET_HELL; the choices are saved, invincibility ends, and soul info and the stored
        // name are sent back.
        Net121.registerServerReceiver(CHAR_CREATE_DONE, (server, player, handler, buf, responseSender) -> {
            int raceOrd  = buf.readInt();
            int classOrd = buf.readInt();
            int soulOrd  = buf.readInt();
            String vname = buf.method_10800(32);
            int bsOrd    = buf.readInt();
            server.execute(() -> {
                // The name check comes before the pending check, so a "gaster" name in any case
                // only triggers GASTER_TRIGGER and leaves the player pending, free to submit
                // again.
                if (vname.equalsIgnoreCase("gaster")) {
                    Net121.sendToClient(player, GASTER_TRIGGER, PacketByteBufs.empty());
                    return;
                }
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());

                // Accepted only for players put into creation by the join handler or
                // /soulboundcharacter remake; remove makes it one-shot, so a repeated packet is
                // ignored.
                if (!pendingCharCreate.remove(player.method_5667())) return;
                // Apply race
                CharacterRace[] races = CharacterRace.values();
                // Race ordinals index CharacterRace values directly; anything out of range becomes
                // HUMAN.
                if (raceOrd >= 0 && raceOrd < races.length) prog.playerRace = races[raceOrd];
                else prog.playerRace = CharacterRace.HUMAN;

                // Monster: class index maps to its own attunement choices
                if (prog.playerRace == CharacterRace.MONSTER) {
                    // Monsters pick from two attunements, so class ordinal 0 is PSI_USER, 1 is
                    // LIGHTNER and anything else falls back to PSI_USER; the soul ordinal is not
                    // used for them.
                    PlayerClass[] monsterAttunements = {
                        PlayerClass.PSI_USER,  // ordinal 0
                        PlayerClass.LIGHTNER   // ordinal 1
                    };
                    if (classOrd >= 0 && classOrd < monsterAttunements.length)
                        prog.playerClass = monsterAttunements[classOrd];
                    else
                        prog.playerClass = PlayerClass.PSI_USER;
                    // Monsters use the MONSTER soul type
                    prog.soulType = SoulType.MONSTER;
                    // The soul is fixed for monsters, so the free roll counts as used.
                    prog.freeRollUsed = true;
                } else {
                    // Apply class — ordinal aligns with this array
                    PlayerClass[] chooseable = {PlayerClass.PSI_USER, PlayerClass.LIGHTNER, PlayerClass.SOUL_MAGE};
                    // Other races choose from three: 0 is PSI_USER, 1 LIGHTNER, 2 SOUL_MAGE; any
                    // other value gives PSI_USER.
                    if (classOrd >= 0 && classOrd < chooseable.length) prog.playerClass = chooseable[classOrd];
                    else prog.playerClass = PlayerClass.PSI_USER;
                    // Apply soul (index aligns with SoulType values excluding ORI and MONSTER)
                    SoulType[] souls = Arrays.stream(SoulType.values())
                            .filter(s -> s != SoulType.ORI && s != SoulType.MONSTER)
                            .toArray(SoulType[]::new);
                    // The soul ordinal indexes the filtered list, not SoulType.values(): index 0
                    // is the first constant that is neither ORI nor MONSTER, and so on in
                    // declaration order.
                    if (soulOrd >= 0 && soulOrd < souls.length) prog.soulType = souls[soulOrd];
                    else prog.soulType = SoulType.DETERMINATION;
                    prog.freeRollUsed = true;
                }

                // Apply name (fallback to "Vessel" if blank)
                String trimmed = vname.trim();
                // A blank or spaces-only name is saved as "Vessel", and that trimmed value is what
                // gets echoed back.
                if (trimmed.isEmpty()) trimmed = "Vessel";
                prog.vesselName = trimmed;
                // Creation also counts as having seen the intro and the world-type choice, so the
                // join handler will not start the intro afterwards.
                prog.introSeen = true;
                prog.worldTypeSeen = true;
                BattleStyle[] bsVals = BattleStyle.values();
                // Battle style ordinals index BattleStyle values; anything out of range becomes
                // BULLET_HELL.
                prog.battleStyle = (bsOrd >= 0 && bsOrd < bsVals.length) ? bsVals[bsOrd] : BattleStyle.BULLET_HELL;
                data.method_80();
                server.method_3760().method_14581(new class_2703(class_2703.class_5893.field_29139, player));

                // Remove invincibility now that creation is complete
                player.method_5684(false);
                // Soul info goes out before the VESSEL_NAME echo.
                sendSoulInfo(player, prog);
                class_2540 resp = PacketByteBufs.create();
                resp.method_10814(trimmed);
                Net121.sendToClient(player, VESSEL_NAME, resp);
            });
        });

        // Stores the player's chosen offhand gimmick in their active battle; outside a battle the
        // packet is ignored, and a bad ordinal stores NONE.
        Net121.registerServerReceiver(OFFHAND_GIMMICK, (server, player, handler, buf, responseSender) -> {
            int gimmickOrd = buf.readInt();
            server.execute(() -> {
                BattleState battle = BattleManager.activeBattles.get(player.method_5667());
                if (battle == null) return;
                OffhandGimmick[] vals = OffhandGimmick.values();
                OffhandGimmick g = (gimmickOrd >= 0 && gimmickOrd < vals.length) ? vals[gimmickOrd] : OffhandGimmick.NONE;
                battle.offhandGimmicks.put(player.method_5667(), g);
            });
        });

        // Renames the vessel outside creation, with no pending check. A "gaster" name in any case
        // only triggers GASTER_TRIGGER; otherwise the trimmed name, or "Vessel" if blank, is
        // saved, a soul is rolled if none is set, and the name and soul info are sent back.
        Net121.registerServerReceiver(VESSEL_NAME, (server, player, handler, buf, responseSender) -> {
            String name = buf.method_10800(32);
            server.execute(() -> {
                if (name.equalsIgnoreCase("gaster")) {
                    Net121.sendToClient(player, GASTER_TRIGGER, PacketByteBufs.empty());
                    return;
                }
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                String trimmed = name.trim();
                if (trimmed.isEmpty()) trimmed = "Vessel";
                prog.vesselName = trimmed;
                data.method_80();
                server.method_3760().method_14581(new class_2703(class_2703.class_5893.field_29139, player));
                // Roll a soul if none is set yet
                if (prog.soulType == null) {
                    // As in the class-choice handler, only ORI is excluded from this roll.
                    SoulType[] types = Arrays.stream(SoulType.values())
                            .filter(s -> s != SoulType.ORI).toArray(SoulType[]::new);
                    prog.soulType = types[RNG.nextInt(types.length)];
                    prog.freeRollUsed = true;
                    data.method_80();
                }
                class_2540 resp = PacketByteBufs.create();
                resp.method_10814(trimmed);
                Net121.sendToClient(player, VESSEL_NAME, resp);
                sendSoulInfo(player, prog);
            });
        });

        Net121.registerServerReceiver(PARTY_INFO_REQUEST, (server, player, handler, buf, responseSender) -> {
            server.execute(() -> {
                // Answers with party, recruit and questline state; sendPartyInfo itself also sends
                // soul and skill info.
                sendPartyInfo(player);
                sendRecruitInfo(player);
                BattleData.PlayerProgress prog = BattleData.get(server).getOrCreate(player.method_5667());
                sendQuestlineState(player, prog);
            });
        });

        Net121.registerServerReceiver(SKILL_INFO_REQUEST, (server, player, handler, buf, responseSender) -> {
            // The skill info request is answered with the whole party info bundle, which includes
            // the SKILL_INFO packet among others.
            server.execute(() -> sendPartyInfo(player));
        });

        // Player switched their active party slot in the party menu
        Net121.registerServerReceiver(PARTY_SWITCH, (server, player, handler, buf, responseSender) -> {
            // Out-of-range ordinals are ignored; a valid one sets the active party member and
            // saves, with no reply.
            int ord = buf.readInt();
            server.execute(() -> {
                PartyMember[] members = PartyMember.values();
                if (ord < 0 || ord >= members.length) return;
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                prog.partyMember = members[ord];
                data.method_80();
            });
        });

        // Player spent a stat point
        Net121.registerServerReceiver(STAT_SPEND, (server, player, handler, buf, responseSender) -> {
            // The target is a byte: 0 for the player, otherwise an index into partyStats.
            int targetType = buf.readByte(); // 0 = player, 1-N = party member ordinal
            int statIndex  = buf.readByte(); // 0=offense,1=defense,2=magic,3=iq,4=vitality,5=luck
            server.execute(() -> {
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                // Any targetType at or above the PartyMember count gives null, which the next
                // check rejects.
                CharStats stats = (targetType == 0) ? prog.playerStats
                        : (targetType < PartyMember.values().length ? prog.partyStats[targetType] : null);
                // No unspent points, or no target: nothing changes and nothing is sent.
                if (stats == null || stats.unspent <= 0) return;
                // Luck cap check
                if (statIndex == 5 && stats.isMaxed(5)) return;
                // unspent is taken before the switch, so each valid case only raises its stat; the
                // default case gives the point back and returns without saving, making an unknown
                // stat index a no-op.
                stats.unspent--;
                switch (statIndex) {
                    case 0 -> stats.offense++;
                    case 1 -> stats.defense++;
                    case 2 -> stats.magic++;
                    case 3 -> stats.iq++;
                    case 4 -> stats.vitality++;
                    case 5 -> stats.luck++;
                    default -> { stats.unspent++; return; }
                }
                data.method_80();
                // Re-apply effective stats for the player
                if (targetType == 0) MobLevelManager.applyPlayerStats(player, prog.level, prog.playerStats);
                // Clamp the party member's HP to its current max
                int memberIdx = prog.partyMember.ordinal();
                // The party HP in the reply is for the active party member, whichever target the
                // point went to.
                float partyMax = BattleManager.computePartyMemberMaxHpPublic(prog.partyLevels[memberIdx], prog.partyStats[memberIdx]);
                // A negative stored HP means none is recorded yet, so the member shows at full; a
                // stored value is clamped, so 50 with a max of 40 sends 40.
                float partyHp = prog.partyMemberHp >= 0 ? Math.min(prog.partyMemberHp, partyMax) : partyMax;
                // Same field order as the first packet of sendPartyInfo and as
                // sendUpdatedPartyInfoAfterStatReset, but without the soul, skill and recruit
                // packets that sendPartyInfo adds.
                class_2540 resp = PacketByteBufs.create();
                resp.method_53002(prog.level);
                resp.method_52941(player.method_6032());
                resp.method_52941(player.method_6063());
                resp.method_53002(prog.playerClass == null ? 0 : prog.playerClass.ordinal());
                resp.method_53002(prog.partyMember.ordinal());
                resp.method_52941(partyHp);
                resp.method_52941(partyMax);
                resp.method_53002(prog.playerRace == null ? 0 : prog.playerRace.ordinal());
                resp.method_52964(prog.soulRemoved);
                resp.method_53002(prog.absorbedSouls.size());
                for (String s : prog.absorbedSouls) resp.method_10788(s, 32);
                writeCharStats(resp, prog.playerStats);
                for (PartyMember m : PartyMember.values()) {
                    resp.method_53002(prog.partyLevels[m.ordinal()]);
                    writeCharStats(resp, prog.partyStats[m.ordinal()]);
                }
                Net121.sendToClient(player, PARTY_INFO, resp);
            });
        });

        // Player pressed the stat reset button on a specific character.
        // targetType: 0 = player, 1..N = Nth unlocked base recruit, 1000+i = custom recruit i.
        // Consumes 1 netherite ingot from inventory if present, then refunds all stat points.
        Net121.registerServerReceiver(STAT_RESET, (server, player, handler, buf, responseSender) -> {
            // A full int here, unlike STAT_SPEND's byte, because custom recruit codes start at
            // 1000.
            int targetType = buf.readInt();
            server.execute(() -> {
                CharStats targetStats = null;
                Runnable afterReset   = null;
                // Each branch sets targetStats and afterReset together, so once targetStats is
                // non-null afterReset is too; afterReset holds the save and the reply for that
                // kind of target.
                if (targetType >= 1000) {
                    // Custom recruit
                    int ci = targetType - 1000;
                    RecruitData rd = RecruitData.get(server);
                    RecruitData.PlayerRecruits pr = rd.getOrCreate(player.method_5667());
                    // An index past the custom list leaves targetStats null, which is reported
                    // below without consuming an ingot.
                    if (ci >= 0 && ci < pr.customRecruits.size()) {
                        targetStats = pr.customRecruits.get(ci).state.stats;
                        afterReset  = () -> { rd.method_80(); sendRecruitInfo(player); };
                    }
                } else if (targetType >= 1) {
                    // Base-game recruit; find the Nth unlocked recruit in iteration order.
                    RecruitData rd = RecruitData.get(server);
                    RecruitData.PlayerRecruits pr = rd.getOrCreate(player.method_5667());
                    // Counts only unlocked recruits in Recruit order: with ordinals 0, 2 and 3
                    // unlocked, targetType 2 picks ordinal 2 and targetType 3 picks ordinal 3.
                    int seen = 0;
                    Recruit matched = null;
                    for (Recruit r : Recruit.values()) {
                        if (pr.recruits[r.ordinal()].unlocked && ++seen == targetType) { matched = r; break; }
                    }
                    if (matched != null) {
                        targetStats = pr.recruits[matched.ordinal()].stats;
                        afterReset  = () -> { rd.method_80(); sendRecruitInfo(player); };
                    }
                } else {
                    // Player
                    BattleData data = BattleData.get(server);
                    BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                    CharStats stats = (targetType == 0) ? prog.playerStats
                            : (targetType < PartyMember.values().length ? prog.partyStats[targetType] : null);
                    if (stats != null) {
                        targetStats = stats;
                        afterReset  = () -> {
                            data.method_80();
                            // Only the player's own stats are fed to MobLevelManager; party member
                            // stats are only saved and resent.
                            if (targetType == 0) MobLevelManager.applyPlayerStats(player, prog.level, prog.playerStats);
                            sendUpdatedPartyInfoAfterStatReset(server, player, prog);
                        };
                    }
                }

                // The target lookup comes first, so a bad target costs nothing.
                if (targetStats == null) {
                    player.method_7353(class_2561.method_43470("[Stats] Couldn't find that target to reset (no netherite consumed)."), false);
                    return;
                }
                // Require a netherite ingot; consume one on success.
                boolean hasIngot = player.method_31548().method_55753(s -> s.method_31574(class_1802.field_22020));
                // Checked before anything is removed, so a player without an ingot keeps their
                // stats and gets a chat message.
                if (!hasIngot) {
                    player.method_7353(class_2561.method_43470("[Stats] You need 1 Netherite Ingot to reset stats."), false);
                    return;
                }
                // Removes exactly one matching item with the same predicate used for the check,
                // then resets the stats and runs the target's save-and-reply step.
                player.method_31548().method_29280(s -> s.method_31574(class_1802.field_22020), 1, player.field_7498.method_29281());
                targetStats.reset();
                afterReset.run();
                player.method_7353(class_2561.method_43470("[Stats] Stats reset! Points refunded."), false);
            });
        });

        // Relay the sender's soul position to the other human participants of their battle
        // (the AI party member slots are skipped).
        Net121.registerServerReceiver(SOUL_POS_SYNC, (server, player, handler, buf, responseSender) -> {
            // The soul position arrives as two relative floats; the server only relays it to the
            // other human participants of the sender's battle and keeps nothing.
            float relX = buf.readFloat();
            float relY = buf.readFloat();
            server.execute(() -> {
                BattleState state = BattleManager.activeBattles.get(player.method_5667());
                if (state == null) return; // ignore if not in battle
                for (UUID pid : state.participantOrder) {
                    // The sender and both AI party member placeholders are skipped; an offline
                    // participant gives null and is skipped too.
                    if (pid.equals(player.method_5667()))                      continue;
                    if (pid.equals(BattleState.PARTY_MEMBER_UUID))             continue;
                    if (pid.equals(BattleState.PARTY_MEMBER_UUID_2))           continue;
                    class_3222 peer = server.method_3760().method_14602(pid);
                    if (peer == null) continue;
                    class_2540 relay = PacketByteBufs.create();
                    // Relay layout: the sender's UUID, then the two floats in the order received,
                    // so each peer knows whose soul moved.
                    relay.method_10797(player.method_5667());
                    relay.method_52941(relX);
                    relay.method_52941(relY);
                    Net121.sendToClient(peer, SOUL_POS_SYNC, relay);
                }
            });
        });

        // Client reports the damage taken during a direct enemy turn.
        Net121.registerServerReceiver(DIRECT_ENEMY_TURN_RESULT, (server, player, handler, buf, responseSender) -> {
            float dmgTaken = buf.readFloat();
            // The client reports the damage it took during a direct enemy turn;
            // BattleManager.processDirectEnemyTurnResult applies it.
            server.execute(() -> BattleManager.processDirectEnemyTurnResult(player, dmgTaken));
        });

        Net121.registerServerReceiver(SET_SECOND_RECRUIT, (server, player, handler, buf, responseSender) -> {
            int slot = buf.readInt();
            server.execute(() -> {
                RecruitData rd = RecruitData.get(server);
                RecruitData.PlayerRecruits pr = rd.getOrCreate(player.method_5667());
                // The slot code is stored as sent, without a range check; the equip, feed and
                // recruit-info paths read it later.
                pr.secondActiveRecruit = slot;
                // A recruit cannot be both active and second active, so choosing the active one as
                // second clears the active slot; a negative slot leaves the active one alone.
                if (slot >= 0 && pr.activeRecruit == slot) pr.activeRecruit = -1;
                rd.method_80();
                sendRecruitInfo(player);
            });
        });

        // Creates a custom recruit. The class ordinal must be valid or nothing happens; a bad soul
        // ordinal gives no soul. The recruit starts at the player's level with matching stat and
        // skill points, is appended to the list, and the recruit info is sent back.
        Net121.registerServerReceiver(CREATE_VESSEL, (server, player, handler, buf, responseSender) -> {
            String name     = buf.method_10800(32);
            int    classOrd = buf.readInt();
            int    soulOrd  = buf.readInt();
            server.execute(() -> {
                PlayerClass[] classes = PlayerClass.values();
                SoulType[]    souls   = SoulType.values();
                if (classOrd < 0 || classOrd >= classes.length) return;
                PlayerClass cls  = classes[classOrd];
                SoulType    soul = (soulOrd >= 0 && soulOrd < souls.length) ? souls[soulOrd] : null;
                RecruitData         rd   = RecruitData.get(server);
                RecruitData.PlayerRecruits pr = rd.getOrCreate(player.method_5667());
                BattleData.PlayerProgress  prog = BattleData.get(server).getOrCreate(player.method_5667());
                RecruitData.CustomRecruitState cr = new RecruitData.CustomRecruitState();
                // A blank name becomes "Vessel"; any other name is trimmed.
                cr.name        = name.isBlank() ? "Vessel" : name.trim();
                cr.playerClass = cls;
                cr.soulType    = soul;
                // Level is the player's level but at least 1, so the point counts below are never
                // negative.
                cr.state.level       = Math.max(1, prog.level);
                // Level 10 gives 9 times POINTS_PER_LEVEL unspent stat points and 27 skill points;
                // level 1 gives none of either.
                cr.state.stats.unspent = (cr.state.level - 1) * CharStats.POINTS_PER_LEVEL;
                cr.state.skillPoints   = (cr.state.level - 1) * 3;
                // Appended at the end, so its recruit code is 1000 plus the list size before the
                // add.
                pr.customRecruits.add(cr);
                rd.method_80();
                sendRecruitInfo(player);
            });
        });

        // Player requested to dismiss a custom recruit.
        Net121.registerServerReceiver(REMOVE_VESSEL, (server, player, handler, buf, responseSender) -> {
            // Removes a custom recruit by list index and keeps the active and second-active codes
            // pointing at the same recruits after the list shifts.
            int index = buf.readInt();
            server.execute(() -> {
                RecruitData rd = RecruitData.get(server);
                RecruitData.PlayerRecruits pr = rd.getOrCreate(player.method_5667());
                if (index < 0 || index >= pr.customRecruits.size()) return;
                // Clear active/secondActive if it was pointing at this index (encoded 1000+index).
                int code = 1000 + index;
                // A code pointing at the removed recruit is cleared to -1 first, so it is not
                // shifted onto a neighbour.
                if (pr.activeRecruit == code)       pr.activeRecruit       = -1;
                if (pr.secondActiveRecruit == code) pr.secondActiveRecruit = -1;
                // Shift active/secondActive indices for entries after the removed one.
                if (pr.activeRecruit >= 1000 && pr.activeRecruit > code)       pr.activeRecruit--;
                // Codes for later recruits drop by one to follow the shift. With customs A, B, C
                // and active 1002 (C), removing index 1 (B) gives code 1001; 1002 is greater, so
                // active becomes 1001, which is C after the removal.
                if (pr.secondActiveRecruit >= 1000 && pr.secondActiveRecruit > code) pr.secondActiveRecruit--;
                // The list entry is removed only after both codes have been adjusted against the
                // old positions.
                pr.customRecruits.remove(index);
                rd.method_80();
                sendRecruitInfo(player);
            });
        });

        Net121.registerServerReceiver(EQUIP_INFO_REQUEST, (server, player, handler, buf, responseSender) -> {
            server.execute(() -> {
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                sendEquipInfo(player, prog);
            });
        });

        // Roll stats for a weapon in the player's inventory that has none yet.
        Net121.registerServerReceiver(WEAPON_ROLL_REQUEST, (server, player, handler, buf, responseSender) -> {
            // Rolls weapon stats for one inventory slot, only for a non-empty item with an attack
            // damage attribute and no stats yet, so a repeat request cannot reroll.
            int slot = buf.readInt();
            server.execute(() -> {
                class_1799 s = player.method_31548().method_5438(slot);
                if (s.method_7960() || !hasAttackDamage(s)) return;
                if (WeaponStats.fromStack(s) != null) return; // already rolled
                // The tier comes from the stack itself, and a fresh Random is used rather than the
                // shared RNG.
                WeaponStats ws = WeaponStats.generate(new Random(), WeaponStats.tierOf(s));
                ws.applyToStack(s);
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog2 = data.getOrCreate(player.method_5667());
                // The reply is the full equip info, whose inventory list now includes the rolled
                // stack.
                sendEquipInfo(player, prog2);
            });
        });

        Net121.registerServerReceiver(ARMOR_INFO_REQUEST, (server, player, handler, buf, responseSender) -> {
            server.execute(() -> {
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                sendArmorInfo(player, prog);
            });
        });

        // Equips an armor piece from an inventory slot into armor slot 0 or 1. A piece already
        // there has its stats removed and goes back to the inventory; the new piece's stats are
        // applied, the inventory slot is taken, and armor info is sent.
        Net121.registerServerReceiver(EQUIP_ARMOR, (server, player, handler, buf, responseSender) -> {
            int invSlot     = buf.readInt();
            int armorIndex  = buf.readInt();
            server.execute(() -> {
                // Only indices 0 and 1 exist, and the 1 - armorIndex lookup below relies on that.
                if (armorIndex < 0 || armorIndex > 1) return;
                class_1799 toEquip = player.method_31548().method_5438(invSlot);
                if (toEquip.method_7960() || !ArmorStats.isArmorItem(toEquip)) return;
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                // Prevent both slots holding the same armor type (e.g. two chestplates).
                class_1799 other = prog.equippedArmor[1 - armorIndex];
                // Rejects a piece whose slot type matches the piece in the other armor slot, so
                // two chestplates cannot both be worn.
                if (ArmorStats.getSlotType(toEquip) == ArmorStats.getSlotType(other)) return;
                class_1799 current = prog.equippedArmor[armorIndex];
                // Old stats are removed before the old piece is returned, so bonuses never stack;
                // if the inventory cannot take it, the fallback call method_7328 handles it.
                if (current != null && !current.method_7960()) {
                    MobLevelManager.removeArmorStats(player, armorIndex);
                    if (!player.method_31548().method_7394(current.method_7972()))
                        player.method_7328(current.method_7972(), false);
                }
                prog.equippedArmor[armorIndex] = toEquip.method_7972();
                // The stored stack and the applied stats come from the same incoming item, and the
                // stats are applied before the inventory slot is touched.
                MobLevelManager.applyArmorStats(player, ArmorStats.fromStack(toEquip), armorIndex);
                player.method_31548().method_5441(invSlot);
                data.method_80();
                sendArmorInfo(player, prog);
            });
        });

        Net121.registerServerReceiver(UNEQUIP_ARMOR, (server, player, handler, buf, responseSender) -> {
            int armorIndex = buf.readInt();
            server.execute(() -> {
                if (armorIndex < 0 || armorIndex > 1) return;
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                class_1799 current = prog.equippedArmor[armorIndex];
                if (current == null || current.method_7960()) return;
                // Stats go first, then the item is returned, and the slot is left as
                // class_1799.field_8037 rather than null; every reader here checks for both.
                MobLevelManager.removeArmorStats(player, armorIndex);
                if (!player.method_31548().method_7394(current.method_7972()))
                    player.method_7328(current.method_7972(), false);
                prog.equippedArmor[armorIndex] = class_1799.field_8037;
                data.method_80();
                sendArmorInfo(player, prog);
            });
        });

        // Same as EQUIP_ARMOR but for a recruit chosen by code (ordinal, or 1000 plus custom
        // index); no stats are applied to the player, and both recruit and armor info are sent
        // back.
        Net121.registerServerReceiver(RECRUIT_EQUIP_ARMOR, (server, player, handler, buf, responseSender) -> {
            int recruitOrd = buf.readInt();
            int armorIndex = buf.readInt();
            int invSlot    = buf.readInt();
            server.execute(() -> {
                if (armorIndex < 0 || armorIndex > 1) return;
                class_1799 toEquip = player.method_31548().method_5438(invSlot);
                if (toEquip.method_7960() || !ArmorStats.isArmorItem(toEquip)) return;
                RecruitData rd = RecruitData.get(server);
                RecruitData.PlayerRecruits pr = rd.getOrCreate(player.method_5667());
                RecruitData.RecruitState rs;
                if (recruitOrd >= 1000) {
                    int ci = recruitOrd - 1000;
                    if (ci < 0 || ci >= pr.customRecruits.size()) return;
                    rs = pr.customRecruits.get(ci).state;
                } else {
                    // Base recruits are bounded by the recruits array, custom ones by the custom
                    // list; out-of-range codes are ignored.
                    if (recruitOrd < 0 || recruitOrd >= pr.recruits.length) return;
                    rs = pr.recruits[recruitOrd];
                }
                class_1799 current = rs.equippedArmor[armorIndex];
                // Prevent both slots holding the same armor type (e.g. two chestplates).
                class_1799 other = rs.equippedArmor[1 - armorIndex];
                if (ArmorStats.getSlotType(toEquip) == ArmorStats.getSlotType(other)) return;
                if (current != null && !current.method_7960()) {
                    if (!player.method_31548().method_7394(current.method_7972()))
                        player.method_7328(current.method_7972(), false);
                }
                rs.equippedArmor[armorIndex] = toEquip.method_7972();
                player.method_31548().method_5441(invSlot);
                rd.method_80();
                sendRecruitInfo(player);
                sendArmorInfo(player, BattleData.get(server).getOrCreate(player.method_5667()));
            });
        });

        Net121.registerServerReceiver(RECRUIT_UNEQUIP_ARMOR, (server, player, handler, buf, responseSender) -> {
            int recruitOrd = buf.readInt();
            int armorIndex = buf.readInt();
            server.execute(() -> {
                if (armorIndex < 0 || armorIndex > 1) return;
                RecruitData rd = RecruitData.get(server);
                RecruitData.PlayerRecruits pr = rd.getOrCreate(player.method_5667());
                RecruitData.RecruitState rs;
                if (recruitOrd >= 1000) {
                    int ci = recruitOrd - 1000;
                    if (ci < 0 || ci >= pr.customRecruits.size()) return;
                    rs = pr.customRecruits.get(ci).state;
                } else {
                    if (recruitOrd < 0 || recruitOrd >= pr.recruits.length) return;
                    rs = pr.recruits[recruitOrd];
                }
                class_1799 current = rs.equippedArmor[armorIndex];
                if (current == null || current.method_7960()) return;
                if (!player.method_31548().method_7394(current.method_7972()))
                    player.method_7328(current.method_7972(), false);
                rs.equippedArmor[armorIndex] = class_1799.field_8037;
                rd.method_80();
                sendRecruitInfo(player);
                sendArmorInfo(player, BattleData.get(server).getOrCreate(player.method_5667()));
            });
        });

        // Armor arrived without stats — roll them and reply with updated armor info.
        Net121.registerServerReceiver(ARMOR_ROLL_REQUEST, (server, player, handler, buf, responseSender) -> {
            // Rolls armor stats for one inventory slot if it holds armor with none yet; a second
            // request after rolling does nothing.
            int slot = buf.readInt();
            server.execute(() -> {
                class_1799 s = player.method_31548().method_5438(slot);
                if (!ArmorStats.isArmorItem(s)) return;
                if (ArmorStats.fromStack(s) != null) return; // already rolled
                ArmorStats.rollStats(s, new Random());
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                sendArmorInfo(player, prog);
            });
        });

        // Equips a weapon from an inventory slot either for the player or, with isParty, for the
        // party member. Only items with an attack damage attribute and rolled stats qualify. The
        // old weapon goes back to the inventory, and only the player's own weapon changes their
        // attributes.
        Net121.registerServerReceiver(EQUIP_WEAPON, (server, player, handler, buf, responseSender) -> {
            int slotIndex = buf.readInt();
            boolean isParty = buf.readBoolean();
            server.execute(() -> {
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                class_1799 toEquip = player.method_31548().method_5438(slotIndex);
                if (toEquip.method_7960() || !hasAttackDamage(toEquip)) return;
                // Refuse items without rolled stats
                WeaponStats newWeaponStats = WeaponStats.fromStack(toEquip);
                // Unrolled weapons are refused here; WEAPON_ROLL_REQUEST is the path that gives
                // them stats.
                if (newWeaponStats == null) return;
                if (isParty) {
                    // The party weapon carries no stat change for the player, so it is swapped
                    // without touching MobLevelManager.
                    if (prog.partyEquippedWeapon != null && !prog.partyEquippedWeapon.method_7960()
                            && !player.method_31548().method_7394(prog.partyEquippedWeapon.method_7972()))
                        player.method_7328(prog.partyEquippedWeapon.method_7972(), false);
                    prog.partyEquippedWeapon = toEquip.method_7972();
                } else {
                    if (prog.equippedWeapon != null && !prog.equippedWeapon.method_7960()) {
                        // The old weapon's bonus is removed before the new one is applied, so only
                        // one weapon bonus is active at a time.
                        MobLevelManager.removeWeaponStats(player);
                        if (!player.method_31548().method_7394(prog.equippedWeapon.method_7972()))
                            player.method_7328(prog.equippedWeapon.method_7972(), false);
                    }
                    prog.equippedWeapon = toEquip.method_7972();
                    MobLevelManager.applyWeaponStats(player, newWeaponStats);
                }
                player.method_31548().method_5441(slotIndex);
                data.method_80();
                sendEquipInfo(player, prog);
            });
        });

        Net121.registerServerReceiver(UNEQUIP_WEAPON, (server, player, handler, buf, responseSender) -> {
            server.execute(() -> {
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                // Nothing equipped: no change and no reply.
                if (prog.equippedWeapon == null || prog.equippedWeapon.method_7960()) return;
                MobLevelManager.removeWeaponStats(player);
                if (!player.method_31548().method_7394(prog.equippedWeapon.method_7972()))
                    player.method_7328(prog.equippedWeapon.method_7972(), false);
                // Stored as null here, while the armor paths store field_8037; readers check both.
                prog.equippedWeapon = null;
                data.method_80();
                sendEquipInfo(player, prog);
            });
        });

        Net121.registerServerReceiver(PARTY_UNEQUIP_WEAPON, (server, player, handler, buf, responseSender) -> {
            server.execute(() -> {
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                if (prog.partyEquippedWeapon == null || prog.partyEquippedWeapon.method_7960()) return;
                if (!player.method_31548().method_7394(prog.partyEquippedWeapon.method_7972()))
                    player.method_7328(prog.partyEquippedWeapon.method_7972(), false);
                prog.partyEquippedWeapon = null;
                data.method_80();
                sendEquipInfo(player, prog);
            });
        });

        Net121.registerServerReceiver(RECRUIT_EQUIP_WEAPON, (server, player, handler, buf, responseSender) -> {
            int recruitOrd = buf.readInt();
            int slotIndex  = buf.readInt();
            server.execute(() -> {
                class_1799 toEquip = player.method_31548().method_5438(slotIndex);
                // Any non-empty stack is accepted for a recruit; the attack damage and
                // rolled-stats checks are only in the player's own equip handler.
                if (toEquip.method_7960()) return;
                RecruitData rd = RecruitData.get(server);
                RecruitData.PlayerRecruits pr = rd.getOrCreate(player.method_5667());
                // Codes of 1000 and up address custom recruits; both branches then do the same
                // swap and send recruit and equip info.
                if (recruitOrd >= 1000) {
                    // Custom recruit (encoded as 1000 + customRecruits index)
                    int ci = recruitOrd - 1000;
                    if (ci < 0 || ci >= pr.customRecruits.size()) return;
                    RecruitData.RecruitState rs = pr.customRecruits.get(ci).state;
                    if (rs.equippedWeapon != null && !rs.equippedWeapon.method_7960())
                        if (!player.method_31548().method_7394(rs.equippedWeapon.method_7972()))
                            player.method_7328(rs.equippedWeapon.method_7972(), false);
                    rs.equippedWeapon = toEquip.method_7972();
                    player.method_31548().method_5441(slotIndex);
                    rd.method_80();
                    sendRecruitInfo(player);
                    sendEquipInfo(player, BattleData.get(server).getOrCreate(player.method_5667()));
                } else {
                    // Base-game recruit
                    if (recruitOrd < 0 || recruitOrd >= Recruit.values().length) return;
                    Recruit recruit = Recruit.values()[recruitOrd];
                    // After the ordinal is range-checked, the base recruit's state is fetched
                    // through pr.get with the Recruit constant rather than by array index.
                    RecruitData.RecruitState rs = pr.get(recruit);
                    if (rs.equippedWeapon != null && !rs.equippedWeapon.method_7960())
                        if (!player.method_31548().method_7394(rs.equippedWeapon.method_7972()))
                            player.method_7328(rs.equippedWeapon.method_7972(), false);
                    rs.equippedWeapon = toEquip.method_7972();
                    player.method_31548().method_5441(slotIndex);
                    rd.method_80();
                    sendRecruitInfo(player);
                    sendEquipInfo(player, BattleData.get(server).getOrCreate(player.method_5667()));
                }
            });
        });

        Net121.registerServerReceiver(RECRUIT_UNEQUIP_WEAPON, (server, player, handler, buf, responseSender) -> {
            int recruitOrd = buf.readInt();
            server.execute(() -> {
                RecruitData rd = RecruitData.get(server);
                RecruitData.PlayerRecruits pr = rd.getOrCreate(player.method_5667());
                // Unequips a recruit's weapon back into the inventory, custom or base by code,
                // replying with recruit and equip info; an empty slot is a no-op.
                if (recruitOrd >= 1000) {
                    // Custom recruit
                    int ci = recruitOrd - 1000;
                    if (ci < 0 || ci >= pr.customRecruits.size()) return;
                    RecruitData.RecruitState rs = pr.customRecruits.get(ci).state;
                    if (rs.equippedWeapon == null || rs.equippedWeapon.method_7960()) return;
                    if (!player.method_31548().method_7394(rs.equippedWeapon.method_7972()))
                        player.method_7328(rs.equippedWeapon.method_7972(), false);
                    rs.equippedWeapon = null;
                    rd.method_80();
                    sendRecruitInfo(player);
                    sendEquipInfo(player, BattleData.get(server).getOrCreate(player.method_5667()));
                } else {
                    if (recruitOrd < 0 || recruitOrd >= Recruit.values().length) return;
                    Recruit recruit = Recruit.values()[recruitOrd];
                    RecruitData.RecruitState rs = pr.get(recruit);
                    if (rs.equippedWeapon == null || rs.equippedWeapon.method_7960()) return;
                    if (!player.method_31548().method_7394(rs.equippedWeapon.method_7972()))
                        player.method_7328(rs.equippedWeapon.method_7972(), false);
                    rs.equippedWeapon = null;
                    rd.method_80();
                    sendRecruitInfo(player);
                    sendEquipInfo(player, BattleData.get(server).getOrCreate(player.method_5667()));
                }
            });
        });

        Net121.registerServerReceiver(ACCESSORY_INFO_REQUEST, (server, player, handler, buf, responseSender) -> {
            server.execute(() -> {
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                sendAccessoryInfo(player, prog);
            });
        });

        // Equips an accessory; the item must pass OffhandGimmick.isAccessoryItem. Any current
        // accessory goes back to the inventory first, and accessory info is sent back.
        Net121.registerServerReceiver(EQUIP_ACCESSORY, (server, player, handler, buf, responseSender) -> {
            int slotIndex = buf.readInt();
            server.execute(() -> {
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                class_1799 toEquip = player.method_31548().method_5438(slotIndex);
                if (toEquip.method_7960() || !OffhandGimmick.isAccessoryItem(toEquip)) return;
                // Unequip current accessory back to inventory
                if (prog.equippedAccessory != null && !prog.equippedAccessory.method_7960()) {
                    if (!player.method_31548().method_7394(prog.equippedAccessory.method_7972()))
                        player.method_7328(prog.equippedAccessory.method_7972(), false);
                }
                prog.equippedAccessory = toEquip.method_7972();
                player.method_31548().method_5441(slotIndex);
                data.method_80();
                sendAccessoryInfo(player, prog);
            });
        });

        Net121.registerServerReceiver(UNEQUIP_ACCESSORY, (server, player, handler, buf, responseSender) -> {
            server.execute(() -> {
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                if (prog.equippedAccessory == null || prog.equippedAccessory.method_7960()) return;
                if (!player.method_31548().method_7394(prog.equippedAccessory.method_7972()))
                    player.method_7328(prog.equippedAccessory.method_7972(), false);
                prog.equippedAccessory = null;
                data.method_80();
                sendAccessoryInfo(player, prog);
            });
        });

        // Accessory equip for a recruit addressed by code, with the same accessory check as the
        // player's version; replies with recruit info and the player's accessory info.
        Net121.registerServerReceiver(RECRUIT_EQUIP_ACCESSORY, (server, player, handler, buf, responseSender) -> {
            int recruitOrd = buf.readInt();
            int slotIndex  = buf.readInt();
            server.execute(() -> {
                class_1799 toEquip = player.method_31548().method_5438(slotIndex);
                if (toEquip.method_7960() || !OffhandGimmick.isAccessoryItem(toEquip)) return;
                RecruitData rd = RecruitData.get(server);
                RecruitData.PlayerRecruits pr = rd.getOrCreate(player.method_5667());
                RecruitData.RecruitState rs;
                if (recruitOrd >= 1000) {
                    int ci = recruitOrd - 1000;
                    if (ci < 0 || ci >= pr.customRecruits.size()) return;
                    rs = pr.customRecruits.get(ci).state;
                } else {
                    if (recruitOrd < 0 || recruitOrd >= pr.recruits.length) return;
                    rs = pr.recruits[recruitOrd];
                }
                if (rs.equippedAccessory != null && !rs.equippedAccessory.method_7960())
                    if (!player.method_31548().method_7394(rs.equippedAccessory.method_7972()))
                        player.method_7328(rs.equippedAccessory.method_7972(), false);
                rs.equippedAccessory = toEquip.method_7972();
                player.method_31548().method_5441(slotIndex);
                rd.method_80();
                sendRecruitInfo(player);
                sendAccessoryInfo(player, BattleData.get(server).getOrCreate(player.method_5667()));
            });
        });

        Net121.registerServerReceiver(RECRUIT_UNEQUIP_ACCESSORY, (server, player, handler, buf, responseSender) -> {
            int recruitOrd = buf.readInt();
            server.execute(() -> {
                RecruitData rd = RecruitData.get(server);
                RecruitData.PlayerRecruits pr = rd.getOrCreate(player.method_5667());
                RecruitData.RecruitState rs;
                if (recruitOrd >= 1000) {
                    int ci = recruitOrd - 1000;
                    if (ci < 0 || ci >= pr.customRecruits.size()) return;
                    rs = pr.customRecruits.get(ci).state;
                } else {
                    if (recruitOrd < 0 || recruitOrd >= pr.recruits.length) return;
                    rs = pr.recruits[recruitOrd];
                }
                if (rs.equippedAccessory == null || rs.equippedAccessory.method_7960()) return;
                if (!player.method_31548().method_7394(rs.equippedAccessory.method_7972()))
                    player.method_7328(rs.equippedAccessory.method_7972(), false);
                rs.equippedAccessory = null;
                rd.method_80();
                sendRecruitInfo(player);
                sendAccessoryInfo(player, BattleData.get(server).getOrCreate(player.method_5667()));
            });
        });

        // ── Bestiary ──────────────────────────────────────────────────────────
        Net121.registerServerReceiver(BESTIARY_REQUEST, (server, player, handler, buf, responseSender) -> {
            // Sends the enemy type IDs this player has defeated: the count first, then each ID.
            server.execute(() -> {
                BestiaryData bestiary = BestiaryData.get(server);
                Set<String> defeated = bestiary.getDefeatedTypes(player.method_5667());
                class_2540 responseBuf = PacketByteBufs.create();
                responseBuf.method_53002(defeated.size());
                for (String typeId : defeated) responseBuf.method_10814(typeId);
                Net121.sendToClient(player, BESTIARY_DATA, responseBuf);
            });
        });

        Net121.registerServerReceiver(FAVORITE_TOGGLE, (server, player, handler, buf, responseSender) -> {
            // The favourite is an item ID string as the client sends it, read before the task
            // runs.
            String itemId = buf.method_10800(128);
            server.execute(() -> {
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                // Single favorite: toggle off if already set, otherwise replace
                if (!prog.favoriteFood.remove(itemId)) {
                    // Only one favourite is kept: choosing the current one clears it, anything
                    // else replaces it. With {apple}, toggling apple gives {} and toggling bread
                    // gives {bread}.
                    prog.favoriteFood.clear();
                    prog.favoriteFood.add(itemId);
                }
                data.method_80();
                // Sync back
                class_2540 sb = PacketByteBufs.create();
                // The reply has the same layout as the join sync: count, then each ID.
                sb.method_53002(prog.favoriteFood.size());
                for (String f : prog.favoriteFood) sb.method_10788(f, 128);
                Net121.sendToClient(player, FAVORITE_SYNC, sb);
            });
        });

        // Feeds a food item from an inventory slot to the player (target 0), the active recruit
        // (1) or the second active recruit (any other value). HP rises by a value derived from the
        // food, capped at max, and one item is used up once the heal went through.
        Net121.registerServerReceiver(ITEM_FEED, (server, player, handler, buf, responseSender) -> {
            int invSlot    = buf.readInt();
            int targetCode = buf.readInt();
            server.execute(() -> {
                class_1799 stack = player.method_31548().method_5438(invSlot);
                if (stack.method_7960()) return;
                // The food component is read from the stack; a stack without one is not feedable
                // and is left alone.
                class_4174 food = stack.method_57824(class_9334.field_50075);
                if (food == null) return;
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                // The item's ID from the same registry the items are registered in, compared with
                // the favourite list.
                String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
                // With the component's two values at 4 and 2.4 the heal is (8 + 4.8) * 2 = 25.6; a
                // KINDNESS soul makes it 32, and feeding a favourite to the player doubles that to
                // 64.
                float heal = (food.comp_2491() * 2f + food.comp_2492() * 2f) * 2f;
                if (prog.soulType == SoulType.KINDNESS) heal *= 1.25f; // kindness soul: 25% bonus to all feeding
                if (targetCode == 0) {
                    // The favourite bonus applies only when feeding the player; recruits get the
                    // KINDNESS bonus but not this one.
                    if (prog.favoriteFood.contains(itemId)) heal *= 2f;
                    // Capped at max health, so feeding at full HP still uses the item.
                    float newHp = Math.min(player.method_6063(), player.method_6032() + heal);
                    BattleManager.IS_ROLLING = true;
                    try { player.method_6033(newHp); }
                    finally { BattleManager.IS_ROLLING = false; }
                    sendPartyInfo(player);
                } else {
                    RecruitData rd = RecruitData.get(server);
                    RecruitData.PlayerRecruits pr = rd.getOrCreate(player.method_5667());
                    // Any targetCode other than 1 picks the second active recruit.
                    int slotCode = (targetCode == 1) ? pr.activeRecruit : pr.secondActiveRecruit;
                    // No recruit in that slot: return before the item is used.
                    if (slotCode < 0) return;
                    if (slotCode >= 1000) {
                        int ci = slotCode - 1000;
                        // A custom code past the list returns before the item is used.
                        if (ci >= pr.customRecruits.size()) return;
                        RecruitData.CustomRecruitState cr = pr.customRecruits.get(ci);
                        float maxHp = RecruitData.maxHp(cr.state);
                        // Heals from currentHp rather than the raw hp field, then caps at maxHp.
                        cr.state.hp = Math.min(maxHp, rd.currentHp(cr.state) + heal);
                        rd.method_80();
                    } else if (slotCode < pr.recruits.length) {
                        RecruitData.RecruitState rs = pr.recruits[slotCode];
                        float maxHp = RecruitData.maxHp(rs);
                        rs.hp = Math.min(maxHp, rd.currentHp(rs) + heal);
                        rd.method_80();
                    }
                    sendRecruitInfo(player);
                }
                // One item is used per feed.
                stack.method_7934(1);
            });
        });

        // Rerolls the player's soul: free if the free roll is unused, otherwise 10 diamonds. The
        // new soul excludes ORI and can equal the old one; for a Soul Mage, an actual change
        // refunds skills tied to the old soul.
        Net121.registerServerReceiver(SOUL_ROLL_REQUEST, (server, player, handler, buf, responseSender) -> {
            server.execute(() -> {
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                final int SWITCH_COST = 10;
                boolean isFree = !prog.freeRollUsed;
                if (!isFree) {
                    // Count diamonds across the whole inventory
                    int diamondCount = 0;
                    // Counts across every inventory slot before removing anything, so a player
                    // with too few diamonds loses none.
                    for (int i = 0; i < player.method_31548().method_5439(); i++) {
                        class_1799 stack = player.method_31548().method_5438(i);
                        if (stack.method_7909() == class_1802.field_8477) {
                            diamondCount += stack.method_7947();
                        }
                    }
                    if (diamondCount < SWITCH_COST) {
                        player.method_7353(class_2561.method_43470(
                            "Not enough diamonds! Need " + SWITCH_COST + " diamonds to reroll.")
                            .method_27692(class_124.field_1061), false);
                        // The soul info is resent even on failure, so the client's view is
                        // refreshed.
                        sendSoulInfo(player, prog);
                        return;
                    }
                    // Consume diamonds
                    int toRemove = SWITCH_COST;
                    // Removes from stacks in slot order until 10 are gone: with stacks of 4 and 8,
                    // the first is emptied and 6 are taken from the second.
                    for (int i = 0; i < player.method_31548().method_5439() && toRemove > 0; i++) {
                        class_1799 stack = player.method_31548().method_5438(i);
                        if (stack.method_7909() == class_1802.field_8477) {
                            int remove = Math.min(toRemove, stack.method_7947());
                            stack.method_7934(remove);
                            toRemove -= remove;
                        }
                    }
                }
                // Pick a new random soul (never ORI)
                SoulType[] types = Arrays.stream(SoulType.values())
                    .filter(s -> s != SoulType.ORI).toArray(SoulType[]::new);
                SoulType oldSoul = prog.soulType;
                // The shared RNG picks uniformly among the allowed souls, so the same soul can
                // come up again, in which case no refund runs.
                prog.soulType = types[RNG.nextInt(types.length)];
                // The refund runs only when the soul actually changed.
                if (oldSoul != prog.soulType) refundSoulMageSkillsForOldSoul(prog, oldSoul, player);
                // Reset determination used state for new fight
                prog.determinationUsed = false;
                // Set after every roll, so only the very first roll is free.
                prog.freeRollUsed = true;
                data.method_80();
                if (isFree) {
                    player.method_7353(class_2561.method_43470(
                        "Your soul is " + prog.soulType.getDisplayName() + "!")
                        .method_27692(class_124.field_1065), false);
                } else {
                    player.method_7353(class_2561.method_43470(
                        "Rerolled! Your soul is now " + prog.soulType.getDisplayName() + ".")
                        .method_27692(class_124.field_1065), false);
                }
                // sendPartyInfo also sends soul info, so the client sees the new soul.
                sendPartyInfo(player);
            });
        });

        Net121.registerServerReceiver(INTRO_DONE, (server, player, handler, buf, responseSender) -> {
            server.execute(() -> {
                // Marks the intro and the world-type choice as seen and ends the invincibility
                // that was turned on when the intro began.
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                prog.introSeen = true;
                prog.worldTypeSeen = true;
                data.method_80();
                player.method_5684(false);
            });
        });

        Net121.registerServerReceiver(WORLD_TYPE_CHOSEN, (server, player, handler, buf, responseSender) -> {
            // true asks for roguelite mode. Every choice marks the player and the world as having
            // chosen, but only the host or an operator can switch roguelite on.
            boolean roguelite = buf.readBoolean();
            server.execute(() -> {
                // Always mark this player as having chosen
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                prog.worldTypeSeen = true;
                data.method_80();
                // The first choice on this world marks the world type as chosen
                RogueliteData rogueDataGlobal = RogueliteData.get(server);
                // Only the first choice on the world writes this flag; later choices leave it as
                // it is.
                if (!rogueDataGlobal.worldTypeChosen) {
                    rogueDataGlobal.worldTypeChosen = true;
                    rogueDataGlobal.method_80();
                }

                if (roguelite) {
                    // Only operators/host can actually flip the world to roguelite mode
                    boolean isOwner = server.method_3724() || player.method_5687(2);
                    // A non-owner's roguelite choice is answered with rogue info but changes
                    // nothing for the world.
                    if (!isOwner) {
                        // Non-host: acknowledge the choice but don't change the world
                        RogueliteManager.sendRogueInfo(player);
                        return;
                    }
                    // Enable roguelite permanently
                    RogueliteData rogueData = RogueliteData.get(server);
                    // Switching roguelite on is one-way here and announced to every player only
                    // the first time.
                    if (!rogueData.rogueliteEnabled) {
                        rogueData.rogueliteEnabled = true;
                        rogueData.method_80();
                        // One-time notification to all players
                        server.method_3760().method_43514(
                            class_2561.method_43470("[Roguelite] Roguelite mode has been enabled on this world!")
                                .method_27692(class_124.field_1076), false);
                    }
                }
                RogueliteManager.sendRogueInfo(player);
            });
        });

        // Force-end the player's active battle, if any
        Net121.registerServerReceiver(FORCE_END, (server, player, handler, buf, responseSender) -> {
            // Ends the player's battle with reason "disconnect", the same reason the disconnect
            // hook uses.
            server.execute(() -> {
                BattleState state = BattleManager.activeBattles.get(player.method_5667());
                if (state != null) BattleManager.endBattle(state, server, "disconnect");
            });
        });

        // ── Party ─────────────────────────────────────────────────────────────
        Net121.registerServerReceiver(PARTY_INVITE_TOGGLE, (server, player, handler, buf, responseSender) -> {
            boolean on = buf.readBoolean();
            // Stored in PlayerPartyManager; nothing is sent back.
            server.execute(() -> PlayerPartyManager.setPublicInvites(player.method_5667(), on));
        });

        Net121.registerServerReceiver(PARTY_INVITE, (server, player, handler, buf, responseSender) -> {
            UUID targetUuid = buf.method_10790();
            server.execute(() -> {
                // The target must be online; otherwise the inviter gets a chat message instead.
                class_3222 target = server.method_3760().method_14602(targetUuid);
                if (target != null) {
                    PlayerPartyManager.sendInvite(player, target);
                } else {
                    player.method_7353(class_2561.method_43470("That player is not online."), false);
                }
            });
        });

        Net121.registerServerReceiver(PARTY_LEAVE, (server, player, handler, buf, responseSender) -> {
            server.execute(() -> {
                // A player not in a party is silently ignored; otherwise they leave, the new party
                // state is pushed and the leave is confirmed in chat.
                if (!PlayerPartyManager.isInParty(player.method_5667())) return;
                PlayerPartyManager.leaveParty(server, player.method_5667(), true);
                PlayerPartyManager.pushPartyState(server, player.method_5667());
                player.method_7353(class_2561.method_43470("You left the party."), false);
            });
        });

        Net121.registerServerReceiver(PARTY_INVITE_ACCEPT, (server, player, handler, buf, responseSender) -> {
            // The inviter is named, not identified by UUID; PlayerPartyManager.acceptInvite does
            // the matching.
            String inviterName = buf.method_19772();
            server.execute(() -> PlayerPartyManager.acceptInvite(player, inviterName));
        });

        Net121.registerServerReceiver(PARTY_INVITE_DECLINE, (server, player, handler, buf, responseSender) -> {
            server.execute(() -> {
                // The pending invite is removed whether or not the inviter is still online; only
                // an online inviter is told.
                UUID inviterUuid = PlayerPartyManager.removePendingInvite(player.method_5667());
                if (inviterUuid != null) {
                    class_3222 inviter = server.method_3760().method_14602(inviterUuid);
                    if (inviter != null)
                        inviter.method_7353(class_2561.method_43470(player.method_5477().getString()
                            + " declined your party invite."), false);
                }
            });
        });

        // ── Battle chatbox ────────────────────────────────────────────────────
        // Client sends a chat message during battle; server re-broadcasts to all
        // online players in the same battle.
        Net121.registerServerReceiver(BATTLE_CHAT, (server, player, handler, buf, responseSender) -> {
            // Relays a battle chat message to every online player in the sender's battle, the
            // sender included; blank messages and senders not in battle are dropped.
            String msg = buf.method_10800(256);
            server.execute(() -> {
                BattleState state = BattleManager.activeBattles.get(player.method_5667());
                if (state == null) return;
                // isBlank also rejects messages made only of spaces.
                if (msg.isBlank()) return;
                // Send to all human participants in the battle (skip AI party member)
                for (UUID pid : state.participantOrder) {
                    // Placeholder UUIDs are not online players, so the lookup below skips any that
                    // remain.
                    if (pid.equals(BattleState.PARTY_MEMBER_UUID)) continue;
                    class_3222 pp = server.method_3760().method_14602(pid);
                    if (pp == null) continue;
                    class_2540 outBuf = PacketByteBufs.create();
                    outBuf.method_10797(player.method_5667());
                    // Each message carries the sender's UUID, display name and text, in that
                    // order.
                    outBuf.method_10788(BattleManager.getPlayerDisplayName(player), 64);
                    outBuf.method_10788(msg, 256);
                    Net121.sendToClient(pp, BATTLE_CHAT_MSG, outBuf);
                }
            });
        });

        // ── Depths of Descent packet handlers ─────────────────────────────────
        Net121.registerServerReceiver(DD_EXIT, (s, p, h, b, r) ->
            s.execute(() -> DepthsDescentManager.exitDepths(p)));

        // Two position floats and a direction int, passed straight to DepthsDescentManager.
        Net121.registerServerReceiver(DD_PLAYER_MOVE, (s, p, h, b, r) -> {
            float px = b.readFloat(); float py = b.readFloat(); int dir = b.readInt();
            s.execute(() -> DepthsDescentManager.onPlayerMove(p, px, py, dir));
        });

        Net121.registerServerReceiver(DD_CHEST_OPEN, (s, p, h, b, r) -> {
            int idx = b.readInt();
            s.execute(() -> DepthsDescentManager.onChestOpen(p, idx));
        });

        Net121.registerServerReceiver(DD_STAIRS_INTERACT, (s, p, h, b, r) ->
            s.execute(() -> DepthsDescentManager.onStairsInteract(p)));

        Net121.registerServerReceiver(DD_STAIRS_VOTE, (s, p, h, b, r) -> {
            // The boolean is passed on as the player's seal vote at the stairs.
            boolean seal = b.readBoolean();
            s.execute(() -> DepthsDescentManager.onStairsVote(p, seal));
        });

        // Villager interactions are passed through unchanged
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (world.method_8608()) return class_1269.field_5811;
            if (hand != class_1268.field_5808) return class_1269.field_5811;
            if (!(entity instanceof class_1646)) return class_1269.field_5811;
            if (player instanceof class_3222 sp) return class_1269.field_5811;
            return class_1269.field_5811;
        });

        // Restores a joining player's state, in order: pending exile teleport, stats, tint, weapon
        // and armor bonuses; then syncs roguelite, morality, favourites, story, accessory, party
        // and level; finally starts creation or the intro for new players outside roguelite. The
        // work runs through server.execute on the server thread.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.method_32311();
            server.execute(() -> {
                // ── Pending exile teleport
                DarkFountainData dfJoinData = DarkFountainData.get(server);
                // The pending exile is removed as it is used, so it applies once; the +0.5 centres
                // the player on the block.
                class_2338 exilePos = dfJoinData.pendingExile.remove(player.method_5667());
                if (exilePos != null) {
                    dfJoinData.method_80();
                    class_3218 overworld = server.method_30002();
                    player.method_14251(overworld,
                        exilePos.method_10263() + 0.5, exilePos.method_10264(), exilePos.method_10260() + 0.5,
                        player.method_36454(), player.method_36455());
                }
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                // Base stats go first, then weapon, then armor, the same order as on respawn; the
                // bonuses are re-applied on every join.
                MobLevelManager.applyPlayerStats(player, prog.level, prog.playerStats);
                // Assign cosmetic color tint if not yet assigned
                DarkFountainData.get(server).getOrRollPlayerTint(player.method_5667());
                // Re-apply saved weapon bonus
                if (prog.equippedWeapon != null && !prog.equippedWeapon.method_7960()) {
                    WeaponStats ws = WeaponStats.fromStack(prog.equippedWeapon);
                    // A weapon without readable stats adds no bonus.
                    if (ws != null) MobLevelManager.applyWeaponStats(player, ws);
                }
                // Re-apply saved armor bonuses
                if (prog.equippedArmor != null) {
                    // Loops over however many armor slots are stored; only pieces with readable
                    // stats add bonuses.
                    for (int ai = 0; ai < prog.equippedArmor.length; ai++) {
                        class_1799 ap = prog.equippedArmor[ai];
                        if (ap != null && !ap.method_7960()) {
                            ArmorStats as = ArmorStats.fromStack(ap);
                            if (as != null) MobLevelManager.applyArmorStats(player, as, ai);
                        }
                    }
                }
                // Roguelite join handling
                RogueliteManager.onPlayerJoin(player);
                // Sync morality state
                MoralityManager.syncToPlayer(player);
                // Restore favorite food
                {
                    BattleData.PlayerProgress favProg = BattleData.get(server).getOrCreate(player.method_5667());
                    class_2540 favBuf = PacketByteBufs.create();
                    favBuf.method_53002(favProg.favoriteFood.size());
                    for (String f : favProg.favoriteFood) favBuf.method_10788(f, 128);
                    Net121.sendToClient(player, FAVORITE_SYNC, favBuf);
                }
                // Sync story state
                {
                    BattleData.PlayerProgress stProg = BattleData.get(server).getOrCreate(player.method_5667());
                    StoryManager.sendState(player, stProg);
                }
                // Sync accessory state
                sendAccessoryInfo(player, prog);
                // Sync roguelite state
                RogueliteManager.sendRogueInfo(player);
                // Push party state with current player data to new joiner
                PlayerPartyManager.pushPartyState(server, player.method_5667());
                // Sync XP bar from prog.level and prog.exp
                {
                    class_2540 lvBuf = PacketByteBufs.create();
                    // The field order level, exp, expNeeded, flag is the same one applyPlayerLevel
                    // sends.
                    lvBuf.method_53002(prog.level); lvBuf.method_53002(prog.exp); lvBuf.method_53002(BattleData.expNeeded(prog.level)); lvBuf.method_52964(false); // false = join sync, not a level-up
                    Net121.sendToClient(player, LEVEL_UPDATE, lvBuf);
                }
                // First-time players get the creation menu first, then the intro.
                // Skipped on roguelite worlds and during roguelite runs.
                RogueliteData rogueData = RogueliteData.get(server);
                RogueliteData.PlayerRogueData rd = rogueData.players.get(player.method_5667());
                // A player counts as in a run while either inRun or deadThisRun is set.
                boolean inRogueliteRun = rd != null && (rd.inRun || rd.deadThisRun);
                boolean rogueliteWorld = rogueData.rogueliteEnabled;
                // On a roguelite world, or during a run, no creation menu or intro is shown and no
                // party info is pushed here.
                if (!inRogueliteRun && !rogueliteWorld) {
                    // needsClass is checked first: such a player is made invincible, marked
                    // pending so CHAR_CREATE_DONE will be accepted, and sent the class menu.
                    if (data.needsClass(player.method_5667())) {
                        player.method_5684(true);
                        pendingCharCreate.add(player.method_5667());
                        Net121.sendToClient(player, CLASS_SELECT, PacketByteBufs.empty());
                    } else if (data.needsIntro(player.method_5667())) {
                        // Roll soul if not yet assigned
                        if (prog.soulType == null) {
                            // As elsewhere, only ORI is excluded from this roll.
                            SoulType[] introTypes = Arrays.stream(SoulType.values())
                                    .filter(s -> s != SoulType.ORI).toArray(SoulType[]::new);
                            prog.soulType = introTypes[RNG.nextInt(introTypes.length)];
                            prog.freeRollUsed = true;
                            data.method_80();
                        }
                        sendSoulInfo(player, prog);
                        // A removed soul is announced right after the soul info and before the
                        // intro starts.
                        if (prog.soulRemoved) {
                            Net121.sendToClient(player, SOUL_REMOVED, PacketByteBufs.empty());
                        }
                        class_2540 introBuf = PacketByteBufs.create();
                        introBuf.method_52964(TurnBattleConfig.get().storyMode);
                        Net121.sendToClient(player, INTRO_START, introBuf);
                    } else {
                        // Returning players who need neither creation nor intro get the party info
                        // bundle.
                        sendPartyInfo(player);
                    }
                }
            });
        });

        // Cleans up everything the player held, directly in the disconnect callback: opt-outs,
        // pending creation, the tracked light, the battle, the cooldown, the party, any Depths of
        // Descent session and any wall climb.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            class_3222 player = handler.method_32311();
            // Clean up any opt-outs / tracked light state
            proximityChatDisabled.remove(player.method_5667());
            pendingCharCreate.remove(player.method_5667());
            class_2338 lightPos = soulRevealingPlayers.remove(player.method_5667());
            // The light is removed at its tracked block in the player's world at disconnect,
            // before the battle ends.
            if (lightPos != null) removeSoulLightAt(player.method_51469(), lightPos);
            BattleState state = BattleManager.activeBattles.get(player.method_5667());
            // This endBattle overload takes the player, unlike the receivers, which pass the
            // server.
            if (state != null) BattleManager.endBattle(player, state, "disconnect");
            BattleManager.battleCooldowns.remove(player.method_5667());
            if (PlayerPartyManager.isInParty(player.method_5667()))
                PlayerPartyManager.leaveParty(server, player.method_5667(), true);
            // Discard any Depths of Descent session
            DepthsDescentManager.onPlayerDisconnect(player.method_5667(), server);
            WallClimbManager.forceRelease(player);
        });

        // Allow all deaths to proceed.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> true);

        // A player dying in battle loses it: the entry is taken out of activeBattles and the
        // battle ends with reason "lose".
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (entity instanceof class_3222 deadPlayer) {
                BattleState state = BattleManager.activeBattles.get(deadPlayer.method_5667());
                if (state != null) {
                    // Removed first, so activeBattles no longer holds the player while endBattle
                    // runs.
                    BattleManager.activeBattles.remove(deadPlayer.method_5667());
                    BattleManager.endBattle(state, deadPlayer.method_5682(), "lose");
                } else {
                    // Death outside battle, or the kill that follows a lost battle (endBattle
                    // counts a roguelite death only for a player already dead)
                    RogueliteManager.onPlayerDeath(deadPlayer);
                }
            }
        });

        // On player respawn: clear battle state and re-apply stat, weapon and armor bonuses
        ServerPlayerEvents.AFTER_RESPAWN.register((oldP, newP, alive) -> {
            // Clear stale battle state so the player is not permanently frozen
            BattleManager.activeBattles.remove(newP.method_5667());
            // The cooldown is cleared as well, so a new battle can start right after respawning.
            BattleManager.battleCooldowns.remove(newP.method_5667());
            // Clear the frozen entity ID recorded when this player entered battle.
            BattleManager.frozenEntityIds.remove(newP.method_5628());
            // Force-release wall climb on respawn.
            WallClimbManager.forceRelease(newP);
            // Drop the player from any Dark Fountain instance they are no longer inside
            DarkFountainData dfData = DarkFountainData.get(newP.method_5682());
            // A player stays in an instance's playersInside only while their new world is that
            // instance's world; each removal calls method_80.
            for (DarkFountainData.DarkWorldInstance dfInst : dfData.instances.values()) {
                if (dfInst.playersInside.contains(newP.method_5667())
                        && !dfInst.getWorldKey().equals(newP.method_37908().method_27983())) {
                    dfInst.playersInside.remove(newP.method_5667());
                    dfData.method_80();
                }
            }
            // Auto-leave party on dimension change
            if (!oldP.method_37908().method_27983().equals(newP.method_37908().method_27983())
                    && PlayerPartyManager.isInParty(newP.method_5667())) {
                // Comparing the old and new player's worlds detects a dimension change on respawn;
                // the leave is announced in chat.
                PlayerPartyManager.leaveParty(newP.method_5682(), newP.method_5667(), true);
                newP.method_7353(class_2561.method_43470("You left your party by changing dimensions."), false);
            }
            BattleData data = BattleData.get(newP.method_5682());
            BattleData.PlayerProgress prog = data.getOrCreate(newP.method_5667());
            // Re-applied on the new player object, in the same order as at join: base stats,
            // weapon, armor.
            MobLevelManager.applyPlayerStats(newP, prog.level, prog.playerStats);
            if (prog.equippedWeapon != null && !prog.equippedWeapon.method_7960()) {
                WeaponStats ws = WeaponStats.fromStack(prog.equippedWeapon);
                if (ws != null) MobLevelManager.applyWeaponStats(newP, ws);
            }
            // Fixed to two armor slots here, matching sendArmorInfo and the 0..1 check in the
            // equip handlers.
            for (int s = 0; s < 2; s++) {
                if (prog.equippedArmor[s] != null && !prog.equippedArmor[s].method_7960()) {
                    ArmorStats as = ArmorStats.fromStack(prog.equippedArmor[s]);
                    if (as != null) MobLevelManager.applyArmorStats(newP, as, s);
                }
            }
            // Re-arm Determination soul revive on respawn
            if (prog.soulType == SoulType.DETERMINATION) {
                // Only DETERMINATION souls have the flag reset on respawn.
                prog.determinationUsed = false;
                data.method_80();
            }
            // If a roguelite menu is pending, show it so the player can continue
            RogueliteData rogueData = RogueliteData.get(newP.method_5682());
            RogueliteData.PlayerRogueData rd = rogueData.players.get(newP.method_5667());
            // The pending flag is cleared and saved before the menu opens, so the menu shows once.
            if (rd != null && rd.pendingMenuAfterRespawn) {
                rd.pendingMenuAfterRespawn = false;
                rogueData.method_80();
                // Sync current run state so the menu shows correct XP/level/cards
                RogueliteManager.sendRogueInfo(newP);
                // sendRogueInfo goes first, so the menu opens with current data.
                RogueliteManager.sendRogueliteOpen(newP, true);
            } else if (rd != null && rd.deadThisRun && rd.inRun) {
                // Died during the run without a pending menu — switch to spectator
                newP.method_7336(class_1934.field_9219);
            }
        });

        // ── Roguelite packet receivers ─────────────────────────────────────────
        Net121.registerServerReceiver(ROGUE_ENABLE, (server, player, handler, buf, responseSender) -> {
            server.execute(() -> {
                // Needs the same operator check, method_5687(2), but without the host shortcut
                // that WORLD_TYPE_CHOSEN allows.
                if (!player.method_5687(2)) return;
                RogueliteData data = RogueliteData.get(server);
                if (!data.rogueliteEnabled) {
                    data.rogueliteEnabled = true;
                    data.method_80();
                    server.method_3760().method_43514(
                        class_2561.method_43470("[Roguelite] Roguelite mode has been enabled on this world!")
                            .method_27692(class_124.field_1076), false);
                }
                RogueliteManager.sendRogueInfo(player);
            });
        });

        Net121.registerServerReceiver(ROGUE_INFO_REQUEST, (server, player, handler, buf, responseSender) ->
            server.execute(() -> RogueliteManager.sendRogueInfo(player)));

        Net121.registerServerReceiver(ROGUE_INVITE, (server, player, handler, buf, responseSender) -> {
            UUID inviteeUuid = buf.method_10790();
            server.execute(() -> {
                class_3222 invitee = server.method_3760().method_14602(inviteeUuid);
                // Offline invitees are ignored without a reply.
                if (invitee != null) RogueliteManager.sendInvite(player, invitee);
            });
        });

        Net121.registerServerReceiver(ROGUE_BEGIN_RUN, (server, player, handler, buf, responseSender) ->
            server.execute(() -> {
                RogueliteData data = RogueliteData.get(server);
                // No run starts unless roguelite is enabled on the world.
                if (!data.rogueliteEnabled) return;
                RogueliteManager.beginRun(server, player.method_5667());
            }));

        Net121.registerServerReceiver(ROGUE_UPGRADE, (server, player, handler, buf, responseSender) -> {
            // The second int is present only for type 1, so this read must stay conditional and
            // happen before server.execute.
            int upgradeType = buf.readInt(); // 0 = expMultiplier, 1 = soulSwitch
            int extra = (upgradeType == 1) ? buf.readInt() : -1; // soul index for type 1
            server.execute(() -> {
                RogueliteData data = RogueliteData.get(server);
                RogueliteData.PlayerRogueData rd = data.getOrCreate(player.method_5667());
                if (upgradeType == 0) {
                    // Buy one EXP multiplier level
                    if (rd.expMultiplierLevel < 5 && rd.soulShards >= RogueliteData.EXP_MULT_COST) {
                        // Capped at level 5; each level costs EXP_MULT_COST shards, and nothing
                        // happens without enough.
                        rd.soulShards -= RogueliteData.EXP_MULT_COST;
                        rd.expMultiplierLevel++;
                        data.method_80();
                    }
                } else if (upgradeType == 1 && extra >= 0) {
                    // Toggle soul choice
                    SoulType[] souls = SoulType.values();
                    // The soul index must be in range and must not be ORI.
                    if (extra < souls.length && souls[extra] != SoulType.ORI) {
                        SoulType soul = souls[extra];
                        int cost = RogueliteData.soulSwitchCost(soul);
                        // Choosing the current soul clears the choice for free; any other soul
                        // needs its cost in shards, so with 30 shards and a cost of 20, choosing a
                        // new soul leaves 10.
                        if (rd.soulShards >= cost || soul == rd.chosenSoul) {
                            if (soul != rd.chosenSoul) {
                                rd.soulShards -= cost;
                            }
                            rd.chosenSoul = soul == rd.chosenSoul ? null : soul;
                            data.method_80();
                        }
                    }
                }
                // Rogue info is sent whether or not anything changed.
                RogueliteManager.sendRogueInfo(player);
            });
        });

        Net121.registerServerReceiver(ROGUE_LEAVE_PARTY, (server, player, handler, buf, responseSender) ->
            server.execute(() -> RogueliteManager.leaveParty(player)));

        // Player clicked "Unlock" on a skill tree node
        Net121.registerServerReceiver(SKILL_UNLOCK, (server, player, handler, buf, responseSender) -> {
            // Unlocks a node in the player's own tree. Checks run in order and any failure just
            // returns, except the soul-trait and absorbed-soul checks, which tell the player why.
            String skillName = buf.method_10800(64);
            server.execute(() -> {
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                // A quick exit before the node cost is known; the real cost check comes later.
                if (prog.skillPoints <= 0) return;
                if (!SkillTreeDefs.canUnlockUnified(skillName, prog)) return;
                // Soul mage skills additionally require the node's specific soul to be the player's current trait
                SoulMageSkill sms = SkillTreeDefs.soulMageSkillByName(skillName);
                // A Soul Mage node tied to a soul can be unlocked only while that soul is the
                // player's current one.
                if (sms != null && sms.getSoul() != null && sms.getSoul() != prog.soulType) {
                    player.method_7353(class_2561.method_43470(
                        "Only unlockable while your current soul trait is " + sms.getSoul().getDisplayName() + "."), true);
                    return;
                }
                // Monster skills additionally require enough absorbed souls
                if (prog.playerRace == CharacterRace.MONSTER) {
                    MonsterSkill ms = SkillTreeDefs.monsterSkillByName(skillName);
                    // Only MONSTER players face this, and only for nodes whose soulsRequired is
                    // above 0.
                    if (ms != null && ms.soulsRequired() > 0 && prog.absorbedSouls.size() < ms.soulsRequired()) {
                        player.method_7353(class_2561.method_43470(
                            "Requires " + ms.soulsRequired() + " absorbed souls to unlock."), true);
                        return;
                    }
                }
                if (!SkillTreeDefs.prereqsMetUnified(skillName, prog.unlockedSkills, prog)) return;
                // Already unlocked: no second charge.
                if (prog.unlockedSkills.contains(skillName)) return;
                int cost = SkillTreeDefs.nodeCostUnified(skillName, prog);
                if (prog.skillPoints < cost) return;
                prog.skillPoints -= cost;
                prog.unlockedSkills.add(skillName);
                // A node that does not fit the equipped slots is still unlocked but left
                // unequipped.
                if (!hasSkillSlotRoom(prog, skillName)) prog.unequippedSkills.add(skillName);
                data.method_80();
                // Stat nodes change numbers shown in the party info, so that bundle (which
                // includes skill info) is sent; other nodes only need skill info.
                if (SkillTreeDefs.isStatNode(skillName)) sendPartyInfo(player);
                else sendSkillInfo(player, prog);
            });
        });

        Net121.registerServerReceiver(SKILL_EQUIP_TOGGLE, (server, player, handler, buf, responseSender) -> {
            // Codes of 1000 and up address custom recruits; any other code falls through to the
            // player's own skills, then to base recruits, found by which one owns the skill name.
            int    slotCode  = buf.readInt(); // 1000+i = custom recruit i
            String skillName = buf.method_10800(64);
            server.execute(() -> {
                RecruitData rd = RecruitData.get(server);
                RecruitData.PlayerRecruits pr = rd.getOrCreate(player.method_5667());

                if (slotCode >= 1000) {
                    // Custom recruit: the skill must be unlocked; toggle its equip state.
                    int ci = slotCode - 1000;
                    if (ci < 0 || ci >= pr.customRecruits.size()) return;
                    RecruitData.CustomRecruitState cr = pr.customRecruits.get(ci);
                    RecruitData.RecruitState rs = cr.state;
                    if (!rs.unlockedSkills.contains(skillName)) return;
                    // Equipping checks slot room; unequipping always succeeds.
                    if (rs.unequippedSkills.contains(skillName)) {
                        if (!hasSkillSlotRoom(rs, skillName, cr.playerClass, cr.soulType)) return;
                        rs.unequippedSkills.remove(skillName);
                    } else {
                        rs.unequippedSkills.add(skillName);
                    }
                    rd.method_80();
                    sendRecruitInfo(player);
                    return;
                }

                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                // The player's own skills are checked before any recruit, so a name both own
                // toggles the player's copy.
                if (prog.unlockedSkills.contains(skillName)) {
                    // Player's own skill
                    if (prog.unequippedSkills.contains(skillName)) {
                        if (!hasSkillSlotRoom(prog, skillName)) return;
                        prog.unequippedSkills.remove(skillName);
                    } else {
                        prog.unequippedSkills.add(skillName);
                    }
                    data.method_80();
                    sendSkillInfo(player, prog);
                } else {
                    // Try recruits — work out which one owns this skill
                    for (Recruit r : Recruit.values()) {
                        // The first base recruit in Recruit order with the skill unlocked is
                        // toggled; a name nobody owns does nothing.
                        RecruitData.RecruitState rs = pr.get(r);
                        if (rs != null && rs.unlockedSkills.contains(skillName)) {
                            if (rs.unequippedSkills.contains(skillName)) {
                                // Base recruits are checked with their own class and no soul.
                                if (!hasSkillSlotRoom(rs, skillName, r.playerClass, null)) return;
                                rs.unequippedSkills.remove(skillName);
                            } else {
                                rs.unequippedSkills.add(skillName);
                            }
                            rd.method_80();
                            sendRecruitInfo(player);
                            return;
                        }
                    }
                }
            });
        });

        // Player requested to unlock a skill for a party member
        Net121.registerServerReceiver(PARTY_SKILL_UNLOCK, (server, player, handler, buf, responseSender) -> {
            // Party member ordinal as a byte; NONE and members without a class are refused.
            int memberOrd = buf.readByte();
            String skillName = buf.method_10800(64);
            server.execute(() -> {
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                PartyMember[] members = PartyMember.values();
                if (memberOrd < 0 || memberOrd >= members.length) return;
                PartyMember member = members[memberOrd];
                if (member == PartyMember.NONE || member.playerClass == null) return;
                if (prog.partySkillPoints[memberOrd] <= 0) return;
                // Prereqs and cost use the member's class tree, and the validity check below also
                // rejects nodes from other trees.
                if (!SkillTreeDefs.prereqsMet(skillName, prog.partyUnlockedSkills[memberOrd], member.playerClass)) return;
                if (prog.partyUnlockedSkills[memberOrd].contains(skillName)) return;
                int cost = SkillTreeDefs.nodeCost(skillName, member.playerClass);
                if (prog.partySkillPoints[memberOrd] < cost) return;
                // Verify the node exists in the party member's class tree
                if (!SkillTreeDefs.isValidForClass(skillName, member.playerClass)) return;
                // The cost is taken from this member's own skill points only.
                prog.partySkillPoints[memberOrd] -= cost;
                prog.partyUnlockedSkills[memberOrd].add(skillName);
                data.method_80();
                sendSkillInfo(player, prog);
            });
        });

        Net121.registerServerReceiver(ROGUE_CARD_CHOSEN, (server, player, handler, buf, responseSender) -> {
            // The card string is handed to RogueliteManager as sent.
            String card = buf.method_10800(256);
            server.execute(() -> RogueliteManager.applyCardChoice(player, card));
        });

        Net121.registerServerReceiver(BOSS_BEACON_SET_DIFFICULTY, (server, player, handler, buf, responseSender) -> {
            // The beacon position arrives as three ints, x, y and z, read in that order before the
            // difficulty.
            int bx = buf.readInt(), by = buf.readInt(), bz = buf.readInt();
            int diff = buf.readInt();
            server.execute(() -> BossBeaconManager.onSetDifficulty(player, new class_2338(bx, by, bz), diff));
        });

        Net121.registerServerReceiver(BOSS_BEACON_BEGIN, (server, player, handler, buf, responseSender) -> {
            int bx = buf.readInt(), by = buf.readInt(), bz = buf.readInt();
            server.execute(() -> BossBeaconManager.onBeginBattle(player, new class_2338(bx, by, bz)));
        });

        Net121.registerServerReceiver(BOSS_BEACON_LEAVE, (server, player, handler, buf, responseSender) -> {
            int bx = buf.readInt(), by = buf.readInt(), bz = buf.readInt();
            server.execute(() -> BossBeaconManager.onPlayerLeave(player, new class_2338(bx, by, bz)));
        });

        // Resets this player's dark fountain seal count, plus the global Depths of Descent seal
        // count and every instance's opened-chest record, then tells the player they have 0 seals.
        Net121.registerServerReceiver(DARK_FOUNTAIN_RESET, (server, player, handler, buf, responseSender) -> {
            server.execute(() -> {
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                prog.darkFountainSeals = 0;
                data.method_80();
                // Also reset Depths of Descent seal and chest data
                DepthsDescentData ddData = DepthsDescentData.get(server);
                // These Depths of Descent values are not per player, so this reset affects
                // everyone.
                ddData.globalSealedCount = 0;
                for (DepthsDescentData.Instance inst : ddData.instances.values())
                    inst.chestOpenedByPlayers.clear();
                ddData.method_80();
                class_2540 rb = PacketByteBufs.create();
                rb.method_53002(0);
                Net121.sendToClient(player, DARK_FOUNTAIN_SEALS, rb);
            });
        });

        Net121.registerServerReceiver(QUESTLINE_RETRY, (server, player, handler, buf, responseSender) -> {
            // The string is read and discarded; the retry uses only the player's own state.
            buf.method_10800(32);
            server.execute(() -> QuestlineManager.retryQuestlineBattle(player));
        });

        Net121.registerServerReceiver(DARK_WORLD_CREATE_CONFIRM, (server, player, handler, buf, responseSender) -> {
            // The boolean is passed on as the unique-colour choice.
            boolean uniqueColor = buf.readBoolean();
            server.execute(() -> DarkFountainManager.onCreateConfirm(player, uniqueColor));
        });

        Net121.registerServerReceiver(DARK_FOUNTAIN_CANCEL, (server, player, handler, buf, responseSender) -> {
            server.execute(() -> DarkFountainManager.onCancel(player));
        });

        Net121.registerServerReceiver(DARK_FOUNTAIN_SEAL_CONFIRM, (server, player, handler, buf, responseSender) -> {
            server.execute(() -> DarkFountainManager.onSealConfirm(player));
        });

        Net121.registerServerReceiver(DARK_WORLD_LEAVE, (server, player, handler, buf, responseSender) -> {
            server.execute(() -> DarkFountainManager.exitDarkWorld(player, server));
        });

        Net121.registerServerReceiver(RECRUIT_SET_ACTIVE, (server, player, handler, buf, responseSender) -> {
            // Sets the active recruit: a custom code if its index exists, a base ordinal only if
            // unlocked; any other value, such as -1, clears it. A recruit made active is taken out
            // of the second-active slot.
            int recruitOrd = buf.readInt();
            server.execute(() -> {
                RecruitData rd = RecruitData.get(server);
                RecruitData.PlayerRecruits pr = rd.getOrCreate(player.method_5667());
                if (recruitOrd >= 1000) {
                    int ci = recruitOrd - 1000;
                    // recruitOrd is at least 1000 here, so the index is never negative and only
                    // the upper bound needs checking.
                    if (ci < pr.customRecruits.size()) {
                        pr.activeRecruit = recruitOrd;
                        if (pr.secondActiveRecruit == recruitOrd) pr.secondActiveRecruit = -1;
                    }
                } else if (recruitOrd >= 0 && recruitOrd < Recruit.values().length) {
                    RecruitData.RecruitState rs = pr.recruits[recruitOrd];
                    // A locked base recruit leaves the active slot unchanged, but the data is
                    // still saved and resent.
                    if (rs.unlocked) {
                        pr.activeRecruit = recruitOrd;
                        if (pr.secondActiveRecruit == recruitOrd) pr.secondActiveRecruit = -1;
                    }
                } else {
                    // Negative codes and base ordinals past the enum clear the active recruit.
                    pr.activeRecruit = -1;
                }
                rd.method_80();
                sendRecruitInfo(player);
            });
        });

        Net121.registerServerReceiver(RECRUIT_STAT_SPEND, (server, player, handler, buf, responseSender) -> {
            // The stat index order matches STAT_SPEND: offense, defense, magic, iq, vitality,
            // luck.
            int recruitOrd = buf.readInt(); // base recruit ordinal, or 1000+i for custom
            int statIdx    = buf.readInt(); // 0=O 1=D 2=M 3=IQ 4=V 5=L
            server.execute(() -> {
                RecruitData rd = RecruitData.get(server);
                RecruitData.PlayerRecruits pr = rd.getOrCreate(player.method_5667());
                if (recruitOrd >= 1000) {
                    int ci = recruitOrd - 1000;
                    if (ci < 0 || ci >= pr.customRecruits.size()) return;
                    CharStats s = pr.customRecruits.get(ci).state.stats;
                    if (s.unspent <= 0) return;
                    // The switch yields whether a point was spent; luck stops at its cap without
                    // using a point, and unknown indices spend nothing.
                    boolean spent = switch (statIdx) {
                        case 0 -> { s.offense++;  s.unspent--; yield true; }
                        case 1 -> { s.defense++;  s.unspent--; yield true; }
                        case 2 -> { s.magic++;    s.unspent--; yield true; }
                        case 3 -> { s.iq++;       s.unspent--; yield true; }
                        case 4 -> { s.vitality++; s.unspent--; yield true; }
                        case 5 -> { if (!s.isMaxed(5)) { s.luck++; s.unspent--; yield true; } yield false; }
                        default -> false;
                    };
                    // Saved and resent only when a point was actually spent.
                    if (spent) { rd.method_80(); sendRecruitInfo(player); }
                } else {
                    if (recruitOrd < 0 || recruitOrd >= Recruit.values().length) return;
                    RecruitData.RecruitState rs = pr.recruits[recruitOrd];
                    // Base recruits must be unlocked; custom ones have no such check.
                    if (!rs.unlocked || rs.stats.unspent <= 0) return;
                    CharStats s = rs.stats;
                    boolean spent = switch (statIdx) {
                        case 0 -> { s.offense++;  s.unspent--; yield true; }
                        case 1 -> { s.defense++;  s.unspent--; yield true; }
                        case 2 -> { s.magic++;    s.unspent--; yield true; }
                        case 3 -> { s.iq++;       s.unspent--; yield true; }
                        case 4 -> { s.vitality++; s.unspent--; yield true; }
                        case 5 -> { if (!s.isMaxed(5)) { s.luck++; s.unspent--; yield true; } yield false; }
                        default -> false;
                    };
                    if (spent) { rd.method_80(); sendRecruitInfo(player); }
                }
            });
        });

        Net121.registerServerReceiver(RECRUIT_SKILL_UNLOCK, (server, player, handler, buf, responseSender) -> {
            int recruitOrd = buf.readInt(); // base recruit ordinal, or 1000+i for custom
            String skillName = buf.method_10800(64);
            server.execute(() -> {
                RecruitData rd = RecruitData.get(server);
                RecruitData.PlayerRecruits pr = rd.getOrCreate(player.method_5667());
                // Unlocks a recruit skill node: custom recruits use the tree for their class
                // (HUMAN_MAGE if none) and soul, base recruits their own recruit tree. The node
                // must exist, be new, be affordable and have every prereq; stat nodes also add
                // their amount straight to the recruit's stats.
                if (recruitOrd >= 1000) {
                    int ci = recruitOrd - 1000;
                    if (ci < 0 || ci >= pr.customRecruits.size()) return;
                    RecruitData.CustomRecruitState cr = pr.customRecruits.get(ci);
                    RecruitData.RecruitState rs = cr.state;
                    PlayerClass cls = (cr.playerClass != null) ? cr.playerClass : PlayerClass.HUMAN_MAGE;
                    List<SkillTreeDefs.Node> tree = SkillTreeDefs.getTree(cls, cr.soulType);
                    SkillTreeDefs.Node node = tree.stream()
                            .filter(n -> n.skill().equals(skillName)).findFirst().orElse(null);
                    if (node == null) return;
                    if (rs.unlockedSkills.contains(skillName)) return;
                    if (rs.skillPoints < node.cost()) return;
                    for (String pre : node.prereqs()) if (!rs.unlockedSkills.contains(pre)) return;
                    rs.skillPoints -= node.cost();
                    rs.unlockedSkills.add(skillName);
                    // As with the player, a node that does not fit is unlocked but left
                    // unequipped.
                    if (!hasSkillSlotRoom(rs, skillName, cr.playerClass, cr.soulType)) rs.unequippedSkills.add(skillName);
                    // Stat nodes raise the stat directly, so an amount of 2 on index 0 adds 2 to
                    // offense; a negative index adds nothing.
                    if (SkillTreeDefs.isStatNode(skillName)) {
                        int statIdx = SkillTreeDefs.statNodeStatIndex(skillName);
                        int amount  = SkillTreeDefs.statNodeAmount(skillName);
                        if (statIdx >= 0) switch (statIdx) { case 0 -> rs.stats.offense+=amount; case 1 -> rs.stats.defense+=amount; case 2 -> rs.stats.magic+=amount; case 3 -> rs.stats.iq+=amount; case 4 -> rs.stats.vitality+=amount; case 5 -> rs.stats.luck+=amount; }
                    }
                    rd.method_80();
                    sendRecruitInfo(player);
                } else {
                    if (recruitOrd < 0 || recruitOrd >= Recruit.values().length) return;
                    Recruit recruit = Recruit.values()[recruitOrd];
                    RecruitData.RecruitState rs = pr.recruits[recruitOrd];
                    // Locked base recruits cannot unlock skills.
                    if (!rs.unlocked) return;
                    List<SkillTreeDefs.Node> tree = SkillTreeDefs.getRecruitTree(recruit);
                    SkillTreeDefs.Node node = tree.stream()
                            .filter(n -> n.skill().equals(skillName)).findFirst().orElse(null);
                    if (node == null) return;
                    if (rs.unlockedSkills.contains(skillName)) return;
                    if (rs.skillPoints < node.cost()) return;
                    for (String pre : node.prereqs()) if (!rs.unlockedSkills.contains(pre)) return;
                    rs.skillPoints -= node.cost();
                    rs.unlockedSkills.add(skillName);
                    if (!hasSkillSlotRoom(rs, skillName, recruit.playerClass, null)) rs.unequippedSkills.add(skillName);
                    if (SkillTreeDefs.isStatNode(skillName)) {
                        int statIdx = SkillTreeDefs.statNodeStatIndex(skillName);
                        int amount  = SkillTreeDefs.statNodeAmount(skillName);
                        if (statIdx >= 0) switch (statIdx) { case 0 -> rs.stats.offense+=amount; case 1 -> rs.stats.defense+=amount; case 2 -> rs.stats.magic+=amount; case 3 -> rs.stats.iq+=amount; case 4 -> rs.stats.vitality+=amount; case 5 -> rs.stats.luck+=amount; }
                    }
                    rd.method_80();
                    sendRecruitInfo(player);
                }
            });
        });

        // ── Story Mode ────────────────────────────────────────────────────────
        // Route to questline or linear story based on which system the player is in
        Net121.registerServerReceiver(STORY_CHOICE, (server, player, handler, buf, responseSender) -> {
            int choiceIdx = buf.readInt();
            // Questline routing wins if the player is in a questline battle or has an active
            // questline; otherwise the choice goes to the linear story.
            server.execute(() -> {
                if (QuestlineManager.isQuestlineBattle(player.method_5667()) ||
                    BattleData.get(server).getOrCreate(player.method_5667()).activeQuestlineId != null) {
                    QuestlineManager.onQuestlineChoice(player, choiceIdx);
                } else {
                    StoryManager.onStoryChoice(player, choiceIdx);
                }
            });
        });

        Net121.registerServerReceiver(VESSEL_SET, (server, player, handler, buf, responseSender) -> {
            int choice = buf.readInt();
            server.execute(() -> {
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                // Clamped to 0 or 1, so 5 becomes 1 and -3 becomes 0; the stored value is echoed
                // back on VESSEL_INFO.
                prog.vesselChoice = Math.max(0, Math.min(1, choice));
                data.method_80();
                // Acknowledge back so client cache stays in sync
                class_2540 vbuf = PacketByteBufs.create();
                vbuf.method_53002(prog.vesselChoice);
                Net121.sendToClient(player, VESSEL_INFO, vbuf);
            });
        });

        Net121.registerServerReceiver(STORY_INSPECT, (server, player, handler, buf, responseSender) -> {
            String blockId = buf.method_10800(64);
            server.execute(() -> {
                // Only the two diamond ore block IDs trigger anything; other IDs are ignored.
                if ("diamond_ore".equals(blockId) || "deepslate_diamond_ore".equals(blockId)) {
                    StoryManager.onDiamondOreInspect(player);
                }
            });
        });

        // Client finished reading the last page — end the overworld story dialogue on the server
        Net121.registerServerReceiver(STORY_DIALOGUE_DONE, (server, player, handler, buf, responseSender) -> {
            server.execute(() -> {
                // Dialogue tracking is cleared and invincibility removed first, so the tick loop's
                // timeout no longer applies, whatever follows.
                BattleManager.playersInStoryDialogue.remove(player.method_5667());
                BattleManager.storyDialogueEnteredTick.remove(player.method_5667());
                player.method_5684(false);
                // If in a questline dialogue node, advance it
                BattleData qlData = BattleData.get(server);
                BattleData.PlayerProgress qlProg = qlData.getOrCreate(player.method_5667());
                // An active questline takes over, and the story hooks below are skipped.
                if (qlProg.activeQuestlineId != null) {
                    QuestlineManager.onDialogueDoneForQuestline(player);
                    return;
                }
                // Each pending flag is removed as it is acted on; the ambush arm is checked first,
                // so one packet triggers at most one of the two.
                if (StoryManager.pendingKrisAmbushArm.remove(player.method_5667())) {
                    StoryManager.armKrisAmbush(player);
                } else if (StoryManager.pendingKrisBattle.remove(player.method_5667())) {
                    StoryManager.spawnKrisAndBattle(player);
                }
            });
        });

        // Player clicked Continue — advance storyQuestIndex if the chapter 1 quest is complete
        Net121.registerServerReceiver(STORY_CONTINUE, (server, player, handler, buf, responseSender) -> {
            server.execute(() -> {
                // Same dialogue cleanup as STORY_DIALOGUE_DONE.
                BattleManager.playersInStoryDialogue.remove(player.method_5667());
                BattleManager.storyDialogueEnteredTick.remove(player.method_5667());
                player.method_5684(false);
                BattleData data2 = BattleData.get(server);
                BattleData.PlayerProgress prog2 = data2.getOrCreate(player.method_5667());
                // If chapter 1 quest just completed, advance and start the next quest
                if (prog2.storyUnlockedChapter == 1 && prog2.storyQuestComplete) {
                    // Advances only when chapter 1 is unlocked and its quest is complete; the next
                    // quest begins as started but not complete, and the new state is sent.
                    prog2.storyQuestIndex++;
                    prog2.storyQuestStarted  = true;
                    prog2.storyQuestComplete = false;
                    data2.method_80();
                    StoryManager.sendState(player, prog2);
                }
            });
        });

        Net121.registerServerReceiver(RECRUIT_ACTIVATE, (server, player, handler, buf, responseSender) -> {
            int idx = buf.readInt(); // Recruit ordinal; anything else deactivates
            server.execute(() -> {
                RecruitData rd = RecruitData.get(server);
                RecruitData.PlayerRecruits pr = rd.getOrCreate(player.method_5667());
                // Only unlocked base recruits can be activated here; custom codes count as invalid
                // and clear the active recruit.
                if (idx >= 0 && idx < Recruit.values().length && pr.recruits[idx].unlocked) {
                    pr.activeRecruit = idx;
                    if (pr.secondActiveRecruit == idx) pr.secondActiveRecruit = -1;
                } else {
                    pr.activeRecruit = -1;
                }
                rd.method_80();
                sendRecruitInfo(player);
            });
        });

        // Player confirmed a questline in the select screen
        Net121.registerServerReceiver(QUESTLINE_START, (server, player, handler, buf, responseSender) -> {
            String questlineId = buf.method_10800(64);
            server.execute(() -> {
                BattleData data = BattleData.get(server);
                BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
                // Refused while another questline is active or when this one is already completed.
                if (prog.activeQuestlineId != null) return; // already in one
                if (prog.completedQuestlines.contains(questlineId)) return; // already done
                QuestlineManager.QuestlineMeta meta = QuestlineManager.ALL_QUESTLINES.stream()
                    .filter(q -> q.id().equals(questlineId)).findFirst().orElse(null);
                // When the ID is found, the player's level and every prerequisite questline must
                // be satisfied.
                if (meta != null && prog.level < meta.levelRequired()) return; // not yet
                // Check prereqs
                if (meta != null) {
                    for (String pre : meta.prereqs())
                        if (!prog.completedQuestlines.contains(pre)) return;
                }
                // Progress starts at node 0, not done, and is saved before QuestlineManager starts
                // it.
                prog.activeQuestlineId  = questlineId;
                prog.questlineNodeIndex = 0;
                prog.questlineNodeDone  = false;
                data.method_80();
                QuestlineManager.onQuestlineStart(player, questlineId);
                sendQuestlineState(player, prog);
            });
        });

        // Runs after each server tick: battle timers, beacons, one-time elite teams, moving reveal
        // lights, once-a-second roguelite timers and a game rule, save-point spawning every 600
        // ticks, hunger, invincibility and story-dialogue timeouts, the other managers, then the
        // hazard glow and HP passes every 6 ticks.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            BattleManager.tickRollingHealth(server);
            BattleManager.tickEnemyResultTimeout(server);
            BattleManager.tickBattleTicks(server);
            BossBeaconManager.tick();
            // Runs on the first tick and never again, guarded by the static flag.
            if (!eliteTeamsInitialized) {
                EliteMobManager.ensureEliteTeams(server);
                eliteTeamsInitialized = true;
            }
            // Move soul lights along with revealing players that have changed block position.
            if (!soulRevealingPlayers.isEmpty()) {
                // An explicit iterator lets entries be removed while looping; offline players are
                // dropped from the map here, and the disconnect hook removes lights at their
                // tracked block.
                Iterator<Map.Entry<UUID, class_2338>> it = soulRevealingPlayers.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<UUID, class_2338> e = it.next();
                    class_3222 sp = server.method_3760().method_14602(e.getKey());
                    if (sp == null) { it.remove(); continue; }
                    class_2338 newPos = sp.method_24515();
                    // Only a change of block moves the light. Walking from (0, 64, 0) to (1, 64,
                    // 0) clears the light at both blocks, records the new block, then places a
                    // light there if it is air.
                    if (!newPos.equals(e.getValue())) {
                        removeSoulLightAt(sp.method_51469(), e.getValue());
                        removeSoulLightAt(sp.method_51469(), newPos);
                        e.setValue(newPos);
                        placeSoulLight(sp);
                    }
                }
            }
            // Overworld time modulo 20 picks one tick in every 20, once a second.
            if (server.method_30002().method_8510() % 20 == 0) {
                RogueliteManager.tickTimers(server);
                // Keep this boolean game rule switched off every second
                server.method_3767().method_20746(class_1928.field_19395).method_20758(false, server);
            }
            // Every 30 seconds (600 ticks): 20% chance to place a save point near each overworld player
            if (server.method_30002().method_8510() % 600 == 0) {
                // Spawn attempts use a fresh Random, and each overworld player gets a 1 in 5
                // chance per attempt.
                class_3218 overworld = server.method_30002();
                Random rng = new Random();
                for (class_3222 sp : overworld.method_18456()) {
                    if (rng.nextInt(5) != 0) continue; // 20% chance
                    int angle = rng.nextInt(360);
                    // A point 20 blocks away at a random whole-degree angle; the casts truncate
                    // toward zero, so at 45 degrees both offsets are 14.
                    int tx = sp.method_31477() + (int)(Math.cos(Math.toRadians(angle)) * 20);
                    int tz = sp.method_31479() + (int)(Math.sin(Math.toRadians(angle)) * 20);
                    // Shifting by 4 turns block into chunk coordinates and floors negatives, so -5
                    // >> 4 is -1; the attempt is skipped when method_8393 returns false for that
                    // chunk.
                    class_1923 cp = new class_1923(tx >> 4, tz >> 4);
                    if (!overworld.method_8393(cp.field_9181, cp.field_9180)) continue;
                    // Defaults to the player's Y when the scan finds no ground.
                    class_2338 scanPos = new class_2338(tx, sp.method_31478(), tz);
                    // Scan downward for solid ground
                    for (int scanY = sp.method_31478(); scanY > -64; scanY--) {
                        class_2338 groundPos = new class_2338(tx, scanY - 1, tz);
                        // Takes the first height, scanning down from the player's Y, where the
                        // block below is not air and the block itself is; the scan stops above
                        // -64.
                        if (!overworld.method_8320(groundPos).method_26215() && overworld.method_8320(new class_2338(tx, scanY, tz)).method_26215()) {
                            scanPos = new class_2338(tx, scanY, tz);
                            break;
                        }
                    }
                    // The chosen spot must be air, which also rejects the default when the
                    // player's Y there is inside terrain.
                    if (!overworld.method_8320(scanPos).method_26215()) continue;
                    // Check no save point already within 30 blocks
                    if (!overworld.method_8390(SavePointEntity.class,
                            new class_238(scanPos).method_1014(30), e -> true).isEmpty()) continue;
                    // Reached only when no SavePointEntity lies in a box grown by 30 around the
                    // spot; the new point goes at the block centre.
                    SavePointEntity sp2 = new SavePointEntity(SAVE_POINT_ENTITY_TYPE, overworld);
                    sp2.method_5808(scanPos.method_10263() + 0.5, scanPos.method_10264(), scanPos.method_10260() + 0.5, 0, 0);
                    overworld.method_8649(sp2);
                }
            }
            // Keep every online player's hunger full
            for (class_3222 hp : server.method_3760().method_14571()) {
                // Topped up on every tick, for every online player in any world.
                if (hp.method_7344().method_7586() < 20)
                    hp.method_7344().method_7580(20);
            }
            // Clear invulnerability once a player's timed invincibility window has expired.
            long now = server.method_30002().method_8510();
            // All timers below use overworld time in ticks, read once into now; the explicit
            // iterator lets expired entries be removed while looping.
            Iterator<Map.Entry<UUID, Long>> it =
                BattleManager.runInvincibleUntil.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Long> entry = it.next();
                // Expired entries are removed whether or not the player is online; only online
                // players have invincibility turned off.
                if (now >= entry.getValue()) {
                    class_3222 p = server.method_3760().method_14602(entry.getKey());
                    if (p != null) p.method_5684(false);
                    it.remove();
                }
            }
            // Safety net: if a player has been in overworld story dialogue for more than
            // 120 seconds (2400 ticks) without sending STORY_DIALOGUE_DONE, force-clear them.
            long STORY_DIALOGUE_TIMEOUT_TICKS = 2400L;
            Iterator<Map.Entry<UUID, Long>> storyIt = BattleManager.storyDialogueEnteredTick.entrySet().iterator();
            while (storyIt.hasNext()) {
                Map.Entry<UUID, Long> entry = storyIt.next();
                // Measured from the tick recorded on entry; after 2400 ticks the player leaves the
                // dialogue set and loses invincibility, the same cleanup STORY_DIALOGUE_DONE does,
                // without its story hooks.
                if (now - entry.getValue() >= STORY_DIALOGUE_TIMEOUT_TICKS) {
                    BattleManager.playersInStoryDialogue.remove(entry.getKey());
                    class_3222 p = server.method_3760().method_14602(entry.getKey());
                    if (p != null) p.method_5684(false);
                    storyIt.remove();
                }
            }
            // Manager ticks run after the local timers, in this fixed order.
            DarkFountainManager.tick(server);
            WallClimbManager.tick(server);
            DarkFountainManager.tickScheduled(server);
            DepthsDescentManager.tick(server);
            StoryManager.tick(server);
            // ── Soul near-hazard glow tracking (every 6 ticks) ───────────────────
            if (now % 6 == 0) {
                // Every 6 ticks, for each online player: update the hazard glow, then compare HP
                // with the last sample and report world damage or healing.
                for (class_3222 sp : server.method_3760().method_14571()) {
                    UUID sid = sp.method_5667();
                    // Players in battle have any hazard glow removed and skip the hazard check and
                    // the HP report.
                    if (BattleManager.isInBattle(sid)) {
                        // Remove world-damage glow while in battle
                        if (nearHazardPlayers.remove(sid)) setSoulGlow(server, sp, null, false);
                        // Still update HP tracking so we don't get a false positive on battle exit
                        lastPlayerHp.put(sid, sp.method_6032());
                        continue;
                    }
                    BattleData.PlayerProgress prg = BattleData.get(server).getOrCreate(sid);
                    // Removed souls and sealing players never glow.
                    if (prg.soulRemoved || sealingPlayers.contains(sid)) {
                        if (nearHazardPlayers.remove(sid)) setSoulGlow(server, sp, null, false);
                    } else {
                        boolean near = isNearHazard(sp);
                        boolean was  = nearHazardPlayers.contains(sid);
                        // setSoulGlow is called only when the state flips, so a player standing by
                        // lava is not sent the glow again every 6 ticks.
                        if (near != was) {
                            if (near) nearHazardPlayers.add(sid); else nearHazardPlayers.remove(sid);
                            setSoulGlow(server, sp, prg.soulType, near);
                        }
                    }

                    // ── World-damage HUD: detect HP changes outside battle ──
                    // Sampled at the same 6-tick rate; 0.05 threshold avoids noise.
                    float prev = lastPlayerHp.getOrDefault(sid, sp.method_6032());
                    // prev defaults to the current HP, so the first sample after joining never
                    // reports anything.
                    float curr = sp.method_6032();
                    // Changes under 0.05 are ignored. A drop from 20 to 17 sends WORLD_DAMAGE_HUD
                    // with current 17, max, damage 3 and the vessel or account name, then tells
                    // the party and pushes party state.
                    if (curr < prev - 0.05f) {
                        BattleData.PlayerProgress dmgPrg = BattleData.get(server).getOrCreate(sid);
                        float dmg = prev - curr;
                        class_2540 hb = PacketByteBufs.create();
                        hb.method_52941(curr);
                        hb.method_52941(sp.method_6063());
                        hb.method_52941(dmg);
                        hb.method_10814(dmgPrg.vesselName != null && !dmgPrg.vesselName.isEmpty() ? dmgPrg.vesselName : sp.method_5477().getString());
                        Net121.sendToClient(sp, WORLD_DAMAGE_HUD, hb);
                        PlayerPartyManager.broadcastPartyDamage(server, sid, curr, sp.method_6063(), dmg);
                        PlayerPartyManager.pushPartyState(server, sid);
                    } else if (curr > prev + 0.05f) {
                        // A rise from 10 to 14 sends OVERWORLD_HEAL with amount 4, the name and a
                        // trailing false, and tells the party.
                        BattleData.PlayerProgress healPrg = BattleData.get(server).getOrCreate(sid);
                        float amt = curr - prev;
                        String healName = healPrg.vesselName != null && !healPrg.vesselName.isEmpty() ? healPrg.vesselName : sp.method_5477().getString();
                        class_2540 hb = PacketByteBufs.create();
                        hb.method_52941(curr); hb.method_52941(sp.method_6063());
                        hb.method_52941(amt);  hb.method_10814(healName);
                        hb.method_52964(false);
                        Net121.sendToClient(sp, OVERWORLD_HEAL, hb);
                        PlayerPartyManager.broadcastPartyHeal(server, sid, curr, sp.method_6063(), amt);
                    }
                    // Stored on every pass, so each comparison covers one 6-tick interval.
                    lastPlayerHp.put(sid, curr);
                }
            }
            // ── Second soul-glow / world-HP pass (every 6 ticks) ─────────────────
            if (now % 6 == 0) {
                // Same glow logic as the pass above with a 0.1 threshold; its damage branch sends
                // only WORLD_DAMAGE_HUD, without the party damage broadcast or party state push.
                for (class_3222 player : server.method_3760().method_14571()) {
                    if (BattleManager.isInBattle(player.method_5667())) {
                        if (nearHazardPlayers.remove(player.method_5667())) setSoulGlow(server, player, null, false);
                        continue;
                    }
                    BattleData.PlayerProgress prog = BattleData.get(server).getOrCreate(player.method_5667());
                    if (prog.soulRemoved || sealingPlayers.contains(player.method_5667())) {
                        if (nearHazardPlayers.remove(player.method_5667())) setSoulGlow(server, player, null, false);
                    } else {
                        boolean near = isNearHazard(player);
                        boolean was  = nearHazardPlayers.contains(player.method_5667());
                        if (near != was) {
                            if (near) nearHazardPlayers.add(player.method_5667());
                            else nearHazardPlayers.remove(player.method_5667());
                            setSoulGlow(server, player, prog.soulType, near);
                        }
                    }
                    // World-damage HUD (see comment block above for explanation).
                    float prev = lastPlayerHp.getOrDefault(player.method_5667(), player.method_6032());
                    float curr = player.method_6032();
                    if (curr < prev - 0.1f) {
                        float dmg = prev - curr;
                        class_2540 hb = PacketByteBufs.create();
                        hb.method_52941(curr);
                        hb.method_52941(player.method_6063());
                        hb.method_52941(dmg);
                        BattleData.PlayerProgress dmgProg = BattleData.get(server).getOrCreate(player.method_5667());
                        hb.method_10814(dmgProg.vesselName != null && !dmgProg.vesselName.isEmpty() ? dmgProg.vesselName : player.method_5477().getString());
                        Net121.sendToClient(player, WORLD_DAMAGE_HUD, hb);
                    } else if (curr > prev + 0.1f) {
                        float amt = curr - prev;
                        BattleData.PlayerProgress healProg = BattleData.get(server).getOrCreate(player.method_5667());
                        String healName = healProg.vesselName != null && !healProg.vesselName.isEmpty() ? healProg.vesselName : player.method_5477().getString();
                        class_2540 hb = PacketByteBufs.create();
                        hb.method_52941(curr); hb.method_52941(player.method_6063());
                        hb.method_52941(amt);  hb.method_10814(healName);
                        hb.method_52964(false);
                        Net121.sendToClient(player, OVERWORLD_HEAL, hb);
                        PlayerPartyManager.broadcastPartyHeal(server, player.method_5667(), curr, player.method_6063(), amt);
                    }
                    lastPlayerHp.put(player.method_5667(), curr);
                }
            }
        });

        // Initialise level scaling for mobs as they load on the server
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            // Each mob loaded on the server side has its level set up by MobLevelManager.initMob.
            if (entity instanceof class_1308 mob && !world.method_8608()) MobLevelManager.initMob(mob);
        });
        // Forget a mob once it is gone for good; one unloaded with its chunk keeps its level in its NBT
        ServerEntityEvents.ENTITY_UNLOAD.register((entity, world) -> {
            if (entity instanceof class_1308 mob && mob.method_35049().method_31486()) MobLevelManager.forgetMob(mob);
        });

        // Structures are registered before commands are hooked.
        TurnBattleStructures.register();

        // Commands are registered through Fabric's callback. Most are limited by the op-only check
        // method_9259(2); the /party forms and /sbpartyrogue are open to all. /party is registered
        // twice, and Brigadier merges both trees under one literal.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> {
            // /spawnboss [tier]   — spawn a boss (random or specific tier) on the player
            LiteralArgumentBuilder<class_2168> spawnBossCmd = class_2170.method_9247("spawnboss")
                .requires(src -> src.method_9259(2))
                .executes(ctx -> spawnBossOnPlayer(ctx.getSource(), -1));
            // One subcommand per tier, named by lower-casing TIER_NAMES; plain /spawnboss passes
            // -1 for a random tier.
            for (int t = 0; t < EliteMobManager.TIER_NAMES.length; t++) {
                final int tier = t;
                spawnBossCmd.then(class_2170.method_9247(EliteMobManager.TIER_NAMES[tier].toLowerCase(Locale.ROOT))
                    .executes(ctx -> spawnBossOnPlayer(ctx.getSource(), tier)));
            }
            dispatcher.register(spawnBossCmd);
            // /savepoint — place a save-point entity at the player's location
            dispatcher.register(class_2170.method_9247("savepoint")
                .requires(src -> src.method_9259(2))
                .executes(ctx -> {
                    class_2168 source = ctx.getSource();
                    class_3222 op = source.method_44023();
                    // No player behind the source: return 0 and place nothing.
                    if (op == null) return 0;
                    // Unlike the tick spawner, no check for other points nearby is made.
                    SavePointEntity sp = new SavePointEntity(SAVE_POINT_ENTITY_TYPE, op.method_37908());
                    sp.method_5808(op.method_23317(), op.method_23318(), op.method_23321(), 0, 0);
                    op.method_37908().method_8649(sp);
                    source.method_9226(() -> class_2561.method_43470("Save point placed."), false);
                    return 1;
                }));

            // /textbox <players> <withSound> <text...>
            // Sends a TEXTBOX_SHOW packet with the parsed pages to each target player.
            dispatcher.register(class_2170.method_9247("textbox")
                .requires(src -> src.method_9259(2))
                .then(class_2170.method_9244("player", class_2186.method_9308())
                .then(class_2170.method_9244("withSound", BoolArgumentType.bool())
                .then(class_2170.method_9244("text", StringArgumentType.greedyString())
                .executes(ctx -> {
                    Collection<class_3222> targets =
                            class_2186.method_9312(ctx, "player");
                    boolean withSound = BoolArgumentType.getBool(ctx, "withSound");
                    String raw = StringArgumentType.getString(ctx, "text");
                    // The whole greedy text is split by parseTextboxPages, so a '%' inside it
                    // starts a new page.
                    List<String> pages = parseTextboxPages(raw);
                    for (class_3222 target : targets) {
                        class_2540 buf = PacketByteBufs.create();
                        buf.method_53002(pages.size());
                        for (String page : pages) buf.method_10788(page, 4096);
                        buf.method_52964(withSound);
                        Net121.sendToClient(target, TEXTBOX_SHOW, buf);
                    }
                    // The command result is the number of players the textbox was sent to.
                    return targets.size();
                })))));

            // /soulboundcharacter remake           — re-run character creation for yourself (op-only)
            // /soulboundcharacter remake <player>  — re-run character creation for another player (op-only)
            dispatcher.register(class_2170.method_9247("soulboundcharacter")
                .then(class_2170.method_9247("remake")
                    .requires(src -> src.method_9259(2))
                    .executes(ctx -> {
                        class_3222 self = ctx.getSource().method_44023();
                        if (self == null) return 0;
                        // Invincible and pending, as for a new player at join, so the next
                        // CHAR_CREATE_DONE is accepted and overwrites race, class, soul, name and
                        // style.
                        self.method_5684(true);
                        pendingCharCreate.add(self.method_5667());
                        Net121.sendToClient(self, CLASS_SELECT, PacketByteBufs.empty());
                        return 1;
                    })
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .executes(ctx -> {
                        // The form with a player argument does the same for the named target and
                        // confirms to the source.
                        class_3222 target = class_2186.method_9315(ctx, "player");
                        target.method_5684(true);
                        pendingCharCreate.add(target.method_5667());
                        Net121.sendToClient(target, CLASS_SELECT, PacketByteBufs.empty());
                        ctx.getSource().method_45068(class_2561.method_43470("Opened character creation for " + target.method_5477().getString()));
                        return 1;
                    }))));

            // /party <none|ness|lightner|frisk>  — set the preset party member
            dispatcher.register(class_2170.method_9247("party")
                .then(class_2170.method_9244("member", StringArgumentType.word())
                    .executes(ctx -> {
                        // Lower-cased, so NESS or Ness works too; unknown names print the usage
                        // line and return 0.
                        String arg = StringArgumentType.getString(ctx, "member").toLowerCase(Locale.ROOT);
                        class_3222 src = ctx.getSource().method_44023();
                        if (src == null) return 0;
                        PartyMember chosen;
                        switch (arg) {
                            case "ness"     -> chosen = PartyMember.NESS;
                            case "lightner" -> chosen = PartyMember.LIGHTNER;
                            case "frisk"    -> chosen = PartyMember.FRISK;
                            case "none"     -> chosen = PartyMember.NONE;
                            default -> {
                                src.method_7353(class_2561.method_43470("Usage: /party <none|ness|lightner|frisk>"), false);
                                return 0;
                            }
                        }
                        BattleData data = BattleData.get(ctx.getSource().method_9211());
                        BattleData.PlayerProgress prog = data.getOrCreate(src.method_5667());
                        // Saved and confirmed in chat; nothing else is sent to the client.
                        prog.partyMember = chosen;
                        data.method_80();
                        String msg = chosen == PartyMember.NONE ? "Party member removed."
                                : chosen.displayName + " will join your next battle!";
                        src.method_7353(class_2561.method_43470(msg), false);
                        return 1;
                    })));

            // /sbpartyrogue accept <inviter> — accept a pending roguelite party invite
            dispatcher.register(class_2170.method_9247("sbpartyrogue")
                .then(class_2170.method_9247("accept")
                .then(class_2170.method_9244("inviter", StringArgumentType.word())
                .executes(ctx -> {
                    class_3222 src = ctx.getSource().method_44023();
                    if (src == null) return 0;
                    String inviterName = StringArgumentType.getString(ctx, "inviter");
                    // acceptInvite returns whether a pending invite from that name existed, and
                    // the command result follows it.
                    boolean ok = RogueliteManager.acceptInvite(src, inviterName);
                    if (!ok) src.method_7353(class_2561.method_43470("No pending invite from that player.")
                            .method_27692(class_124.field_1061), false);
                    return ok ? 1 : 0;
                }))));

            // /soulboundlevel set <player> <level> [statPts skillPts offense defense speed iq vitality luck]
            // Omitted optional arguments are passed as -1.
            dispatcher.register(class_2170.method_9247("soulboundlevel")
                .then(class_2170.method_9247("set")
                    .requires(src -> src.method_9259(2))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .then(class_2170.method_9244("level", IntegerArgumentType.integer(1, 70))
                        .executes(ctx -> applyPlayerLevel(ctx, class_2186.method_9315(ctx, "player"),
                            IntegerArgumentType.getInteger(ctx, "level"), -1, -1, -1, -1, -1, -1, -1, -1))
                        .then(class_2170.method_9244("statPts", IntegerArgumentType.integer(0))
                        .then(class_2170.method_9244("skillPts", IntegerArgumentType.integer(0))
                        .then(class_2170.method_9244("offense", IntegerArgumentType.integer(0))
                        .then(class_2170.method_9244("defense", IntegerArgumentType.integer(0))
                        .then(class_2170.method_9244("speed", IntegerArgumentType.integer(0))
                        .then(class_2170.method_9244("iq", IntegerArgumentType.integer(0))
                        .then(class_2170.method_9244("vitality", IntegerArgumentType.integer(0))
                        .then(class_2170.method_9244("luck", IntegerArgumentType.integer(0))
                            .executes(ctx -> applyPlayerLevel(ctx, class_2186.method_9315(ctx, "player"),
                                IntegerArgumentType.getInteger(ctx, "level"),
                                IntegerArgumentType.getInteger(ctx, "statPts"),
                                IntegerArgumentType.getInteger(ctx, "skillPts"),
                                IntegerArgumentType.getInteger(ctx, "offense"),
                                IntegerArgumentType.getInteger(ctx, "defense"),
                                IntegerArgumentType.getInteger(ctx, "speed"),
                                IntegerArgumentType.getInteger(ctx, "iq"),
                                IntegerArgumentType.getInteger(ctx, "vitality"),
                                IntegerArgumentType.getInteger(ctx, "luck")))))))))))))));

            // /soulboundclass — set player's class
            dispatcher.register(class_2170.method_9247("soulboundclass")
                .then(class_2170.method_9247("set")
                .requires(src -> src.method_9259(2))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .then(class_2170.method_9244("class", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            // Suggests every PlayerClass name in lower case; applyPlayerClass
                            // upper-cases the argument back before matching.
                            for (PlayerClass c : PlayerClass.values()) builder.suggest(c.name().toLowerCase(Locale.ROOT));
                            return builder.buildFuture();
                        })
                        .executes(ctx -> applyPlayerClass(ctx, class_2186.method_9315(ctx, "player"),
                            StringArgumentType.getString(ctx, "class")))))));

            // /soulboundrecruit — set any recruit's level with optional stat/skill overrides
            dispatcher.register(class_2170.method_9247("soulboundrecruit")
                .requires(src -> src.method_9259(2))
                .then(class_2170.method_9244("recruit", StringArgumentType.word())
                    .then(class_2170.method_9244("level", IntegerArgumentType.integer(1, 70))
                        .executes(ctx -> applyRecruitLevel(ctx, StringArgumentType.getString(ctx, "recruit"),
                            IntegerArgumentType.getInteger(ctx, "level"), -1, -1, -1, -1, -1, -1, -1, -1))
                        .then(class_2170.method_9244("statPts", IntegerArgumentType.integer(0))
                        .then(class_2170.method_9244("skillPts", IntegerArgumentType.integer(0))
                        .then(class_2170.method_9244("offense", IntegerArgumentType.integer(0))
                        .then(class_2170.method_9244("defense", IntegerArgumentType.integer(0))
                        .then(class_2170.method_9244("speed", IntegerArgumentType.integer(0))
                        .then(class_2170.method_9244("iq", IntegerArgumentType.integer(0))
                        .then(class_2170.method_9244("vitality", IntegerArgumentType.integer(0))
                        .then(class_2170.method_9244("luck", IntegerArgumentType.integer(0))
                            .executes(ctx -> applyRecruitLevel(ctx, StringArgumentType.getString(ctx, "recruit"),
                                IntegerArgumentType.getInteger(ctx, "level"),
                                IntegerArgumentType.getInteger(ctx, "statPts"),
                                IntegerArgumentType.getInteger(ctx, "skillPts"),
                                IntegerArgumentType.getInteger(ctx, "offense"),
                                IntegerArgumentType.getInteger(ctx, "defense"),
                                IntegerArgumentType.getInteger(ctx, "speed"),
                                IntegerArgumentType.getInteger(ctx, "iq"),
                                IntegerArgumentType.getInteger(ctx, "vitality"),
                                IntegerArgumentType.getInteger(ctx, "luck"))))))))))))));

            // /vessel rename <player> <name>   — rename any player's vessel (op-only)
            dispatcher.register(class_2170.method_9247("vessel")
                .then(class_2170.method_9247("rename")
                .requires(src -> src.method_9259(2))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                .then(class_2170.method_9244("name", StringArgumentType.greedyString())
                .executes(ctx -> {
                    class_3222 target = class_2186.method_9315(ctx, "player");
                    // The name is trimmed, and an empty result is refused.
                    String newName = StringArgumentType.getString(ctx, "name").trim();
                    if (newName.isEmpty()) {
                        ctx.getSource().method_45068(class_2561.method_43470("Name cannot be empty."));
                        return 0;
                    }
                    BattleData data = BattleData.get(ctx.getSource().method_9211());
                    BattleData.PlayerProgress prog = data.getOrCreate(target.method_5667());
                    prog.vesselName = newName;
                    data.method_80();
                    // Sync new name to the target player
                    class_2540 vbuf = PacketByteBufs.create();
                    // VESSEL_INFO here carries choice and name, the same layout sendSoulInfo uses.
                    vbuf.method_53002(prog.vesselChoice);
                    vbuf.method_10814(newName);
                    Net121.sendToClient(target, VESSEL_INFO, vbuf);
                    ctx.getSource().method_45068(class_2561.method_43470("Set " + target.method_5477().getString() + "'s vessel name to \"" + newName + "\"."));
                    target.method_7353(class_2561.method_43470("Your vessel has been renamed to \"" + newName + "\"."), false);
                    return 1;
                }))))
            );

            // /soulboundtrait set <player> <soulType>
            // Changes a player's soul trait to any soul type.
            dispatcher.register(class_2170.method_9247("soulboundtrait")
                .then(class_2170.method_9247("set")
                    .requires(src -> src.method_9259(2))
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                        .then(class_2170.method_9244("soul", StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                for (SoulType type : SoulType.values())
                                    builder.suggest(type.name().toLowerCase(Locale.ROOT));
                                return builder.buildFuture();
                            })
                            .executes(ctx -> {
                                class_3222 target = class_2186.method_9315(ctx, "player");
                                // Upper-cased before valueOf, so any case works; an unknown name
                                // lists every valid type in lower case.
                                String soulArg = StringArgumentType.getString(ctx, "soul").toUpperCase(Locale.ROOT);
                                SoulType chosen;
                                try { chosen = SoulType.valueOf(soulArg); }
                                catch (IllegalArgumentException e) {
                                    ctx.getSource().method_45068(class_2561.method_43470("Unknown soul type. Valid: " +
                                        Arrays.stream(SoulType.values())
                                            .map(s -> s.name().toLowerCase(Locale.ROOT))
                                            .collect(Collectors.joining(", "))));
                                    return 0;
                                }
                                BattleData data = BattleData.get(ctx.getSource().method_9211());
                                BattleData.PlayerProgress prog = data.getOrCreate(target.method_5667());
                                // Any type, ORI and MONSTER included, can be set here; the free
                                // roll is marked used, and unlike the reroll handler no Soul Mage
                                // refund runs.
                                prog.soulType = chosen;
                                prog.freeRollUsed = true;
                                data.method_80();
                                sendSoulInfo(target, prog);
                                ctx.getSource().method_45068(class_2561.method_43470("Set " + target.method_5477().getString()
                                    + "'s soul trait to " + chosen.name()));
                                target.method_7353(class_2561.method_43470("Your soul trait has been set to " + chosen.name() + "."), false);
                                return 1;
                            }))))
            );

            // /party invite <player>
            // /party accept <player>
            // /party leave
            dispatcher.register(class_2170.method_9247("party")
                .then(class_2170.method_9247("invite")
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                        .executes(ctx -> {
                            class_3222 src = ctx.getSource().method_44023();
                            // tgt is resolved before the null check on src; a non-player source
                            // still returns 0 without sending an invite.
                            class_3222 tgt = class_2186.method_9315(ctx, "player");
                            if (src == null) return 0;
                            PlayerPartyManager.sendInvite(src, tgt);
                            return 1;
                        })))
                .then(class_2170.method_9247("accept")
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                        .executes(ctx -> {
                            class_3222 src = ctx.getSource().method_44023();
                            if (src == null) return 0;
                            class_3222 inv = class_2186.method_9315(ctx, "player");
                            // Accepts by the named player's account name, the same key the
                            // PARTY_INVITE_ACCEPT packet passes.
                            return PlayerPartyManager.acceptInvite(src, inv.method_5477().getString()) ? 1 : 0;
                        })))
                .then(class_2170.method_9247("leave")
                    .executes(ctx -> {
                        class_3222 src = ctx.getSource().method_44023();
                        if (src == null) return 0;
                        // Leaving also pushes the new party state, as the PARTY_LEAVE packet does.
                        if (!PlayerPartyManager.isInParty(src.method_5667())) {
                            src.method_7353(class_2561.method_43470("You are not in a party."), false);
                            return 0;
                        }
                        PlayerPartyManager.leaveParty(ctx.getSource().method_9211(), src.method_5667(), true);
                        src.method_7353(class_2561.method_43470("You left the party."), false);
                        PlayerPartyManager.pushPartyState(ctx.getSource().method_9211(), src.method_5667());
                        return 1;
                    })));

            // /soulboundworld  — op-only: re-open the world-type question menu for yourself
            dispatcher.register(class_2170.method_9247("soulboundworld")
                .requires(src -> src.method_9259(2))
                .executes(ctx -> {
                    class_2168 commandSource = ctx.getSource();
                    // Only a player source is sent the world-type menu; the command still returns
                    // 1 otherwise.
                    class_3222 admin = commandSource.method_44023() instanceof class_3222 ? commandSource.method_44023() : null;
                    if (admin != null) Net121.sendToClient(admin, WORLD_TYPE_OPEN, PacketByteBufs.empty());
                    return 1;
                }));
        });
    }



    // ---- Biome name formatter ----
    private static String formatBiomeName(String raw) {
        // Splits on underscores and capitalises the first letter of each part: "snowy_taiga"
        // becomes "Snowy Taiga". Empty parts from doubled or edge underscores are skipped, and the
        // trailing space is trimmed.
        String[] parts = raw.split("_");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (!p.isEmpty()) {
                sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1)).append(" ");
            }
        }
        return sb.toString().trim();
    }

    // ---- Equipment broadcast ----

    public static void broadcastEquipInfo(BattleState state, MinecraftServer server) {
        // Sends every human participant's weapon to each online human participant of the battle.
        // The list is built once, so every receiver gets the same entries, including participants
        // who are offline.
        BattleData data = BattleData.get(server);
        // Collect the weapons of every real player (party members are skipped)
        List<UUID> uuids = new ArrayList<>();
        List<class_1799> weapons = new ArrayList<>();
        for (UUID pid : state.participantOrder) {
            if (pid.equals(BattleState.PARTY_MEMBER_UUID) || pid.equals(BattleState.PARTY_MEMBER_UUID_2)) continue;
            // getOrCreate is called for each participant UUID, and an empty stack stands in when
            // nothing is equipped.
            BattleData.PlayerProgress prog = data.getOrCreate(pid);
            uuids.add(pid);
            weapons.add(prog.equippedWeapon != null ? prog.equippedWeapon : class_1799.field_8037);
        }
        // Send to every player who is in the battle
        for (UUID pid : state.participantOrder) {
            if (pid.equals(BattleState.PARTY_MEMBER_UUID) || pid.equals(BattleState.PARTY_MEMBER_UUID_2)) continue;
            class_3222 pp = server.method_3760().method_14602(pid);
            if (pp == null) continue;
            class_2540 buf = PacketByteBufs.create();
            // Layout: count, then for each entry the UUID, a has-weapon flag and, only when true,
            // the weapon's encoded item data.
            buf.method_53002(uuids.size());
            for (int i = 0; i < uuids.size(); i++) {
                buf.method_10797(uuids.get(i));
                class_1799 w = weapons.get(i);
                boolean has = w != null && !w.method_7960();
                buf.method_52964(has);
                if (has) buf.method_10794((class_2487) w.method_57358(server.method_30611()));
            }
            Net121.sendToClient(pp, PLAYER_EQUIP_BROADCAST, buf);
        }
    }

    /**
     * Turns a player's soul glow on or off: moves them onto or off a scoreboard team coloured for
     * their soul, sets the glow flag, and broadcasts a SOUL_GLOW packet to every online player.
     */
    static void setSoulGlow(net.minecraft.server.MinecraftServer server,
                                                class_3222 player, SoulType soul, boolean on) {
        // Server-side: team glow with color matching soul
        class_269 sb = server.method_3845();
        // One team per soul, such as "sb_soul_kindness", or "sb_soul_none" when soul is null; the
        // colour is set only when the team is first created.
        String teamName = "sb_soul_" + (soul != null ? soul.name().toLowerCase(Locale.ROOT) : "none");
        if (on) {
            class_268 team = sb.method_1153(teamName);
            if (team == null) {
                team = sb.method_1171(teamName);
                team.method_1141(soul == null ? class_124.field_1068 : switch (soul) {
                    case DETERMINATION -> class_124.field_1061;
                    case PERSEVERANCE -> class_124.field_1076;
                    case INTEGRITY -> class_124.field_1078;
                    case PATIENCE -> class_124.field_1075;
                    case JUSTICE -> class_124.field_1054;
                    case BRAVERY -> class_124.field_1065;
                    case KINDNESS -> class_124.field_1060;
                    case ORI -> class_124.field_1068;
                    case MONSTER -> class_124.field_1068;
                });
            }
            // Remove player from any other team first
            class_268 cur = sb.method_1164(player.method_5477().getString());
            // When turning on, the player leaves whatever team they were on, soul team or not,
            // unless it is already the right one.
            if (cur != null && !cur.method_1197().equals(teamName)) {
                sb.method_1195(player.method_5477().getString());
            }
            // Teams are keyed by the player's name string, not by UUID.
            if (!team.method_1204().contains(player.method_5477().getString())) {
                sb.method_1172(player.method_5477().getString(), team);
            }
        } else {
            class_268 cur = sb.method_1164(player.method_5477().getString());
            // Turning off removes only teams with the "sb_soul_" prefix, so other teams are left
            // alone.
            if (cur != null && cur.method_1197().startsWith("sb_soul_")) {
                sb.method_1195(player.method_5477().getString());
            }
        }
        // Glow flag (clientside glow color set by team)
        player.method_5834(on);  // method_5834 = setGlowing

        // Broadcast to all clients
        class_2540 gb = PacketByteBufs.create();
        // SOUL_GLOW layout: UUID, has-soul flag, soul ordinal or -1, then the on flag; it goes to
        // every online player, not only nearby ones.
        gb.method_10797(player.method_5667());
        gb.method_52964(soul != null);
        gb.method_53002(soul != null ? soul.ordinal() : -1);
        gb.method_52964(on);
        for (class_3222 other : server.method_3760().method_14571()) {
            Net121.sendToClient(other, SOUL_GLOW, gb);
        }
    }

    // ---- Context-sensitive hazard check ----

    /**
     * Returns true if a damaging block, a lit campfire or a grown berry bush
     * is within 5 blocks of the player.
     */
    static boolean isNearHazard(class_3222 player) {
        // Checks every block in a sphere of radius 5 around the player's feet and returns at the
        // first hazard; the tick loop's glow passes call it for each player every 6 ticks.
        class_1937 world = player.method_37908();
        class_2338 origin = player.method_24515();  // feet position
        int r = 5;
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    // The cube holds 11 × 11 × 11 = 1331 offsets; those outside the sphere are
                    // skipped, so (5, 5, 5) with 75 > 25 is dropped while (3, 4, 0) with exactly
                    // 25 is kept.
                    if (dx * dx + dy * dy + dz * dz > r * r) continue;
                    class_2338 pos = origin.method_10069(dx, dy, dz);
                    class_2680 bs = world.method_8320(pos);
                    class_2248 b = bs.method_26204();
                    // Lava, fire and other damaging blocks
                    if (b == class_2246.field_10164 || b == class_2246.field_10036
                            || b == class_2246.field_22089 || b == class_2246.field_10092
                            || b == class_2246.field_10029 || b == class_2246.field_27879
                            || b == class_2246.field_28048) return true;
                    // Lit campfire or soul campfire
                    if ((b == class_2246.field_17350 || b == class_2246.field_23860)
                            && bs.method_11654(class_3922.field_17352)) return true;
                    // Sweet berry bush with age of at least 1
                    if (b == class_2246.field_16999) {
                        // Age 0 berry bushes are ignored; any older one counts.
                        int level = bs.method_11654(class_3830.field_17000);
                        if (level >= 1) return true;
                    }
                }
            }
        }
        // No hazard anywhere in the sphere.
        return false;
    }

    // ---- Soul info ----

    static void sendSoulInfo(class_3222 player, BattleData.PlayerProgress prog) {
        // SOUL_INFO layout: has-soul flag, the soul ordinal only when present, then freeRollUsed.
        class_2540 buf = PacketByteBufs.create();
        buf.method_52964(prog.soulType != null);
        if (prog.soulType != null) buf.method_53002(prog.soulType.ordinal());
        buf.method_52964(prog.freeRollUsed);
        Net121.sendToClient(player, SOUL_INFO, buf);
        // Vessel sync
        class_2540 vbuf2 = PacketByteBufs.create();
        // A second packet on VESSEL_INFO carries the vessel choice and the name, sent as an empty
        // string when none is set.
        vbuf2.method_53002(prog.vesselChoice);
        vbuf2.method_10814(prog.vesselName != null ? prog.vesselName : "");
        Net121.sendToClient(player, VESSEL_INFO, vbuf2);
    }

    /**
     * Checks whether equipping a skill keeps the player within the slot limit for their level. The
     * candidate's cost counts once, plus every other unlocked skill not in the unequipped set.
     * With 5 slots, a candidate of cost 2 and two equipped skills of cost 1 the total is 4 and
     * fits; one more equipped skill of cost 2 makes 6 and does not.
     */
    private static boolean hasSkillSlotRoom(BattleData.PlayerProgress prog, String skillNameToEquip) {
        int maxSlots = SkillTreeDefs.maxSkillSlots(prog.level);
        int used = SkillTreeDefs.skillSlotCostUnified(skillNameToEquip, prog);
        for (String s : prog.unlockedSkills) {
            if (s.equals(skillNameToEquip)) continue;   // already counted above
            if (prog.unequippedSkills.contains(s)) continue; // not equipped
            used += SkillTreeDefs.skillSlotCostUnified(s, prog);
        }
        // A total equal to the limit still fits.
        return used <= maxSlots;
    }

    /**
     * Same rule for a recruit, with costs looked up by the given class and soul instead of the
     * player's progress.
     */
    private static boolean hasSkillSlotRoom(RecruitData.RecruitState rs, String skillNameToEquip,
            PlayerClass cls, SoulType soul) {
        int maxSlots = SkillTreeDefs.maxSkillSlots(rs.level);
        int used = SkillTreeDefs.skillSlotCost(skillNameToEquip, cls, soul);
        for (String s : rs.unlockedSkills) {
            if (s.equals(skillNameToEquip)) continue;
            if (rs.unequippedSkills.contains(s)) continue;
            used += SkillTreeDefs.skillSlotCost(s, cls, soul);
        }
        return used <= maxSlots;
    }

    // ---- Recruit info ----

    public static void sendRecruitInfo(class_3222 player) {
        // Builds the full recruit picture: active and second-active codes, then custom recruits,
        // then every base recruit, and ends by sending questline state too. The client must read
        // the fields in exactly this order.
        RecruitData rd = RecruitData.get(player.method_5682());
        RecruitData.PlayerRecruits pr = rd.getOrCreate(player.method_5667());
        class_2540 buf = PacketByteBufs.create();
        buf.method_53002(pr.activeRecruit);
        buf.method_53002(pr.secondActiveRecruit);
        // Custom recruits first
        buf.method_53002(pr.customRecruits.size());
        for (RecruitData.CustomRecruitState cr : pr.customRecruits) {
            buf.method_10788(cr.name, 32);
            buf.method_53002(cr.playerClass != null ? cr.playerClass.ordinal() : 0);
            buf.method_53002(cr.soulType != null ? cr.soulType.ordinal() : -1);
            buf.method_53002(cr.state.level);
            // When maxHp is above 0 the value from currentHp is sent; otherwise the stored hp goes
            // out as is.
            buf.method_52941(RecruitData.maxHp(cr.state) > 0 ? rd.currentHp(cr.state) : cr.state.hp);
            buf.method_52941(RecruitData.maxHp(cr.state));
            buf.method_53002(cr.state.skillPoints);
            buf.method_53002(cr.state.unlockedSkills.size());
            for (String s : cr.state.unlockedSkills) buf.method_10788(s, 64);
            buf.method_53002(cr.state.unequippedSkills.size());
            for (String s : cr.state.unequippedSkills) buf.method_10788(s, 64);
            writeCharStats(buf, cr.state.stats);
            // Each gear piece is a flag followed, only when true, by the encoded item data; armor
            // repeats this for each stored slot.
            boolean crHasWeapon = cr.state.equippedWeapon != null && !cr.state.equippedWeapon.method_7960();
            buf.method_52964(crHasWeapon);
            if (crHasWeapon) buf.method_10794((class_2487) cr.state.equippedWeapon.method_57358(player.method_5682().method_30611()));
            boolean crHasAcc = cr.state.equippedAccessory != null && !cr.state.equippedAccessory.method_7960();
            buf.method_52964(crHasAcc);
            if (crHasAcc) buf.method_10794((class_2487) cr.state.equippedAccessory.method_57358(player.method_5682().method_30611()));
            for (int ai = 0; ai < cr.state.equippedArmor.length; ai++) {
                class_1799 piece = cr.state.equippedArmor[ai];
                boolean crHasArmor = piece != null && !piece.method_7960();
                buf.method_52964(crHasArmor);
                if (crHasArmor) buf.method_10794((class_2487) piece.method_57358(player.method_5682().method_30611()));
            }
        }
        Recruit[] all = Recruit.values();
        // Every base recruit is sent, locked or not, in ordinal order, with its unlocked flag
        // first.
        buf.method_53002(all.length);
        for (Recruit r : all) {
            RecruitData.RecruitState rs = pr.recruits[r.ordinal()];
            buf.method_52964(rs.unlocked);
            buf.method_53002(rs.level);
            buf.method_52941(RecruitData.maxHp(rs) > 0 ? rd.currentHp(rs) : rs.hp);
            buf.method_52941(RecruitData.maxHp(rs));
            buf.method_53002(rs.skillPoints);
            writeCharStats(buf, rs.stats);
            buf.method_53002(rs.unlockedSkills.size());
            for (String s : rs.unlockedSkills) buf.method_10788(s, 64);
            buf.method_53002(rs.unequippedSkills.size());
            for (String s : rs.unequippedSkills) buf.method_10788(s, 64);
            // Equipped gear: weapon, accessory, then every armor slot
            boolean hasWeapon = rs.equippedWeapon != null && !rs.equippedWeapon.method_7960();
            buf.method_52964(hasWeapon);
            if (hasWeapon)
                buf.method_10794((class_2487) rs.equippedWeapon.method_57358(
                        player.method_5682().method_30611()));
            boolean hasAcc = rs.equippedAccessory != null && !rs.equippedAccessory.method_7960();
            buf.method_52964(hasAcc);
            if (hasAcc)
                buf.method_10794((class_2487) rs.equippedAccessory.method_57358(
                        player.method_5682().method_30611()));
            for (int ai = 0; ai < rs.equippedArmor.length; ai++) {
                class_1799 piece = rs.equippedArmor[ai];
                boolean hasArmorPiece = piece != null && !piece.method_7960();
                buf.method_52964(hasArmorPiece);
                if (hasArmorPiece) buf.method_10794(
                        (class_2487) piece.method_57358(player.method_5682().method_30611()));
            }
        }
        Net121.sendToClient(player, RECRUIT_INFO, buf);
        // Also send questline state
        BattleData.PlayerProgress prog = BattleData.get(player.method_5682()).getOrCreate(player.method_5667());
        // Every recruit info update is followed by the questline state, so callers of this method
        // get both.
        sendQuestlineState(player, prog);
    }

    // ---- Questline state ----

    public static void sendQuestlineState(class_3222 player, BattleData.PlayerProgress prog) {
        class_2540 buf = PacketByteBufs.create();
        // An empty string stands for no active questline.
        buf.method_10788(prog.activeQuestlineId != null ? prog.activeQuestlineId : "", 32);
        buf.method_53002(prog.questlineNodeIndex);
        buf.method_52964(prog.questlineNodeDone);
        buf.method_53002(prog.completedQuestlines.size());
        for (String q : prog.completedQuestlines) buf.method_10788(q, 32);
        Net121.sendToClient(player, QUESTLINE_STATE, buf);
    }

    // ---- Party info ----

    public static void sendPartyInfo(class_3222 player) {
        // Sends the player's level, HP, class, party member, race, soul removal, absorbed souls
        // and all stats on PARTY_INFO, then soul, skill and recruit info, the last of which ends
        // with questline state.
        BattleData data = BattleData.get(player.method_5682());
        BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
        // Active party member stats
        int mi = prog.partyMember.ordinal();
        int partyLevel = prog.partyLevels[mi];
        CharStats partyStats = prog.partyStats[mi];
        // Party HP shows full when the stored value is negative; a stored 50 with a max of 40 is
        // sent as 40.
        float partyMax = BattleManager.computePartyMemberMaxHpPublic(partyLevel, partyStats);
        // Use stored HP if already set; otherwise start at full
        float partyHp  = prog.partyMemberHp >= 0
                ? Math.min(prog.partyMemberHp, partyMax)
                : partyMax;
        class_2540 buf = PacketByteBufs.create();
        buf.method_53002(prog.level);
        buf.method_52941(player.method_6032());
        buf.method_52941(player.method_6063());
        // A missing class or race is sent as ordinal 0.
        buf.method_53002(prog.playerClass == null ? 0 : prog.playerClass.ordinal());
        buf.method_53002(prog.partyMember.ordinal());
        buf.method_52941(partyHp);
        buf.method_52941(partyMax);
        buf.method_53002(prog.playerRace == null ? 0 : prog.playerRace.ordinal());
        // Soul removal status
        buf.method_52964(prog.soulRemoved);
        // Absorbed souls
        buf.method_53002(prog.absorbedSouls.size());
        for (String s : prog.absorbedSouls) buf.method_10788(s, 32);
        writeCharStats(buf, prog.playerStats);
        // Every party member, NONE included, gets a level and a stats entry, in ordinal order.
        for (PartyMember m : PartyMember.values()) {
            buf.method_53002(prog.partyLevels[m.ordinal()]);
            writeCharStats(buf, prog.partyStats[m.ordinal()]);
        }
        Net121.sendToClient(player, PARTY_INFO, buf);
        sendSoulInfo(player, prog);
        sendSkillInfo(player, prog);
        sendRecruitInfo(player);
    }

    /**
     * Refunds all Soul Mage tree skill points invested in skills tied to the given old soul
     * AND all stat node investments, then clears those skill entries and zeros stat deltas.
     */
    private static void refundSoulMageSkillsForOldSoul(
            BattleData.PlayerProgress prog, SoulType oldSoul, class_3222 player) {
        // Applies only to Soul Mages with a previous soul. Skills tied to the old soul and every
        // stat node are refunded at their Soul Mage cost and removed; then the tree stat bonuses
        // are taken off the player's stats, floored at 0, and the stats are re-applied.
        if (prog.playerClass != PlayerClass.SOUL_MAGE || oldSoul == null) return;
        Set<String> toRefund = new HashSet<>();
        for (String skill : prog.unlockedSkills) {
            SoulMageSkill sms = SkillTreeDefs.soulMageSkillByName(skill);
            if (sms != null && sms.getSoul() == oldSoul) toRefund.add(skill);
            // Also refund stat nodes
            if (SkillTreeDefs.isStatNode(skill)) toRefund.add(skill);
        }
        // Costs come from the Soul Mage tree, since only Soul Mages get this far.
        for (String skill : toRefund)
            prog.skillPoints += SkillTreeDefs.nodeCost(skill, PlayerClass.SOUL_MAGE);
        prog.unlockedSkills.removeAll(toRefund);
        // Remove all tree stat bonuses
        prog.playerStats.offense = Math.max(0, prog.playerStats.offense - prog.treeStatBonuses[0]);
        // Each bonus is subtracted with a floor of 0: offense 7 with a bonus of 4 becomes 3, and
        // with a bonus of 9 it becomes 0.
        prog.playerStats.defense = Math.max(0, prog.playerStats.defense - prog.treeStatBonuses[1]);
        prog.playerStats.magic   = Math.max(0, prog.playerStats.magic   - prog.treeStatBonuses[2]);
        prog.playerStats.iq      = Math.max(0, prog.playerStats.iq      - prog.treeStatBonuses[3]);
        prog.playerStats.vitality= Math.max(0, prog.playerStats.vitality- prog.treeStatBonuses[4]);
        prog.playerStats.luck    = Math.max(0, prog.playerStats.luck    - prog.treeStatBonuses[5]);
        // A fresh array clears all six bonuses after they have been subtracted.
        prog.treeStatBonuses = new int[6];
        MobLevelManager.applyPlayerStats(player, prog.level, prog.playerStats);
    }



    /**
     * Sends the same PARTY_INFO layout as the first packet of sendPartyInfo, without the soul,
     * skill and recruit follow-ups; used after a stat reset on the player or a party member.
     */
    private static void sendUpdatedPartyInfoAfterStatReset(net.minecraft.server.MinecraftServer server, class_3222 player, BattleData.PlayerProgress prog) {
        int memberIndex = prog.partyMember.ordinal();
        float partyMax = BattleManager.computePartyMemberMaxHpPublic(prog.partyLevels[memberIndex], prog.partyStats[memberIndex]);
        float partyHp = prog.partyMemberHp >= 0 ? Math.min(prog.partyMemberHp, partyMax) : partyMax;
        class_2540 resp = PacketByteBufs.create();
        resp.method_53002(prog.level);
        resp.method_52941(player.method_6032());
        resp.method_52941(player.method_6063());
        resp.method_53002(prog.playerClass == null ? 0 : prog.playerClass.ordinal());
        resp.method_53002(prog.partyMember.ordinal());
        resp.method_52941(partyHp);
        resp.method_52941(partyMax);
        resp.method_53002(prog.playerRace == null ? 0 : prog.playerRace.ordinal());
        resp.method_52964(prog.soulRemoved);
        resp.method_53002(prog.absorbedSouls.size());
        for (String s : prog.absorbedSouls) resp.method_10788(s, 32);
        writeCharStats(resp, prog.playerStats);
        for (PartyMember m : PartyMember.values()) {
            resp.method_53002(prog.partyLevels[m.ordinal()]);
            writeCharStats(resp, prog.partyStats[m.ordinal()]);
        }
        Net121.sendToClient(player, PARTY_INFO, resp);
    }

    /**
     * Turns command or chat text into textbox pages. '&' becomes a line break, ';' followed by a
     * character from validCodes becomes a section-sign formatting code, any other ';' stays, and
     * '%' ends a page. "Hi&there%;cBye;x" gives "Hi\nthere" and "§cBye;x". The last page is always
     * added, so empty input gives one empty page and a trailing '%' an empty last page.
     */
    private static List<String> parseTextboxPages(String raw) {
        List<String> pages = new java.util.ArrayList<>();
        StringBuilder cur = new StringBuilder();
        String validCodes = "0123456789abcdefklmnorABCDEFKLMNOR";
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '&') {
                cur.append('\n');
            } else if (c == ';') {
                if (i + 1 < raw.length() && validCodes.indexOf(raw.charAt(i + 1)) >= 0) {
                    cur.append('\u00a7').append(raw.charAt(i + 1));
                    // Skips the code character, so it is not appended a second time.
                    i++;
                } else {
                    cur.append(';');
                }
            } else if (c == '%') {
                pages.add(cur.toString());
                cur = new StringBuilder();
            } else {
                cur.append(c);
            }
        }
        pages.add(cur.toString());
        return pages;
    }

    // ── Command helpers ─────────────────────────────────────────────────

    private static int applyPlayerLevel(CommandContext<class_2168> ctx, class_3222 target,
            int newLevel, int statPts, int skillPts, int off, int def, int spd, int iq, int vit, int lck) {
        // Sets a player's level from /soulboundlevel. Exp resets to 0; stats are rebuilt from the
        // overrides or from 3 points per level; skill points come from the override or are
        // recalculated; every party member is reset to the same level. The player is told, and
        // LEVEL_UPDATE and skill info are sent.
        BattleData data = BattleData.get(ctx.getSource().method_9211());
        BattleData.PlayerProgress prog = data.getOrCreate(target.method_5667());
        prog.level = newLevel;
        prog.exp = 0;

        // Reset player stats
        prog.playerStats = new CharStats();
        if (statPts >= 0) {
            prog.playerStats.unspent = statPts;
            prog.playerStats.offense = off >= 0 ? off : 0;
            prog.playerStats.defense = def >= 0 ? def : 0;
            // The argument named speed fills magic.
            prog.playerStats.magic = spd >= 0 ? spd : 0;
            prog.playerStats.iq = iq >= 0 ? iq : 0;
            prog.playerStats.vitality = vit >= 0 ? vit : 0;
            prog.playerStats.luck = lck >= 0 ? lck : 0;
        } else {
            // Without overrides every stat starts at 0, and level 10 gives 27 unspent points.
            prog.playerStats.unspent = (newLevel - 1) * 3;
        }

        // Reset skill points
        if (skillPts >= 0) {
            prog.skillPoints = skillPts;
        } else {
            int spent = 0;
            // Unlocked skills are kept and their unified cost is subtracted: level 10 with 12
            // points spent leaves 15, floored at 0.
            for (String s : prog.unlockedSkills) spent += SkillTreeDefs.nodeCostUnified(s, prog);
            prog.skillPoints = Math.max(0, (newLevel - 1) * 3 - spent);
        }

        // Reset party levels too
        for (PartyMember m : PartyMember.values()) {
            int mi = m.ordinal();
            // The cap of 70 matches the command's upper bound; party skills and stats restart from
            // scratch.
            prog.partyLevels[mi] = Math.min(newLevel, 70);
            prog.partyStats[mi] = new CharStats();
            prog.partyStats[mi].unspent = (newLevel - 1) * 3;
            prog.partyUnlockedSkills[mi].clear();
            prog.partySkillPoints[mi] = (newLevel - 1) * 3;
        }

        // Reapply stat bonuses to player via MobLevelManager
        MobLevelManager.applyPlayerStats(target, newLevel, prog.playerStats);

        data.method_80();
        class_2540 buf = PacketByteBufs.create();
        buf.method_53002(prog.level);
        buf.method_53002(prog.exp);
        buf.method_53002(BattleData.expNeeded(prog.level));
        buf.method_52964(false);
        Net121.sendToClient(target, LEVEL_UPDATE, buf);
        target.method_7353(class_2561.method_43470("Level set to " + newLevel + "!"), false);
        ctx.getSource().method_45068(class_2561.method_43470("Set " + target.method_5477().getString() + "'s level to " + newLevel));
        sendSkillInfo(target, prog);
        return 1;
    }

    private static int applyPlayerClass(CommandContext<class_2168> ctx, class_3222 target, String classArg) {
        class_2168 src = ctx.getSource();
        PlayerClass cls;
        try {
            // Upper-cased with Locale.ROOT, so any case of a constant name works; an unknown name
            // sends an error listing every class.
            cls = PlayerClass.valueOf(classArg.toUpperCase(java.util.Locale.ROOT));
        } catch (IllegalArgumentException e) {
            src.method_9213(class_2561.method_43470("Unknown class: " + classArg + ". Valid: " + java.util.Arrays.toString(PlayerClass.values())));
            return 0;
        }

        BattleData data = BattleData.get(src.method_9211());
        BattleData.PlayerProgress prog = data.getOrCreate(target.method_5667());
        prog.playerClass = cls;
        // Changing class clears unlocked skills and refunds 3 points per level above 1, so level 5
        // gets 12.
        prog.unlockedSkills.clear();
        prog.skillPoints = Math.max(0, (prog.level - 1) * 3);
        data.method_80();

        sendSkillInfo(target, prog);
        target.method_7353(class_2561.method_43470("Your class was set to " + cls.displayName + ". Skill points reset to " + prog.skillPoints + "."), false);
        src.method_45068(class_2561.method_43470("Set " + target.method_5477().getString() + "'s class to " + cls.displayName + " (skill points reset to " + prog.skillPoints + ", unlocked skills cleared)."));
        return 1;
    }

    private static int applyRecruitLevel(CommandContext<class_2168> ctx, String recruitName, int newLevel, int statPts, int skillPts, int off, int def, int spd, int iq, int vit, int lck) {
        // Edits the recruit belonging to the command's own player, so the source must be a player.
        class_3222 src = ctx.getSource().method_44023();
        if (src == null) {
            ctx.getSource().method_45068(class_2561.method_43470("Must be run by a player."));
            return 0;
        }
        Recruit recruit = null;
        for (Recruit r : Recruit.values()) {
            // Matched case-insensitively against the Recruit constant names.
            if (r.name().equalsIgnoreCase(recruitName)) {
                recruit = r;
                break;
            }
        }
        if (recruit == null) {
            ctx.getSource().method_45068(class_2561.method_43470("Unknown recruit: " + recruitName + ". Options: " + Arrays.stream(Recruit.values()).map(Recruit::name).map(name -> name.toLowerCase(java.util.Locale.ROOT)).collect(Collectors.joining(", "))));
            return 0;
        }

        RecruitData rd = RecruitData.get(ctx.getSource().method_9211());
        RecruitData.PlayerRecruits pr = rd.getOrCreate(src.method_5667());
        RecruitData.RecruitState rs = pr.get(recruit);

        // Applies whether or not the recruit is unlocked. Unlocked skills are cleared, and skill
        // points come from the override or 3 per level above 1.
        rs.level = newLevel;
        if (statPts >= 0) {
            rs.stats.unspent = statPts;
            rs.stats.offense = off >= 0 ? off : 0;
            rs.stats.defense = def >= 0 ? def : 0;
            rs.stats.magic = spd >= 0 ? spd : 0;
            rs.stats.iq = iq >= 0 ? iq : 0;
            rs.stats.vitality = vit >= 0 ? vit : 0;
            rs.stats.luck = lck >= 0 ? lck : 0;
        } else {
            rs.stats.offense = 0; rs.stats.defense = 0; rs.stats.magic = 0;
            rs.stats.iq = 0; rs.stats.vitality = 0; rs.stats.luck = 0;
            rs.stats.unspent = (newLevel - 1) * 3;
        }
        rs.unlockedSkills.clear();
        if (skillPts >= 0) {
            rs.skillPoints = skillPts;
        } else {
            rs.skillPoints = (newLevel - 1) * 3;
        }

        rd.method_80();
        sendRecruitInfo(src);
        ctx.getSource().method_45068(class_2561.method_43470("Set " + recruit.name().toLowerCase(java.util.Locale.ROOT) + "'s level to " + newLevel + " for " + src.method_5477().getString()));
        return 1;
    }

    public static void sendSkillInfo(class_3222 player, BattleData.PlayerProgress prog) {
        class_2540 buf = PacketByteBufs.create();
        // SKILL_INFO layout: points, unlocked list, unequipped list, then for every party member
        // its points and unlocked list.
        buf.method_53002(prog.skillPoints);
        buf.method_53002(prog.unlockedSkills.size());
        for (String s : prog.unlockedSkills) buf.method_10788(s, 64);
        buf.method_53002(prog.unequippedSkills.size());
        for (String s : prog.unequippedSkills) buf.method_10788(s, 64);
        for (PartyMember m : PartyMember.values()) {
            int mi = m.ordinal();
            buf.method_53002(prog.partySkillPoints[mi]);
            buf.method_53002(prog.partyUnlockedSkills[mi].size());
            for (String s : prog.partyUnlockedSkills[mi]) buf.method_10788(s, 64);
        }
        Net121.sendToClient(player, SKILL_INFO, buf);
    }

    private static void writeCharStats(class_2540 buf, CharStats s) {
        // Seven ints in fixed order: offense, defense, magic, iq, vitality, luck, unspent; every
        // packet with stats uses this order, so readers must match it.
        buf.method_53002(s.offense);
        buf.method_53002(s.defense);
        buf.method_53002(s.magic);
        buf.method_53002(s.iq);
        buf.method_53002(s.vitality);
        buf.method_53002(s.luck);
        buf.method_53002(s.unspent);
    }

    static void sendEquipInfo(class_3222 player, BattleData.PlayerProgress prog) {
        // EQUIP_INFO layout: player weapon flag and data, party weapon flag and data, then each
        // inventory slot whose item has an attack damage attribute, as slot index plus item data.
        class_2540 buf = PacketByteBufs.create();
        boolean hasEquipped = prog.equippedWeapon != null && !prog.equippedWeapon.method_7960();
        buf.method_52964(hasEquipped);
        if (hasEquipped) buf.method_10794((class_2487) prog.equippedWeapon.method_57358(player.method_5682().method_30611()));
        boolean hasPartyEquipped = prog.partyEquippedWeapon != null && !prog.partyEquippedWeapon.method_7960();
        buf.method_52964(hasPartyEquipped);
        if (hasPartyEquipped) buf.method_10794((class_2487) prog.partyEquippedWeapon.method_57358(player.method_5682().method_30611()));
        java.util.List<int[]> slots = new java.util.ArrayList<>();
        java.util.List<class_1799> stacks = new java.util.ArrayList<>();
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (s.method_7960()) continue;
            // Any item with the attack damage attribute is listed, rolled or not; the equip
            // handler is what refuses unrolled ones.
            if (hasAttackDamage(s)) {
                slots.add(new int[]{i});
                stacks.add(s);
            }
        }
        buf.method_53002(stacks.size());
        for (int i = 0; i < stacks.size(); i++) {
            buf.method_53002(slots.get(i)[0]);
            new class_2487();
            buf.method_10794((class_2487) stacks.get(i).method_57358(player.method_5682().method_30611()));
        }
        Net121.sendToClient(player, EQUIP_INFO, buf);
    }

    static void sendAccessoryInfo(class_3222 player, BattleData.PlayerProgress prog) {
        // ACCESSORY_INFO layout: equipped flag and data, then each inventory slot whose item
        // passes isAccessoryItem, as index plus item data.
        class_2540 buf = PacketByteBufs.create();
        boolean hasEquipped = prog.equippedAccessory != null && !prog.equippedAccessory.method_7960();
        buf.method_52964(hasEquipped);
        if (hasEquipped) buf.method_10794((class_2487) prog.equippedAccessory.method_57358(player.method_5682().method_30611()));
        java.util.List<Integer> slots = new java.util.ArrayList<>();
        java.util.List<class_1799> stacks = new java.util.ArrayList<>();
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (s.method_7960()) continue;
            if (OffhandGimmick.isAccessoryItem(s)) {
                slots.add(i);
                stacks.add(s);
            }
        }
        buf.method_53002(stacks.size());
        for (int i = 0; i < stacks.size(); i++) {
            buf.method_53002(slots.get(i));
            new class_2487();
            buf.method_10794((class_2487) stacks.get(i).method_57358(player.method_5682().method_30611()));
        }
        Net121.sendToClient(player, ACCESSORY_INFO, buf);
    }

    private static boolean hasAttackDamage(class_1799 stack) {
        // The attribute component is looked up through method_7909; a missing component means no
        // attack damage.
        net.minecraft.class_9285 attrComp = stack.method_7909().method_57347().method_57829(net.minecraft.class_9334.field_49636);
        if (attrComp == null) return false;
        // True when any entry's attribute is class_5134.field_23721.
        return attrComp.comp_2393().stream().anyMatch(e -> e.comp_2395().equals(net.minecraft.class_5134.field_23721));
    }

    /**
     * Spawns one of seven hostile types at the player, levelled to the player's level (at least 1)
     * and made elite with the given or a random tier. Any exception is logged and the command
     * returns 0.
     */
    private static int spawnBossOnPlayer(class_2168 src, int tier) {
        try {
            class_3222 player = src.method_44023();
            if (player == null) return 0;
            class_3218 world = (class_3218) player.method_37908();
            net.minecraft.class_1299<?>[] hostileTypes = {
                net.minecraft.class_1299.field_6051, net.minecraft.class_1299.field_6137,
                net.minecraft.class_1299.field_6046, net.minecraft.class_1299.field_6079,
                net.minecraft.class_1299.field_6145, net.minecraft.class_1299.field_6071,
                net.minecraft.class_1299.field_6098
            };
            Random rng = new Random();
            net.minecraft.class_1299<?> type = hostileTypes[rng.nextInt(hostileTypes.length)];
            net.minecraft.class_1297 raw = type.method_5883(world);
            // A type whose entity is not a class_1308 returns 0 without spawning anything.
            if (!(raw instanceof class_1308 mob)) return 0;
            mob.method_5808(player.method_23317(), player.method_23318(), player.method_23321(), player.method_36454(), 0);
            mob.method_5943(world, world.method_8404(mob.method_24515()),
                net.minecraft.class_3730.field_16462, null);
            world.method_8649(mob);
            int level = BattleData.get(world.method_8503()).getOrCreate(player.method_5667()).level;
            MobLevelManager.restoreLevel(mob, Math.max(1, level));
            // The -1 from plain /spawnboss, or any out-of-range tier, rolls a random tier.
            int finalTier = (tier >= 0 && tier < EliteMobManager.TIER_NAMES.length) ? tier : EliteMobManager.rollRandomTier();
            EliteMobManager.makeElite(mob, finalTier);
            src.method_9226(() -> net.minecraft.class_2561.method_43470("Spawned [" + EliteMobManager.TIER_NAMES[finalTier] + "] elite " + mob.method_5864().method_5897().getString() + "!").method_27692(EliteMobManager.TIER_COLORS[finalTier]), true);
            return 1;
        } catch (Exception e) {
            LOGGER.warn("[TurnBattle] /spawnboss failed: " + e.getMessage());
            return 0;
        }
    }

    static void sendArmorInfo(class_3222 player, BattleData.PlayerProgress prog) {
        // ARMOR_INFO layout: the two equipped slots as flag plus data, then each inventory slot
        // whose item passes ArmorStats.isArmorItem, as index plus item data.
        class_2540 buf = PacketByteBufs.create();
        for (int i = 0; i < 2; i++) {
            class_1799 piece = prog.equippedArmor[i];
            boolean has = piece != null && !piece.method_7960();
            buf.method_52964(has);
            if (has) {
                new class_2487();
                buf.method_10794((class_2487) piece.method_57358(player.method_5682().method_30611()));
            }
        }
        java.util.List<Integer> slots = new java.util.ArrayList<>();
        java.util.List<class_1799> stacks = new java.util.ArrayList<>();
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (ArmorStats.isArmorItem(s)) {
                slots.add(i);
                stacks.add(s);
            }
        }
        buf.method_53002(stacks.size());
        for (int i = 0; i < stacks.size(); i++) {
            buf.method_53002(slots.get(i));
            new class_2487();
            buf.method_10794((class_2487) stacks.get(i).method_57358(player.method_5682().method_30611()));
        }
        Net121.sendToClient(player, ARMOR_INFO, buf);
    }
}
