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

/**
 * Holds the packet IDs used on both sides and the per-player reveal state. Every per-player
 * collection is keyed by player UUID and backed by ConcurrentHashMap, so none of them accept a
 * null key or value.
 */
public class TurnBattleMod implements ModInitializer {
	/**
	 * This is the namespace of every packet ID in this class, so changing it changes all of them
	 * at once and both sides must agree on it.
	 */
	public static final String MOD_ID = "turnbattle";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	private static boolean eliteTeamsInitialized = false;

	/**
	 * A single unseeded instance shared by the whole class, so rolls differ from run to run and
	 * cannot be replayed.
	 */
	private static final Random RNG = new Random();

	// ── Network packet IDs ──────────────────────────────────────────────────

	public static final class_2960 BATTLE_START =
		class_2960.method_60655(MOD_ID, "battle_start");
	/**
	 * Each ID is matched by its path string, not by the constant name. Paths must stay unique
	 * within MOD_ID and identical on both sides. Renaming a constant is harmless; changing its
	 * string is not.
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
	public static final class_2960 BASH_QTE_ROLL =
		class_2960.method_60655(MOD_ID, "bash_qte_roll");
	public static final class_2960 BASH_QTE_START =
		class_2960.method_60655(MOD_ID, "bash_qte_start");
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
		// The position is read at call time and is not recorded in soulRevealingPlayers here.
		// Without such an entry, forceRevealOff falls back to the player's current block and
		// misses this light once the player has moved.
		class_2338 base = p.method_24515();
		class_3218 world = p.method_51469();
		class_2680 existing = world.method_8320(base);
		// Placing only into air means no existing block is ever replaced. This pairs with removal,
		// which deletes only this light block type.
		if (existing.method_26215()) {
			world.method_8652(base,
				class_2246.field_31037.method_9564()
					.method_11657(class_6089.field_31187, 12), 3);
		}
	}

	/** Removes the soul light block from the player's current block. */
	private static void removeSoulLight(class_3222 p) {
		// This uses wherever the player stands now, so a light placed at an earlier position stays
		// in the world.
		removeSoulLightAt(p.method_51469(), p.method_24515());
	}

	/** Removes a reveal light block at an exact tracked position. */
	private static void removeSoulLightAt(class_3218 world,
			class_2338 pos) {
		// Checking the block type first keeps removal from destroying whatever has replaced the
		// light since. It also makes repeated calls for the same position do nothing.
		if (world.method_8320(pos).method_27852(class_2246.field_31037)) {
			world.method_8650(pos, false);
		}
	}

	/** Players currently sealing. */
	static final Set<UUID> sealingPlayers = Collections.newSetFromMap(new ConcurrentHashMap<>());

	/**
	 * Clears the hazard glow if it was on and removes the reveal light, at the
	 * tracked position if there is one, otherwise at the player's current block.
	 */
	static void forceRevealOff(MinecraftServer server,
			class_3222 p) {
		UUID uid = p.method_5667();
		// The glow is cleared only if this call actually removed the player from the set, so a
		// second call does not turn it off again.
		if (nearHazardPlayers.remove(uid)) {
			setSoulGlow(server, p, null, false);
		}
		// The tracked entry is removed before use, so the next call for this player falls back to
		// the current block.
		class_2338 at = soulRevealingPlayers.remove(uid);
		if (at != null) {
			removeSoulLightAt(p.method_51469(), at);
		} else {
			removeSoulLight(p);
		}
	}

	// ── Network packet IDs ──────────────────────────────────────────────────
	public static final class_2960 INTRO_START =
		class_2960.method_60655(MOD_ID, "intro_start");
	/**
	 * The same rule applies as in the block above: the path string is the contract, so these paths
	 * must not collide with any earlier one.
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
	 * The wire path is shorter than the constant name, and the other side matches this string, not
	 * the name.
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
}
