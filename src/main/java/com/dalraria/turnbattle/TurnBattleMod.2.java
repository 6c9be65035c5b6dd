package com.dalraria.turnbattle;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_2591;
import net.minecraft.class_2960;

/**
 * Holds the mod's shared keys and the static slots for its items, blocks and entity types. Every
 * key uses the namespace "turnbattle", so each path string must stay unique or two constants would
 * collide.
 */
public class TurnBattleMod implements ModInitializer {
	/**
	 * The path string is the key's value, not the field name. Renaming a field is harmless, but
	 * changing a path changes the key for every side that must agree on it.
	 */
	public static final class_2960 MORALITY_EVENT   = class_2960.method_60655("turnbattle", "morality_event");
	public static final class_2960 STORY_STATE      = class_2960.method_60655("turnbattle", "story_state");
	public static final class_2960 STORY_BEGIN      = class_2960.method_60655("turnbattle", "story_begin");
	public static final class_2960 STORY_CONTINUE   = class_2960.method_60655("turnbattle", "story_continue");
	public static final class_2960 STORY_DIALOGUE      = class_2960.method_60655("turnbattle", "story_dialogue");
	public static final class_2960 STORY_DIALOGUE_DONE = class_2960.method_60655("turnbattle", "story_dialogue_done");
	public static final class_2960 STORY_CHOICE     = class_2960.method_60655("turnbattle", "story_choice");
	public static final class_2960 TEXTBOX_SHOW     = class_2960.method_60655("turnbattle", "textbox_show");

	// ── Proximity chat ──────────────────────────────────────────────────────────

	public static final class_2960 PROXIMITY_CHAT_TOGGLE = class_2960.method_60655("turnbattle", "proximity_chat_toggle");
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
	 * This is not final and starts as null. Any read before it is assigned sees null.
	 */
	public static class_1299<SavePointEntity> SAVE_POINT_ENTITY_TYPE;
	public static final class_2960 WORLD_DAMAGE_HUD = class_2960.method_60655("turnbattle", "world_damage_hud");
	public static final class_2960 PLAYER_PARTY_STATE  = class_2960.method_60655("turnbattle", "player_party_state");
	public static final class_2960 PARTY_MEMBER_DAMAGE = class_2960.method_60655("turnbattle", "party_member_damage");
	// ── Party invites ──────────────────────────────────────────────────────────
	public static final class_2960 PARTY_INVITE_TOGGLE = class_2960.method_60655("turnbattle", "party_invite_toggle");
	/**
	 * The field name drops the suffix, but the path is "party_invite_send". Match on the path
	 * string, not on the field name.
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
	 * The path is shortened to "dd_enc_done" rather than following the field name. Keep it as it
	 * stands, or the key changes.
	 */
	public static final class_2960 DD_ENCOUNTER_DONE = class_2960.method_60655("turnbattle", "dd_enc_done");
	public static final class_2960 DD_CHEST_OPEN    = class_2960.method_60655("turnbattle", "dd_chest_open");
	public static final class_2960 DD_CHEST_RESULT  = class_2960.method_60655("turnbattle", "dd_chest_result");
	/**
	 * The path is "dd_stairs", without "_interact". DD_STAIRS_VOTE and DD_STAIRS_PROMPT share this
	 * prefix but remain distinct keys.
	 */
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
	 * Like the fields below it, this is a non-final static that stays null until assigned. Code
	 * that can run early must handle null.
	 */
	public static class_1792 THORN_RING;
	/** Soul items keyed by soul type. */
	public static final Map<SoulType, SoulItem> SOUL_ITEMS =
			new EnumMap<>(SoulType.class);
	public static class_1792 PSI_PROCESSOR;
	public static class_1792 HEART_LOCKET;
	public static class_1792 SOUL_RESONATOR;
	/**
	 * These fields are declared with their concrete mod types instead of class_1792. Callers can
	 * use the subtype members without a cast, but any replacement must be that subtype.
	 */
	public static DarkFountainKnife DARK_FOUNTAIN_KNIFE;
	public static DarkFountainBlock DARK_FOUNTAIN_BLOCK;
	/**
	 * The type parameter binds this slot to DarkFountainBlockEntity. Only a type producing that
	 * block entity can be stored here.
	 */
	public static class_2591<DarkFountainBlockEntity> DARK_FOUNTAIN_BLOCK_ENTITY_TYPE;
	public static DarkBlock DARK_BLOCK;
	public static MannequinItem MANNEQUIN_ITEM;
	public static SavePointItem SAVE_POINT_ITEM;
}
