package com.dalraria.turnbattle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_3222;

/**
 * Drives Questline mode. Each questline is a sequence of nodes made of story
 * dialogue and battles.
 *
 * Dialogue is sent as a flat list of beats in one STORY_DIALOGUE packet.
 * The server tracks the current node per-player in PlayerProgress.questlineNodeIndex.
 * After a battle win the questline advances; after a loss it stays on the same
 * node so the player can retry.
 */
public class QuestlineManager {

    // ---- questline definitions ----

    public static final String ORI_ID = "ori";
    public static final String AVERY_ID = "avery";
    public static final String HAZEL_ID = "hazel";

    public static final List<QuestlineMeta> ALL_QUESTLINES = List.of(
        new QuestlineMeta(
            ORI_ID,
            "Ori",
            "A kind, magic-talented girl being chased by cultists. She joins your cause if you help her.",
            1, // recruitsAvailable
            2, // questCount
            new String[]{},
            0  // levelRequired (always available)
        ),
        new QuestlineMeta(AVERY_ID, "Avery", "Coming soon.", 1, 0, new String[]{ORI_ID}, 7),
        new QuestlineMeta(HAZEL_ID, "Hazel", "Coming soon.", 1, 0, new String[]{ORI_ID}, 7)
    );

    public record QuestlineMeta(
        String id, String name, String description,
        int recruitsAvailable, int questCount,
        String[] prereqs, int levelRequired) {}

    // ---- Ori questline node definitions ----

    // Node 0: story beats before the Antonio battle
    private static final String[] ORI_ANTONIO_NORMAL = {
        "???\u001f* HEY! WATCH IT!!!!!!!!!! YOU STEPPED ON ME, YOU CREEP!",
        "\u001f* You look down at the grass. You can\u2019t make out anything.",
        "???\u001f* HEYYYYY?????? ARE YOU LISTENING TO ME?!",
        "\u001f* You nod.",
        "???\u001f* You. YOU. You PEOPLE think you can STEP ALL OVER US?! ALL OVER ME?! DO YOU KNOW WHO I AM????????",
        "\u001f* If you knew you wouldn\u2019t get interrupted, you\u2019d probably say something along the lines of \u201cI can\u2019t even see you dude.\u201d The thought crossing your mind makes you chuckle.",
        "???\u001f* Oh. OH. OKAY, THAT\u2019S IT! YOU WANNA LAUGH AT ME? LAUGH AT THE BIG MAN HIMSELF??? ALRIGHT, WE\u2019LL SEE HOW MUCH YOU LAUGH WHEN YOU FACE ME!!!",
        "Antonio\u001f* BIG. ANTONIO. ANTONIO THE ANT KING.",
    };
    private static final String[] ORI_ANTONIO_RUTHLESS = {
        "???\u001f* HEY!!! WATCH I-",
        "\u001f* You stepped on something. You grind your shoe into the dirt.",
        "???\u001f* OW- HEY! OW- STOP!!!!!",
        "\u001f* It\u2019s alive. Fix that.",
    };

    // Node 0 victory epilogue when Antonio was spared.
    private static final String[] ORI_ANTONIO_SPARE = {
        "Antonio\u001f* Yo, Sorry I crashed out bro. I totally respect your strength. We big guys (guy in a gender neutral way) gotta stick together. I, like, respect your strength. I gotta go now. My people need me man (also gender neutral)",
        "\u001f* \u2026 Okay.",
    };

    // Node 0 victory epilogue when Antonio was not spared; ruthless runs get their own ending.
    // Regardless of path, after victory the questline advances to node 1.
    private static final String[] ORI_ANTONIO_DEFEAT = {
        "Antonio\u001f* YOU... FREAK!!! I\u2019LL BE BACK!!! YOU\u2019LL RUE THE DAY. You\u2019ll RUE IT!!!!",
    };
    private static final String[] ORI_ANTONIO_RUTHLESS_END = {
        "Antonio\u001f* \u2026 Wait-",
        "\u001f* You stomp. You stomp over and over again. Repeatedly until you stop hearing any noise.",
    };

    // Node 1: pre-battle cutscene before the cultist fight
    private static final String[] ORI_PRE_BATTLE = {
        "\u001f* You notice a person in the distance. She's being... chased? By a group of hooded figures.",
        "\u001f* They race towards you, and she hides behind you.",
        "\u001f* The cultists draw daggers.",
    };

    // Node 1 post-battle outcomes
    private static final String[] ORI_POST_NORMAL = {
        "\u001f* The cultists run off. You look at the person they were chasing.",
    };
    private static final String[] ORI_POST_RUTHLESS = {
        "\u001f* The enemies drop to the ground. You slowly turn to face the person they were chasing. She flinches.",
    };

    // Node 2: intro dialogue (after cultists)
    private static final String[] ORI_INTRO_DIALOGUE = {
        "Ori\u001f* Um- Hi! I'm... sorry, um. Sorry, about all of that. Th- Thank you for saving me! They, um...",
        "\u001f* She looks like she's trying to think of a way to explain herself, but fails completely.",
        "Ori\u001f* ... Anyways! Hi! I'm Ori, uh... Sorry I couldn't be of any help. I just, I'm not really strong. My mom always told me I have a lot of potential in magic, but... Hah, still can't figure it out!",
        "CHOICE\u001fRecruit\u001fSay goodbye.",
    };

    // Node 2 choice follow-ups
    private static final String[] ORI_RECRUIT_DIALOGUE = {
        "Ori\u001f* Oh- um, come along with you? Thank you! Uhm- you won't regret it! I think!",
    };
    private static final String[] ORI_GOODBYE_DIALOGUE = {
        "Ori\u001f* Right! Thank you again for your help! I, uh- I hope to see you again someday!",
    };

    // ---- per-player in-flight questline state (in-memory only; persisted node index is in BattleData) ----
    private static final Map<UUID, String> pendingBattle = new HashMap<>();
    // Antonio's id per player; virtual battles store a sentinel
    private static final Map<UUID, Integer> antonioIds = new HashMap<>();
    // whether the player spared Antonio in the current battle (read when the Antonio battle is won)
    private static final Map<UUID, Boolean> antonioSpared = new HashMap<>();
    // questline choice pending from node 2 broadcast
    private static final Map<UUID, String> pendingChoice = new HashMap<>();
    private static final Map<UUID, Boolean> choiceResult = new HashMap<>();

    // ---- lifecycle entry points ----

    /** Called when a player chooses to start a questline. */
    public static void onQuestlineStart(class_3222 player, String questlineId) {
        switch (questlineId) {
            case ORI_ID -> startOriNode0(player);
        }
    }

    /** Called when player makes a choice in node 2 (Ori): 0=Recruit, 1=Goodbye. */
    public static void onQuestlineChoice(class_3222 player, int choiceIndex) {
        // A choice is honoured only once per broadcast: removing the pending entry means a
        // repeated or unsolicited choice packet finds null and is ignored.
        UUID uid = player.method_5667();
        String qlId = pendingChoice.remove(uid);
        if (qlId == null) return;
        if (qlId.equals(ORI_ID)) handleOriChoice(player, choiceIndex);
    }

    /** Called when a questline-tagged battle ends. */
    public static void onQuestlineBattleEnd(class_3222 player, boolean won) {
        UUID uid = player.method_5667();
        // Removing the tag here means a second end event for the same battle does nothing, and a
        // non-questline battle never reaches the progress logic.
        String qlId = pendingBattle.remove(uid);
        if (qlId == null) return;
        BattleData data = BattleData.get(player.method_5682());
        BattleData.PlayerProgress prog = data.getOrCreate(uid);
        if (!won) {
            // Let player retry the same node
            prog.questlineNodeDone = false;
            data.method_80();
            TurnBattleMod.sendQuestlineState(player, prog);
            return;
        }
        // Win: advance to next node
        if (qlId.equals(ORI_ID)) {
            if (prog.questlineNodeIndex == 0) {
                // Antonio defeated — mark node 0 done, advance to node 1 (post-battle cutscene).
                prog.questlineNodeDone  = true;
                // The node becomes 1 before the epilogue is sent, so a retry or a finished
                // dialogue after this point targets the cultist node, not Antonio again.
                prog.questlineNodeIndex = 1;
                prog.questlineNodeDone  = false;
                data.method_80();
                // A missing entry counts as not spared, and removing it keeps a stale mercy flag
                // from leaking into a later Antonio attempt.
                boolean spared = Boolean.TRUE.equals(antonioSpared.remove(uid));
                // Ruthless outranks mercy: a ruthless player always gets the stomping ending even
                // if a spare was recorded.
                String[] lines = prog.isRuthless ? ORI_ANTONIO_RUTHLESS_END
                               : spared ? ORI_ANTONIO_SPARE
                               : ORI_ANTONIO_DEFEAT;
                // The player is frozen in story-dialogue state, with the entry tick taken from the
                // server's overworld time, the same way the node 1 result dialogue does it.
                player.method_5684(true);
                BattleManager.playersInStoryDialogue.add(uid);
                BattleManager.storyDialogueEnteredTick.put(uid,
                    player.method_5682().method_30002().method_8510());
                class_2540 buf = PacketByteBufs.create();
                // Packet layout shared by every STORY_DIALOGUE send: beat count, each beat as a
                // string capped at 4096 chars, then a trailing false flag.
                buf.method_53002(lines.length);
                for (String b : lines) buf.method_10788(b, 4096);
                buf.method_52964(false);
                Net121.sendToClient(player, TurnBattleMod.STORY_DIALOGUE, buf);
                // Send updated questline state so node index is current on client
                TurnBattleMod.sendQuestlineState(player, prog);
            } else if (prog.questlineNodeIndex == 1) {
                // Cultist battle victory — node 1 done, play the post-battle dialogue
                prog.questlineNodeDone  = true;
                data.method_80();
                // The cultist win jumps straight to node 2 and its choice prompt; unlike node 0,
                // no epilogue is shown first.
                advanceOriToBattleResult(player, prog, data);
            }
        }
    }

    /** True if the player's current battle is a questline battle. */
    public static boolean isQuestlineBattle(UUID uid) {
        // True from the moment a questline dialogue is sent until the battle end event removes the
        // tag, so it also covers the dialogue before the fight.
        return pendingBattle.containsKey(uid);
    }

    // ---- node 0: Ori (Antonio) ----

    private static void startOriNode0(class_3222 player) {
        BattleData data = BattleData.get(player.method_5682());
        BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
        // Starting always resets to node 0, even for a player who was further along.
        prog.questlineNodeIndex = 0;
        prog.questlineNodeDone  = false;
        data.method_80();
        // Pick Antonio narration based on ruthless state; Antonio spawns after dialogue.
        sendDialogueAndBattle(player, prog.isRuthless ? ORI_ANTONIO_RUTHLESS : ORI_ANTONIO_NORMAL, ORI_ID);
        TurnBattleMod.sendQuestlineState(player, prog);
    }

    /**
     * The battle is armed here but not started; onDialogueDoneForQuestline spawns it once the
     * client finishes the beats.
     */
    private static void sendDialogueAndBattle(class_3222 player, String[] beats, String qlId) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_53002(beats.length);
        for (String b : beats) buf.method_10788(b, 4096);
        buf.method_52964(false);
        Net121.sendToClient(player, TurnBattleMod.STORY_DIALOGUE, buf);
        pendingBattle.put(player.method_5667(), qlId);
    }

    // Called when a questline STORY_DIALOGUE finishes — starts the pending battle of the current node.
    public static void onDialogueDoneForQuestline(class_3222 player) {
        UUID uid = player.method_5667();
        BattleData data = BattleData.get(player.method_5682());
        BattleData.PlayerProgress prog = data.getOrCreate(uid);
        // Without an active questline, a finished dialogue never starts a battle, whatever is
        // still pending.
        if (prog.activeQuestlineId == null) return;
        String qlId = prog.activeQuestlineId;
        if (qlId.equals(ORI_ID)) {
            int node = prog.questlineNodeIndex;
            // Both the node and the pending tag must match, so the epilogue and result dialogues,
            // which have no pending battle, end without spawning a fight.
            if (node == 0 && pendingBattle.containsKey(uid)) spawnAntonioBattle(player);
            else if (node == 1 && pendingBattle.containsKey(uid)) spawnCultistBattle(player);
        }
    }

    private static void spawnAntonioBattle(class_3222 player) {
        // Antonio is a virtual enemy. Victory marks node 0 done and triggers the epilogue dialogue.
        float hp = MobLevelManager.computeMobMaxHp(5);
        BattleManager.tryStartVirtual(player, "Antonio", "turnbattle:story_antonio", hp, 0.0f);
        BattleState state = BattleManager.activeBattles.get(player.method_5667());
        // If the virtual battle did not start, no state exists to tag, but the pending entry below
        // is still written.
        if (state != null) state.questlineBattleId = ORI_ID;
        // Integer.MIN_VALUE marks that no world entity backs Antonio.
        antonioIds.put(player.method_5667(), Integer.MIN_VALUE); // sentinel — victory handled via virtual defeat
        pendingBattle.put(player.method_5667(), ORI_ID);
    }

    // Records mercy, but does NOT advance node state. The questline only advances on victory.
    public static void recordAntonioSpared(UUID uid, boolean spared) {
        antonioSpared.put(uid, spared);
    }

    private static void spawnCultistBattle(class_3222 player) {
        // Turn battle against two level-10 "Cultist" virtual enemies.
        String cultistId = "Cultist";
        float hp = MobLevelManager.computeMobMaxHp(10);
        // The cultists use the Antonio story id, and the last argument is 3.0f here versus 0.0f
        // for Antonio.
        BattleManager.tryStartVirtual(player, cultistId, "turnbattle:story_antonio", hp, 3.0f);
        BattleState state = BattleManager.activeBattles.get(player.method_5667());
        if (state != null) {
            state.questlineBattleId = ORI_ID;
            // A second cultist is added to the same battle with matching hp, giving two level-10
            // enemies.
            BattleManager.addExtraVirtualEnemy(state, cultistId, hp, 3.0f);
        }
        pendingBattle.put(player.method_5667(), ORI_ID);
    }

    // ---- post-battle: fire node 1 (battle result + Ori intro) ----

    private static void advanceOriToBattleResult(class_3222 player, BattleData.PlayerProgress prog,
                                                  BattleData data) {
        // Node 2 is saved before the dialogue is sent, so a disconnect during the choice does not
        // replay the cultist fight.
        prog.questlineNodeIndex = 2;
        data.method_80();
        // One STORY_DIALOGUE carrying post-battle + intro, ending in a CHOICE beat
        String[] postLine = prog.isRuthless ? ORI_POST_RUTHLESS : ORI_POST_NORMAL;
        // Example: the one-line ruthless result plus the four intro beats gives 5 beats, with the
        // CHOICE beat last.
        String[] beats = new String[postLine.length + ORI_INTRO_DIALOGUE.length];
        System.arraycopy(postLine,          0, beats, 0,                  postLine.length);
        System.arraycopy(ORI_INTRO_DIALOGUE, 0, beats, postLine.length,   ORI_INTRO_DIALOGUE.length);
        player.method_5684(true);
        BattleManager.playersInStoryDialogue.add(player.method_5667());
        BattleManager.storyDialogueEnteredTick.put(player.method_5667(),
            player.method_5682().method_30002().method_8510());
        // The choice is armed before the packet goes out, so a quick reply from the client still
        // finds it.
        pendingChoice.put(player.method_5667(), ORI_ID);
        class_2540 buf = PacketByteBufs.create();
        buf.method_53002(beats.length);
        for (String b : beats) buf.method_10788(b, 4096);
        buf.method_52964(false);
        Net121.sendToClient(player, TurnBattleMod.STORY_DIALOGUE, buf);
        TurnBattleMod.sendQuestlineState(player, prog);
    }

    private static void handleOriChoice(class_3222 player, int choiceIndex) {
        UUID uid = player.method_5667();
        BattleData data = BattleData.get(player.method_5682());
        BattleData.PlayerProgress prog = data.getOrCreate(uid);
        // Any index other than 0, including out-of-range values, is treated as Goodbye.
        boolean recruited = (choiceIndex == 0);
        choiceResult.put(uid, recruited);
        String[] followUp = recruited ? ORI_RECRUIT_DIALOGUE : ORI_GOODBYE_DIALOGUE;
        class_2540 buf = PacketByteBufs.create();
        buf.method_53002(followUp.length);
        for (String b : followUp) buf.method_10788(b, 4096);
        buf.method_52964(false);
        Net121.sendToClient(player, TurnBattleMod.STORY_DIALOGUE, buf);
        if (recruited) {
            // Unlock Ori if not already
            RecruitData rd = RecruitData.get(player.method_5682());
            RecruitData.PlayerRecruits pr = rd.getOrCreate(uid);
            RecruitData.RecruitState rs = pr.get(Recruit.ORI);
            // Unlock data is written only once: a second recruit keeps Ori's current level and
            // points, and only re-selects her as active.
            if (!rs.unlocked) {
                rs.unlocked = true;
                rs.level    = Recruit.ORI.startLevel;
                // Stat and skill points are three per starting level; for Ori, 5 * 3 = 15 of each.
                rs.stats.unspent = Recruit.ORI.startLevel * CharStats.POINTS_PER_LEVEL;
                rs.skillPoints   = Recruit.ORI.startLevel * 3;
            }
            pr.activeRecruit = Recruit.ORI.ordinal();
            rd.method_80();
            TurnBattleMod.sendRecruitInfo(player);
        }
        // Mark quest complete
        prog.questlineNodeIndex = 2;
        prog.questlineNodeDone  = true;
        prog.completedQuestlines.add(ORI_ID);
        prog.activeQuestlineId = null;
        data.method_80();
        TurnBattleMod.sendQuestlineState(player, prog);
    }

    /** Replays the current node's dialogue and re-arms its battle. */
    public static void retryQuestlineBattle(class_3222 player) {
        BattleData data = BattleData.get(player.method_5682());
        BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
        if (prog.activeQuestlineId == null) return;
        if (ORI_ID.equals(prog.activeQuestlineId)) {
            // Only nodes 0 and 1 have battles; at node 2 a retry sends nothing.
            if (prog.questlineNodeIndex == 0) {
                boolean ruthless = prog.isRuthless;
                sendDialogueAndBattle(player, ruthless ? ORI_ANTONIO_RUTHLESS : ORI_ANTONIO_NORMAL, ORI_ID);
            } else if (prog.questlineNodeIndex == 1) {
                sendDialogueAndBattle(player, ORI_PRE_BATTLE, ORI_ID);
            }
        }
    }
}
