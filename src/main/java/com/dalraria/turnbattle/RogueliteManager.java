/*
 * Runs the server side of roguelite runs. It keeps per-player run state in RogueliteData and level
 * and stats in BattleData, and calls method_80 on a data object after changing it. beginRun resets
 * and teleports a whole party. onPlayerDeath marks deaths and hands off to endRunForParty once
 * every recorded member is dead, and onPlayerJoin restores what changed while a player was away.
 * onLevelUpInRun stores each drawn hand in offeredHands, and applyCardChoice only accepts a card
 * found in one of those stored hands. The party methods keep activeParties and each player's
 * partyId in step, and the send* helpers write fixed packet layouts that the client must read in
 * the same order.
 */
package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_124;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side roguelite manager.
 *
 * Handles:
 *   - Run start: randomly place party 90,000+ blocks from their spawn
 *   - Death: award Soul Shards, spectator mode until the whole party has fallen
 *   - All-dead: end the run and reopen the roguelite menu
 *   - Card draw on level-up (sent to client via GUI packet)
 *   - Party invite/accept/leave (/sbpartyrogue)
 */
public class RogueliteManager {

    /**
     * One shared generator used for the run destination, the deck shuffle and the random bonus
     * stat on penalty cards.
     */
    private static final Random RNG = new Random();

    // ── Invite cooldowns (in-memory: "inviterUUID-inviteeUUID" → last invite time in ms) ──
    private static final Map<String, Long> inviteCooldowns = new ConcurrentHashMap<>();

    // ── Card hands sent to each player and not yet chosen from (in-memory) ──
    private static final Map<UUID, List<List<String>>> offeredHands = new ConcurrentHashMap<>();

    // ═══════════════════════════════════════════════════════════════════════
    // DIFFICULTY
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * Difficulty multiplier for a player's current run: +4% per minute elapsed, capped at 3x.
     * Returns 1.0 when the player is not in a run.
     */
    public static float getRunDifficultyScale(MinecraftServer server, UUID playerUuid) {
        RogueliteData data = RogueliteData.get(server);
        RogueliteData.PlayerRogueData rd = data.players.get(playerUuid);
        // A player with no data entry, no active run or a non-positive start tick gets the neutral
        // scale.
        if (rd == null || !rd.inRun || rd.runStartTime <= 0) return 1.0f;
        // runStartTime was stored by beginRun from the overworld tick counter, so this counter
        // must be the same clock or the elapsed time is meaningless.
        long currentTick = server.method_30002().method_8510();
        long elapsed = currentTick - rd.runStartTime;
        // Example: 12,000 ticks elapsed gives 600 seconds, which is 10 minutes, so the scale is 1
        // + 10 × 0.04 = 1.4. Integer division drops partial seconds, and the 3.0 cap is reached at
        // 50 minutes.
        long elapsedSeconds = elapsed / 20;
        float minutes = elapsedSeconds / 60.0f;
        float scale = 1.0f + minutes * 0.04f;
        return Math.min(scale, 3.0f);
    }

    // ═══════════════════════════════════════════════════════════════════════
    // RUN START
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * Begin a new roguelite run for the leader's party.
     * If leader is part of a party, teleport all party members together.
     */
    public static void beginRun(MinecraftServer server, UUID leaderUuid) {
        RogueliteData data = RogueliteData.get(server);
        RogueliteData.PlayerRogueData leaderData = data.getOrCreate(leaderUuid);

        // If leader is dead this run AND has a party, wait for teammates
        if (leaderData.deadThisRun && leaderData.partyId != null) {
            Set<UUID> party = data.activeParties.get(leaderData.partyId);
            if (party != null) {
                for (UUID uid : party) {
                    if (uid.equals(leaderUuid)) continue;
                    RogueliteData.PlayerRogueData pd = data.players.get(uid);
                    if (pd != null && !pd.deadThisRun) {
                        // Teammate still alive — block run start
                        class_3222 leaderPlayer = server.method_3760().method_14602(leaderUuid);
                        if (leaderPlayer != null)
                            leaderPlayer.method_7353(class_2561.method_43470("[Roguelite] Waiting for your party to fall before starting a new run.")
                                    .method_27692(class_124.field_1061), false);
                        return;
                    }
                }
            }
        }

        // Collect all party members to teleport
        Set<UUID> members = new HashSet<>();
        // The leader is added before the party set, so the leader is included even if missing from
        // activeParties. The HashSet removes the duplicate when the leader is also in the party.
        members.add(leaderUuid);
        if (leaderData.partyId != null) {
            Set<UUID> party = data.activeParties.get(leaderData.partyId);
            if (party != null) members.addAll(party);
        }

        // Use overworld as the roguelite world (always loaded)
        class_3218 overworld = server.method_3847(class_1937.field_25179);
        // Returning here happens before any state is touched, so no member's run is reset without
        // a destination.
        if (overworld == null) return;

        // Pick a random point 90,000–110,000 blocks away
        double angle = RNG.nextDouble() * Math.PI * 2;
        double dist  = 90_000 + RNG.nextDouble() * 20_000;
        int destX = (int)(leaderData.spawnX + Math.cos(angle) * dist);
        int destZ = (int)(leaderData.spawnZ + Math.sin(angle) * dist);
        // Find safe height — scan down from y=200 for solid ground
        int destY = findSafeY(overworld, destX, destZ);

        // The tick is read once so every member gets the same runStartTime and the timers stay in
        // sync.
        long now = overworld.method_8510();

        for (UUID uid : members) {
            class_3222 player = server.method_3760().method_14602(uid);
            RogueliteData.PlayerRogueData rd = data.getOrCreate(uid);

            // Offline members are also reset here and marked in a run, even though they are not
            // teleported below.
            rd.inRun        = true;
            rd.deadThisRun  = false;
            rd.runStartTime = now;
            rd.drawnSkills.clear();
            // Dropping old hands stops cards drawn in an earlier run from being redeemed through
            // takeOfferedCard.
            offeredHands.remove(uid);
            // Six slots, indexed like the stat switch in applyCardChoice: offense, defense, speed,
            // iq, vitality, luck.
            rd.cardStatBonuses = new int[6];
            rd.uniqueCards.clear();
            // Copying the leader's partyId keeps every teleported member in the same party, which
            // checkAllDead and endRunForParty rely on.
            rd.partyId = leaderData.partyId;

            // Reset battle data to level 1 (fresh run)
            BattleData battleData = BattleData.get(server);
            BattleData.PlayerProgress prog = battleData.getOrCreate(uid);
            // Level, exp, player stats and each PartyMember's level and stats all return to their
            // starting values. playerClass is cleared so it must be set again during the run.
            prog.level      = 1;
            prog.exp        = 0;
            prog.playerStats = new CharStats();
            for (PartyMember m : PartyMember.values()) {
                int mi = m.ordinal();
                prog.partyLevels[mi] = 1;
                prog.partyStats[mi]  = new CharStats();
            }
            prog.partyMemberHp = -1f;
            prog.playerClass   = null;

            // Apply chosen soul if any
            if (rd.chosenSoul != null) prog.soulType = rd.chosenSoul;

            battleData.method_80();

            // Sync Lv1 stats to player entity immediately
            if (server.method_3760().method_14602(uid) != null)
                MobLevelManager.applyPlayerStats(server.method_3760().method_14602(uid), 1, prog.playerStats);

            // Offline members keep their reset state but are not moved, messaged or sent the
            // timer.
            if (player != null) {
                // Teleport to roguelite location
                player.method_14251(overworld, destX + 0.5, destY, destZ + 0.5,
                        player.method_36454(), player.method_36455());
                // Reset game mode for the run
                player.method_7336(class_1934.field_9215);
                // Notify
                player.method_7353(class_2561.method_43470("[Roguelite] Run started! Survive as long as you can.")
                        .method_27692(class_124.field_1065), false);
                // Send timer init (shows elapsed runtime)
                sendRunTimer(player, 0L);
                // Close the Roguelite window
                sendRogueliteOpen(player, false);
            }
        }

        data.method_80();
    }

    private static int findSafeY(class_3218 world, int x, int z) {
        // Scan from y=200 down to y=60 for first solid block with two air blocks above
        for (int y = 200; y > 60; y--) {
            // Only the air test is used, so any non-air block counts as ground.
            class_2338 pos = new class_2338(x, y, z);
            if (!world.method_8320(pos).method_26215() &&
                world.method_8320(pos.method_10084()).method_26215() &&
                world.method_8320(pos.method_10086(2)).method_26215()) {
                // Returns the first air block above the ground. Example: ground at y = 70 with air
                // at 71 and 72 returns 71. The scan covers y = 200 down to y = 61.
                return y + 1;
            }
        }
        // Used when no column position in that range qualifies, for example when the ground is
        // below 61, and this height is not checked at all.
        return 64; // fallback
    }

    // ═══════════════════════════════════════════════════════════════════════
    // DEATH
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * Called when a player in a roguelite run dies.
     */
    public static void onPlayerDeath(class_3222 player) {
        MinecraftServer server = player.method_5682();
        if (server == null) return;
        RogueliteData data = RogueliteData.get(server);
        RogueliteData.PlayerRogueData rd = data.players.get(player.method_5667());
        // Deaths outside a run, or by players with no roguelite entry, change nothing.
        if (rd == null || !rd.inRun) return;

        // This is set before checkAllDead runs, so the dying player already counts as fallen and a
        // solo run ends at once.
        rd.deadThisRun = true;

        // Award Soul Shards based on the level reached in this run
        BattleData battleData = BattleData.get(server);
        BattleData.PlayerProgress prog = battleData.getOrCreate(player.method_5667());
        // The reward depends only on the level reached in the current BattleData progress.
        // lastRunEndLevel records that same level.
        int shardsEarned = RogueliteData.shardsForLevel(prog.level);
        rd.soulShards += shardsEarned;
        rd.lastRunEndLevel = prog.level;

        player.method_7353(class_2561.method_43470("[Roguelite] You died! Earned " + shardsEarned + " Soul Shards.")
                .method_27692(class_124.field_1076), false);

        // Check if all party members are dead
        boolean allDead = checkAllDead(server, data, rd);
        if (allDead) {
            // The dying player is one of the members handled there, and is flagged for the menu if
            // no longer alive.
            endRunForParty(server, data, rd, player.method_5667());
        } else {
            // Put spectator, remaining players unaffected
            player.method_7336(class_1934.field_9219);
            player.method_7353(class_2561.method_43470("[Roguelite] Spectating until the rest of the party falls...")
                    .method_27692(class_124.field_1080), false);
        }
        data.method_80();
    }

    private static boolean checkAllDead(MinecraftServer server, RogueliteData data,
                                         RogueliteData.PlayerRogueData anyMember) {
        // A solo player, or a party ID that is no longer in activeParties, always counts as all
        // dead.
        if (anyMember.partyId == null) return true; // solo run
        Set<UUID> party = data.activeParties.get(anyMember.partyId);
        if (party == null) return true;
        for (UUID uid : party) {
            RogueliteData.PlayerRogueData pd = data.players.get(uid);
            // Members with no data entry are ignored. Any recorded member not yet marked dead
            // keeps the run going.
            if (pd != null && !pd.deadThisRun) return false;
        }
        return true;
    }

    private static void endRunForParty(MinecraftServer server, RogueliteData data,
                                        RogueliteData.PlayerRogueData anyMember, UUID triggerUuid) {
        Set<UUID> members = new HashSet<>();
        // The triggering player is always included, even if missing from the party set.
        members.add(triggerUuid);
        if (anyMember.partyId != null) {
            Set<UUID> party = data.activeParties.get(anyMember.partyId);
            if (party != null) members.addAll(party);
        }

        // If this lookup fails, alive members still get survival mode and the menu but are not
        // moved.
        class_3218 overworld = server.method_3847(class_1937.field_25179);

        for (UUID uid : members) {
            RogueliteData.PlayerRogueData pd = data.getOrCreate(uid);

            // Every member leaves the run, so onPlayerJoin treats offline members as having
            // finished a run while away.
            pd.inRun          = false;
            // Offline members keep the death mark so onPlayerJoin can restore them on return.
            if (server.method_3760().method_14602(uid) != null) pd.deadThisRun = false;

            data.method_80();
            class_3222 pp = server.method_3760().method_14602(uid);
            // Only online players who are not dead are moved now. Others wait on
            // pendingMenuAfterRespawn, set in the else branch.
            if (pp != null && !pp.method_29504()) {
                // Player is alive — move them to overworld spawn now
                pd.pendingMenuAfterRespawn = false; // no respawn needed; clear flag
                data.method_80();
                pp.method_7336(class_1934.field_9215);
                if (overworld != null) {
                    class_2338 spawn = overworld.method_43126();
                    pp.method_14251(overworld, spawn.method_10263() + 0.5, spawn.method_10264(),
                            spawn.method_10260() + 0.5, pp.method_36454(), pp.method_36455());
                }
                sendRogueInfo(pp);
                sendRogueliteOpen(pp, true);
            } else {
                // Offline or dead: flag so the menu opens after respawn
                pd.pendingMenuAfterRespawn = true;
                data.method_80();
                // Still send info packet if they're online but dead
                if (pp != null) sendRogueInfo(pp);
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // JOIN
    // ═══════════════════════════════════════════════════════════════════════

    /** Restore roguelite state when a player joins. */
    public static void onPlayerJoin(class_3222 player) {
        MinecraftServer server = player.method_5682();
        if (server == null) return;
        RogueliteData data = RogueliteData.get(server);
        RogueliteData.PlayerRogueData rd = data.players.get(player.method_5667());

        // Strip ghost party IDs that no longer map to an active party
        if (rd != null && rd.partyId != null) {
            if (!data.activeParties.containsKey(rd.partyId)) {
                rd.partyId = null;
                data.method_80();
            }
        }

        if (rd == null) return;

        // This combination is left only by endRunForParty for members who were offline when it
        // ran.
        if (rd.deadThisRun && !rd.inRun) {
            // Run finished while offline — reset game mode and show menu
            player.method_7336(class_1934.field_9215);
            sendRogueliteOpen(player, true);
            rd.deadThisRun = false;
            data.method_80();
        } else if (rd.deadThisRun && rd.inRun) {
            // Dead but party still in the run — keep spectator
            player.method_7336(class_1934.field_9219);
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // CARD DRAW (on level-up)
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * Called when a player levels up.
     * Sends a random card choice packet to the client.
     */
    public static void onLevelUpInRun(class_3222 player) {
        MinecraftServer server = player.method_5682();
        if (server == null) return;
        RogueliteData data = RogueliteData.get(server);
        RogueliteData.PlayerRogueData rd = data.players.get(player.method_5667());
        // Level-ups outside a run draw no cards.
        if (rd == null || !rd.inRun) return;

        // Generate a deck and draw 3 random cards
        List<String> deck = buildDeck();
        // The shuffle makes every deck entry equally likely, so each skill enum's share of draws
        // grows with its size.
        Collections.shuffle(deck, RNG);
        // Filter out already-held unique cards (never re-offer them)
        RogueliteData.PlayerRogueData rdForDraw = RogueliteData.get(player.method_5682()).players.get(player.method_5667());
        Set<String> heldUniques = rdForDraw != null ? new HashSet<>(rdForDraw.uniqueCards) : new HashSet<>();
        List<String> hand = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (String c : deck) {
            // Strips the 7-character "UNIQUE:" prefix, so "UNIQUE:TP_SURGE" is skipped when
            // uniqueCards holds "TP_SURGE".
            if (c.startsWith("UNIQUE:") && heldUniques.contains(c.substring(7))) continue;
            if (seen.add(c)) hand.add(c);
            // The hand always reaches three cards, because the 30 STAT entries are never filtered.
            if (hand.size() >= 3) break;
        }

        // A copy is stored so later changes to hand cannot alter the hand that applyCardChoice
        // checks against.
        offeredHands.computeIfAbsent(player.method_5667(), k -> Collections.synchronizedList(new ArrayList<>()))
                .add(new ArrayList<>(hand));

        // Send packet
        class_2540 buf = PacketByteBufs.create();
        buf.method_53002(hand.size());
        for (String card : hand) buf.method_10814(card);
        Net121.sendToClient(player, TurnBattleMod.ROGUE_CARD_DRAW, buf);
    }

    /**
     * Cards are colon-separated strings that applyCardChoice splits again. The deck holds 30 stat
     * cards, 4 unique cards, one card per PsiSkill, LightnerSkill and HumanMageSkill constant, and
     * SoulMageSkill constants whose soul is not null.
     */
    private static List<String> buildDeck() {
        List<String> deck = new ArrayList<>();
        // Regular stat cards
        String[] statNames = { "offense", "defense", "speed", "iq", "vitality", "luck" };
        for (String stat : statNames) {
            // Five variants per stat (1, 2, 3, 5 and -5) across the six stats give 30 cards.
            deck.add("STAT:" + stat + ":1");
            deck.add("STAT:" + stat + ":2");
            deck.add("STAT:" + stat + ":3");
            // Large and negative variants
            deck.add("STAT:" + stat + ":5");
            deck.add("STAT:" + stat + ":-5");
        }
        // Unique passive cards
        deck.add("UNIQUE:SECOND_WIND");
        deck.add("UNIQUE:TP_SURGE");
        deck.add("UNIQUE:TOUGH_SKIN");
        deck.add("UNIQUE:DOUBLE_EDGE");
        // Skill cards — encoded as "SKILL:className:ordinal"
        for (PsiSkill s     : PsiSkill.values())     deck.add("SKILL:PSI_USER:"  + s.ordinal());
        for (LightnerSkill s: LightnerSkill.values()) deck.add("SKILL:LIGHTNER:"  + s.ordinal());
        for (HumanMageSkill s : HumanMageSkill.values()) deck.add("SKILL:HUMAN_MAGE:" + s.ordinal());
        for (SoulMageSkill s : SoulMageSkill.values())
            if (s.getSoul() != null) deck.add("SKILL:SOUL_MAGE:" + s.ordinal());
        return deck;
    }

    // ═══════════════════════════════════════════════════════════════════════
    // CARD APPLICATION (player chose a card)
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * Apply the card the player selected.
     */
    public static void applyCardChoice(class_3222 player, String card) {
        MinecraftServer server = player.method_5682();
        if (server == null) return;
        RogueliteData data = RogueliteData.get(server);
        RogueliteData.PlayerRogueData rd = data.players.get(player.method_5667());
        if (rd == null) return;
        // A card is only applied if it appears in a stored hand. The whole hand is then consumed,
        // so its other cards and a replayed choice are both rejected.
        if (card == null || !takeOfferedCard(player.method_5667(), card)) return;

        // Example: "STAT:offense:-5" splits into STAT, offense and -5, and parseInt reads -5.
        // Because the card matched an offered hand, it is always a deck string.
        String[] parts = card.split(":");
        if (parts.length < 2) return;

        BattleData battleData = BattleData.get(server);
        BattleData.PlayerProgress prog = battleData.getOrCreate(player.method_5667());

        if ("STAT".equals(parts[0]) && parts.length >= 3) {
            int statIdx = -1;
            int amount  = Integer.parseInt(parts[2]);
            switch (parts[1]) {
                case "offense"  -> statIdx = 0;
                case "defense"  -> statIdx = 1;
                case "speed"    -> statIdx = 2;
                case "iq"       -> statIdx = 3;
                case "vitality" -> statIdx = 4;
                case "luck"     -> statIdx = 5;
            }
            // An unrecognised stat name leaves statIdx at -1 and nothing is applied.
            if (statIdx >= 0 && statIdx < 6) {
                // Apply permanent stat boost to run state
                rd.cardStatBonuses[statIdx] += amount;
                applyStatBonus(prog.playerStats, statIdx, amount);
                // If it was a penalty card, grant +5 to a random other stat
                if (amount < 0) {
                    List<Integer> otherStats = new ArrayList<>();
                    for (int i = 0; i < 6; i++) if (i != statIdx) otherStats.add(i);
                    int bonusIdx = otherStats.get(RNG.nextInt(otherStats.size()));
                    String[] statNames = { "offense","defense","speed","iq","vitality","luck" };
                    rd.cardStatBonuses[bonusIdx] += 5;
                    applyStatBonus(prog.playerStats, bonusIdx, 5);
                    battleData.method_80();
                    MobLevelManager.applyPlayerStats(player, prog.level, prog.playerStats);
                    player.method_7353(class_2561.method_43470("[Roguelite] " + amount + " " + parts[1]
                            + " / +5 " + statNames[bonusIdx] + "!")
                            .method_27692(class_124.field_1065), false);
                } else {
                    battleData.method_80();
                    // Sync immediately
                    MobLevelManager.applyPlayerStats(player, prog.level, prog.playerStats);
                    String sign = "+";
                    player.method_7353(class_2561.method_43470("[Roguelite] " + sign + amount + " " + parts[1] + "!")
                            .method_27692(class_124.field_1075), false);
                }
            }
        } else if ("SKILL".equals(parts[0]) && parts.length >= 3) {
            // Stored without the SKILL prefix, for example "LIGHTNER:2".
            rd.drawnSkills.add(parts[1] + ":" + parts[2]);
            player.method_7353(class_2561.method_43470("[Roguelite] Skill unlocked: "
                    + resolveSkillName(parts[1], Integer.parseInt(parts[2])))
                    .method_27692(class_124.field_1060), false);
        } else if ("UNIQUE".equals(parts[0]) && parts.length >= 2) {
            String key = parts[1];
            // A unique card already held is ignored, although its offered hand has already been
            // used up.
            if (!rd.uniqueCards.contains(key)) {
                rd.uniqueCards.add(key);
                applyUniqueCard(player, key, prog, battleData, data);
            }
        }

        // The skills packet is sent for every accepted card, including stat cards.
        data.method_80();
        // Sync updated skill list back to client
        sendRogueSkills(player, rd);
    }

    /**
     * Returns true only after removing the first hand containing the card. Returns false when the
     * player has no hands or no hand has that card. An emptied list stays in the map.
     */
    private static boolean takeOfferedCard(UUID uuid, String card) {
        List<List<String>> hands = offeredHands.get(uuid);
        if (hands == null) return false;
        // A synchronized list still requires holding its lock while iterating, so the search and
        // removal happen as one step.
        synchronized (hands) {
            for (int i = 0; i < hands.size(); i++) {
                if (hands.get(i).contains(card)) {
                    hands.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every key gets a chat message and a save, but only TOUGH_SKIN changes stats in this method.
     */
    private static void applyUniqueCard(class_3222 player, String key,
                                         BattleData.PlayerProgress prog,
                                         BattleData battleData, RogueliteData rogueData) {
        String msg = switch (key) {
            case "SECOND_WIND" -> "Second Wind — Once per battle, survive a lethal hit at 25% HP!";
            case "TP_SURGE"    -> "TP Surge — You now start every battle with 40 TP!";
            case "TOUGH_SKIN"  -> "Tough Skin — +5 Defense permanently! Passive armor bonus applied.";
            case "DOUBLE_EDGE" -> "Double Edge — Your BASHes deal 2× damage but you take 10% back!";
            default -> "Unknown passive card: " + key;
        };
        if ("TOUGH_SKIN".equals(key)) {
            // This +5 goes to playerStats only and is not added to cardStatBonuses, so the bonus
            // array sent to the client leaves it out.
            prog.playerStats.defense += 5;
            battleData.method_80();
            MobLevelManager.applyPlayerStats(player, prog.level, prog.playerStats);
        }
        player.method_7353(class_2561.method_43470("[Roguelite] ✦ " + msg).method_27692(class_124.field_1065), false);
        rogueData.method_80();
    }

    /**
     * Indexes 0 to 5 come from the card stat switch or the penalty bonus pick. Any other index
     * does nothing.
     */
    private static void applyStatBonus(CharStats stats, int idx, int amount) {
        switch (idx) {
            case 0 -> stats.offense += amount;
            case 1 -> stats.defense += amount;
            case 2 -> stats.magic   += amount;
            case 3 -> stats.iq      += amount;
            case 4 -> stats.vitality += amount;
            case 5 -> stats.luck    += amount;
        }
    }

    /**
     * An ordinal too large gives "?". A negative one would throw an index error, which the catch
     * also turns into "?". An unknown class name gives "Unknown".
     */
    private static String resolveSkillName(String className, int ordinal) {
        try {
            return switch (className) {
                case "PSI_USER"   -> { PsiSkill[] v = PsiSkill.values();     yield ordinal < v.length ? v[ordinal].getDisplayName() : "?"; }
                case "LIGHTNER"   -> { LightnerSkill[] v = LightnerSkill.values(); yield ordinal < v.length ? v[ordinal].getDisplayName() : "?"; }
                case "HUMAN_MAGE" -> { HumanMageSkill[] v = HumanMageSkill.values(); yield ordinal < v.length ? v[ordinal].getDisplayName() : "?"; }
                case "SOUL_MAGE"  -> { SoulMageSkill[] v = SoulMageSkill.values(); yield ordinal < v.length ? v[ordinal].getDisplayName() : "?"; }
                default -> "Unknown";
            };
        } catch (Exception e) { return "?"; }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // RUNTIME TIMER — send elapsed ticks to clients
    // ═══════════════════════════════════════════════════════════════════════

    public static void tickTimers(MinecraftServer server) {
        RogueliteData data = RogueliteData.get(server);
        long currentTick = server.method_30002().method_8510();
        // Only online players in a run with a positive start tick receive the elapsed time, which
        // uses the same clock as the difficulty scale.
        for (var e : data.players.entrySet()) {
            if (!e.getValue().inRun || e.getValue().runStartTime <= 0) continue;
            class_3222 pp = server.method_3760().method_14602(e.getKey());
            if (pp == null) continue;
            long elapsedTicks = currentTick - e.getValue().runStartTime;
            sendRunTimer(pp, elapsedTicks);
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // OUTGOING PACKETS
    // ═══════════════════════════════════════════════════════════════════════

    /** Open or close the Roguelite Select screen on the client. */
    public static void sendRogueliteOpen(class_3222 player, boolean open) {
        class_2540 buf = PacketByteBufs.create();
        // A single boolean: true opens the screen and false closes it.
        buf.method_52964(open);
        Net121.sendToClient(player, TurnBattleMod.ROGUE_OPEN, buf);
    }

    /** Push elapsed run time (in ticks) to client. */
    public static void sendRunTimer(class_3222 player, long elapsedTicks) {
        class_2540 buf = PacketByteBufs.create();
        // A single long holding elapsed ticks. beginRun sends 0 at the start of a run.
        buf.method_52974(elapsedTicks);
        Net121.sendToClient(player, TurnBattleMod.ROGUE_TIMER, buf);
    }

    /** Push full roguelite info to client (shards, multipliers, soul, online/party players). */
    public static void sendRogueInfo(class_3222 player) {
        MinecraftServer server = player.method_5682();
        if (server == null) return;
        RogueliteData data = RogueliteData.get(server);
        // getOrCreate means asking for info creates an empty entry for a player who has none.
        RogueliteData.PlayerRogueData rd = data.getOrCreate(player.method_5667());

        class_2540 buf = PacketByteBufs.create();
        // The order is fixed: enabled flag, shards, exp multiplier level, soul flag with the soul
        // ordinal only when set, in-run flag, then the two lists.
        buf.method_52964(data.rogueliteEnabled);
        buf.method_53002(rd.soulShards);
        buf.method_53002(rd.expMultiplierLevel);
        buf.method_52964(rd.chosenSoul != null);
        if (rd.chosenSoul != null) buf.method_53002(rd.chosenSoul.ordinal());
        buf.method_52964(rd.inRun);

        // Online player list (for party invites) — excluding self
        List<class_3222> online = server.method_3760().method_14571()
                .stream().filter(p -> !p.method_5667().equals(player.method_5667())).collect(Collectors.toList());
        // Each online player is written as a name followed by a UUID, with the requesting player
        // left out.
        buf.method_53002(online.size());
        for (class_3222 p : online) {
            buf.method_10814(p.method_5477().getString());
            buf.method_10797(p.method_5667());
        }

        // Party members (if in a party)
        List<String> partyNames = new ArrayList<>();
        if (rd.partyId != null) {
            Set<UUID> party = data.activeParties.get(rd.partyId);
            if (party != null) {
                for (UUID uid : party) {
                    if (uid.equals(player.method_5667())) continue;
                    class_3222 pm = server.method_3760().method_14602(uid);
                    // Offline party members are shown by the first eight characters of their UUID
                    // string.
                    String name = pm != null ? pm.method_5477().getString() : uid.toString().substring(0,8);
                    partyNames.add(name);
                }
            }
        }
        buf.method_53002(partyNames.size());
        for (String n : partyNames) buf.method_10814(n);

        Net121.sendToClient(player, TurnBattleMod.ROGUE_INFO, buf);
    }

    /** Push the player's current drawn skills + unique cards to client. */
    public static void sendRogueSkills(class_3222 player, RogueliteData.PlayerRogueData rd) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_53002(rd.drawnSkills.size());
        for (String s : rd.drawnSkills) buf.method_10814(s);
        buf.method_53002(rd.uniqueCards.size());
        for (String u : rd.uniqueCards) buf.method_10814(u);
        // The six bonus ints follow the two counted string lists, in stat index order.
        for (int i = 0; i < 6; i++) buf.method_53002(rd.cardStatBonuses[i]);
        Net121.sendToClient(player, TurnBattleMod.ROGUE_SKILLS, buf);
    }

    // ═══════════════════════════════════════════════════════════════════════
    // PARTY SYSTEM
    // ═══════════════════════════════════════════════════════════════════════

    /** Send an interactive invite message to the invitee. */
    public static void sendInvite(class_3222 inviter, class_3222 invitee) {
        MinecraftServer server = inviter.method_5682();
        if (server == null) return;
        if (inviter.method_5667().equals(invitee.method_5667())) {
            inviter.method_7353(class_2561.method_43470("[Roguelite] You can't invite yourself.")
                    .method_27692(class_124.field_1061), false);
            return;
        }
        // Cooldown: 60 seconds per inviter→invitee pair
        String cooldownKey = inviter.method_5845() + "-" + invitee.method_5845();
        long now = System.currentTimeMillis();
        Long lastInvite = inviteCooldowns.get(cooldownKey);
        if (lastInvite != null && now - lastInvite < 60_000) {
            long secondsLeft = (60_000 - (now - lastInvite)) / 1000;
            inviter.method_7353(class_2561.method_43470("[Roguelite] You already invited that player recently. Please wait " + secondsLeft + " more second(s).")
                    .method_27692(class_124.field_1061), false);
            return;
        }
        // The cooldown is recorded before the invite is stored, so a second click within 60
        // seconds is refused even though the first invite went out.
        inviteCooldowns.put(cooldownKey, now);
        // Store pending invite
        RogueliteData data = RogueliteData.get(server);
        // Keyed by invitee, so each player holds only one pending invite, and a newer inviter
        // replaces the older one.
        data.pendingInvites.put(invitee.method_5667(), inviter.method_5667());
        data.method_80();

        // Clicking runs the accept command with the inviter's current name, which acceptInvite
        // compares ignoring case.
        class_2561 msg = class_2561.method_43470("[Roguelite] " + inviter.method_5477().getString() + " invited you to a run! ")
                .method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43470("[Click to Accept]")
                        .method_27695(class_124.field_1060, class_124.field_1067)
                        .method_27694(s -> s.method_10958(new class_2558(
                                class_2558.class_2559.field_11750,
                                "/sbpartyrogue accept " + inviter.method_5477().getString()))));
        invitee.method_7353(msg, false);
    }

    /** Accept a pending invite. */
    public static boolean acceptInvite(class_3222 acceptor, String inviterName) {
        MinecraftServer server = acceptor.method_5682();
        if (server == null) return false;
        RogueliteData data = RogueliteData.get(server);
        UUID inviterUuid = data.pendingInvites.get(acceptor.method_5667());
        // Returns false with no message when the acceptor has no pending invite.
        if (inviterUuid == null) return false;
        class_3222 inviter = server.method_3760().method_14602(inviterUuid);
        // The inviter must be online and the typed name must match the stored inviter. On failure
        // the pending invite is kept.
        if (inviter == null || !inviter.method_5477().getString().equalsIgnoreCase(inviterName)) return false;
        data.pendingInvites.remove(acceptor.method_5667());
        // Find or create a party for the inviter
        RogueliteData.PlayerRogueData inviterData = data.getOrCreate(inviterUuid);
        UUID partyId = inviterData.partyId;
        // A new party is created when the inviter has none or its ID is no longer in
        // activeParties, with the inviter as its first member.
        if (partyId == null || !data.activeParties.containsKey(partyId)) {
            partyId = UUID.randomUUID();
            inviterData.partyId = partyId;
            Set<UUID> party = new HashSet<>();
            party.add(inviterUuid);
            data.activeParties.put(partyId, party);
        }
        // The acceptor's partyId is overwritten, so their old party set is not updated here.
        data.activeParties.get(partyId).add(acceptor.method_5667());
        data.getOrCreate(acceptor.method_5667()).partyId = partyId;
        data.method_80();
        acceptor.method_7353(class_2561.method_43470("[Roguelite] Joined " + inviter.method_5477().getString() + "'s party!")
                .method_27692(class_124.field_1060), false);
        inviter.method_7353(class_2561.method_43470("[Roguelite] " + acceptor.method_5477().getString() + " joined your party!")
                .method_27692(class_124.field_1060), false);
        // Push updated roguelite info to the inviter and the acceptor
        sendRogueInfo(inviter);
        sendRogueInfo(acceptor);
        return true;
    }

    /** Leave the current party. */
    public static void leaveParty(class_3222 player) {
        MinecraftServer server = player.method_5682();
        if (server == null) return;
        RogueliteData data = RogueliteData.get(server);
        RogueliteData.PlayerRogueData rd = data.players.get(player.method_5667());
        if (rd == null || rd.partyId == null) {
            player.method_7353(class_2561.method_43470("[Roguelite] You are not in a party.")
                    .method_27692(class_124.field_1061), false);
            return;
        }
        UUID partyId = rd.partyId;
        Set<UUID> party = data.activeParties.get(partyId);
        if (party != null) {
            party.remove(player.method_5667());
            // An empty party is removed, so no stale party ID survives in activeParties.
            if (party.isEmpty()) data.activeParties.remove(partyId);
            // Notify remaining members
            for (UUID uid : new HashSet<>(party)) {
                class_3222 pp = server.method_3760().method_14602(uid);
                if (pp != null) {
                    pp.method_7353(class_2561.method_43470("[Roguelite] " + player.method_5477().getString() + " left the party.")
                            .method_27692(class_124.field_1054), false);
                    sendRogueInfo(pp);
                }
            }
        }
        // Cleared even when the party set was already missing, so the player always ends with no
        // party.
        rd.partyId = null;
        data.method_80();
        player.method_7353(class_2561.method_43470("[Roguelite] You left the party.")
                .method_27692(class_124.field_1054), false);
        sendRogueInfo(player);
    }
}
