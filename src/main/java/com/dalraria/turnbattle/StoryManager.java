/*
 * Drives scripted story quests: it holds the quest tables and dialogue scripts, reacts to events
 * such as entering a Dark World, inspecting diamond ore, a dialogue choice or a battle ending, and
 * advances each player's saved BattleData.PlayerProgress. Per-session flags, such as which scenes
 * have played or which choice is pending, live in static UUID sets and maps here. Each scene marks
 * the player as in story dialogue in BattleManager and sends its beats to the client, and a choice
 * beat leads back through onStoryChoice. Chapter index 1 runs in order: the arrival scene with a
 * name choice, the diamond-ore scene, an ambush armed by position and fired from tick, then a
 * virtual Kris battle whose outcome unlocks the next chapter.
 */
package com.dalraria.turnbattle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Every member is static, so the sets and maps below are shared by all players and are not stored
 * in BattleData; they start empty each time the class loads.
 */
public class StoryManager {

    /**
     * Matches the five rows of each quest table below and the five chapter-done flags that
     * sendState writes.
     */
    public static final int TOTAL_CHAPTERS = 5;

    public static final String[] CHAPTER_NAMES = {
        "Chapter 1", "Chapter 2", "Chapter 3", "Chapter 4", "Chapter 5"
    };

    /**
     * Indexed [chapter][quest] with zero-based chapters, so row 1 belongs to the entry named
     * Chapter 2 in CHAPTER_NAMES; QUEST_DESCS and QUEST_EXP follow the same shape.
     */
    public static final String[][] QUEST_NAMES = {
        {"The Bare Essentials", "Practicing The Basics", "The Feeling Of Being Watched?", "Villager's Dilemma", "Pillager's Blight"},
        {"Kris Boss Test"},
        {"Coming Soon"}, {"Coming Soon"}, {"Coming Soon"},
    };

    public static final String[][] QUEST_DESCS = {
        {"Craft a Crafting Table and a Furnace.", "Defeat a practice enemy in a training battle.", "Walk on top of a grass block and defeat a strange foe.", "Speak to a Villager.", "Defeat or Spare 4 Pillagers."},
        {"(Developer access only)"},
        {"Coming soon."}, {"Coming soon."}, {"Coming soon."},
    };

    /**
     * Exp per quest; chapter index 0 totals 20+30+60+40+30 = 180. Row 1 holds a single entry, so
     * the length-guarded lookup in onKrisBattleEnd yields 0.
     */
    public static final int[][] QUEST_EXP = {
        {20, 30, 60, 40, 30},
        {0},
        {0}, {0}, {0},
    };

    // ── Antonio dialogue ──────────────────────────────────────────────────────
    private static final String[] ANTONIO_SPARE = {
        "Antonio\u001f* Yo, Sorry I crashed out bro. I totally respect your strength. We big guys (guy in a gender neutral way) gotta stick together. I, like, respect your strength. I gotta go now. My people need me man (also gender neutral)",
        "\u001f* \u2026 Okay."
    };
    /**
     * Each beat is a speaker name, the U+001F separator, then the text; beats that begin with the
     * separator carry an empty speaker field.
     */
    private static final String[] ANTONIO_DEFEAT = {
        "Antonio\u001f* YOU... FREAK!!! I\u2019LL BE BACK!!! YOU\u2019LL RUE THE DAY. You\u2019ll RUE IT!!!!"
    };
    private static final String[] ANTONIO_RUTHLESS = {
        "Antonio\u001f* \u2026 Wait-",
        "\u001f* You stomp. You stomp over and over again. Repeatedly until you stop hearing any noise. The dirt piles around the soles of your shoe as you stomp repeatedly. And once you\u2019re satisfied, you move your leg back. You\u2019re not sure if you got him, but you got more important things to do than try to check."
    };

    // ── Chapter 2 Quest 1 ─────────────────────────────────────────────────────
    // Played on entering a Dark World; ends with a choice between the vessel name and Kris.
    private static final String[] CH2Q1_PRE = {
        "\u001f* You slowly sit up, holding your head. You're reeling, confused and in a new place. Looking around, things look\u2026 different.",
        "\u001f* A voice in the distance catches your attention.",
        "???\u001f* \u2026 Hey, why didn't you tell us you could take us to other Dark Worlds? That would've made things a LOT easier.",
    };
    /**
     * The {vessel} token is replaced with the player's vessel name, or "you" when the name is null
     * or empty, before the choice beat is built.
     */
    private static final String CH2Q1_CHOICE_NORMAL_OPT1 = "[{vessel}]";
    private static final String CH2Q1_CHOICE_NORMAL_OPT2 = "Kris";
    /**
     * Replaces the plain Kris option when the player's progress is marked ruthless.
     */
    private static final String CH2Q1_CHOICE_RUTHLESS_OPT2 = "I\u2019m Kris.";
    
    /**
     * Chosen for choice index 0; handleCh2Q1Choice fills its {vessel} token into a new array.
     */
    private static final String[] CH2Q1_BRANCH_VESSEL = {
        "Susie\u001f* Cool. Alrighty, lead the way, {vessel}!",
    };

    /**
     * Chosen for any non-zero choice index when the snapshot taken at choice time was not
     * ruthless.
     */
    private static final String[] CH2Q1_BRANCH_KRIS = {
        "Susie\u001f* \u2026",
        "Susie\u001f* Your name is, uhhh\u2026. Kris?????",
        "Susie\u001f* That\u2019s gonna get way too confusing. I\u2019m gonna call you, like, K or something.",
    };

    /**
     * Chosen for any non-zero choice index when the snapshot taken at choice time was ruthless.
     */
    private static final String[] CH2Q1_BRANCH_KRIS_RUTHLESS = {
        "Susie\u001f* \u2026",
        "Susie\u001f* Yeah, no. I\u2019m not calling you that.",
        "Susie\u001f* (Kinda freaky that they pulled off such an accurate impression of their voice.)",
    };

    /**
     * Players who have already seen the arrival scene; it keeps the scene from replaying on later
     * Dark World entries in the same session.
     */
    private static final Set<UUID> ch2q1Played = new HashSet<>();
    /**
     * Maps a player to the ruthless flag taken when the choice was shown, so the reply is handled
     * with that flag even if progress changes in between.
     */
    private static final Map<UUID, Boolean> pendingCh2Q1Choice = new HashMap<>();

    // ── Chapter 2 Quest 2 ─────────────────────────────────────────────────────
    // Diamond ore dialogue with Susie, followed by the Kris ambush and a virtual battle.
    private static final String[] CH2Q2_PRE = {
        "Susie\u001f* Hey, that looks good! We can totally take this to Ralsei!",
        "\u001f* You ask Susie where she\u2019ll be after this.",
        "Susie\u001f* \u2026 Huh? Oh, uh\u2026 I guess I\u2019m probably gonna hang out with Kris and Ralsei for a bit after this.",
        "Susie\u001f* Probably gonna head to Castle Town.",
        "Susie\u001f* \u2026 You alright? You look, uh, sad.",
    };
    /**
     * A single CHOICE beat; its two options follow the separators, and index 0 is the first
     * option.
     */
    private static final String CH2Q2_CHOICE = "CHOICE\u001fI\u2019m okay.\u001fLonely back home.";
    private static final String[] CH2Q2_BRANCH_OK = {
        "Susie\u001f* If you say so, dude. I don\u2019t like to pry, or whatever.",
        "Susie\u001f* That\u2019s Ralsei\u2019s job, heh.",
        "Susie\u001f* \u2026 Alrighty, let\u2019s get out of here. It\u2019s dusty and hard to breathe.",
    };
    private static final String[] CH2Q2_BRANCH_LONELY = {
        "Susie\u001f* \u2026 Oh, uhhh\u2026 Maybe\u2026 we can find some way to like, bring you to Castle Town! I mean, you\u2019re\u2026 not a Darkner, but I\u2019m sure Ralsei can think of something. He\u2019s like, smart and stuff.",
        "Susie\u001f* You seem cool, so I\u2019m sure Ralsei would help out.",
        "Susie\u001f* \u2026 Alrighty, let\u2019s get out of here. It\u2019s dusty and hard to breathe.",
    };
    /**
     * Shown to ruthless players in place of the choice; there is no branch, and the ambush is
     * armed directly.
     */
    private static final String[] CH2Q2_RUTHLESS_PRE = {
        "Susie\u001f* Hey, looks like we found it. Cool.",
        "\u001f* \u2026",
        "Susie\u001f* So, uh\u2026 I get they\u2019re like, zombies and stuff. And Ralsei said they\u2019re not Darkners or, like, \u201csentient\u201d at all.",
        "Susie\u001f* (Whatever that word means.)",
        "Susie\u001f* \u2026 But, uh\u2026 Going for the throat every single time is a little\u2026 harsh, right?",
        "\u001f* \u2026",
        "Susie\u001f* Not a talker? That\u2019s fine I guess. Gonna head back up now. See ya.",
    };
    /**
     * Sent on the first ambush and on every retry; both paths add the player to pendingKrisBattle
     * before sending it.
     */
    private static final String[] KRIS_AMBUSH = {
        "\u001f* You briefly catch a glimmer out of the corner of your eye and duck, a blade narrowly missing you as you spin around, facing that one human from earlier.",
        "\u001f* They sorta look\u2026 sick?",
    };
    /**
     * Limits the ore scene to once per player; the entry is cleared when the Kris battle is won or
     * spared.
     */
    private static final Set<UUID> ch2q2DiamondPlayed = new HashSet<>();
    /**
     * The stored value is always false; only the key matters, because it routes the next reply to
     * handleCh2Q2Choice.
     */
    private static final Map<UUID, Boolean> pendingCh2Q2Choice = new HashMap<>();
    /** Kris battle ID per player while the battle is active. */
    private static final Map<UUID, Integer> krisEntityIds = new HashMap<>();
    /**
     * Origin saved by armKrisAmbush; tickCh2Q2Ambush removes it when the ambush fires, so each
     * arming fires at most once.
     */
    private static final Map<UUID, class_243> ch2q2PostDialoguePos = new HashMap<>();
    /**
     * This class only adds to it, at the end of the ore scene that precedes the ambush.
     */
    public static final Set<UUID> pendingKrisAmbushArm = new HashSet<>();

    /**
     * Only players whose started, unfinished quest is chapter index 1, quest 1 are checked for the
     * ambush, so a lost Kris battle, which marks the quest complete, stops further checks.
     */
    public static void tick(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            // Looked up again for each player inside the loop.
            BattleData data = BattleData.get(server);
            BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
            if (!prog.storyQuestStarted || prog.storyQuestComplete) continue;
            int ch = prog.storyUnlockedChapter, q = prog.storyQuestIndex;
            if (ch == 1 && q == 1 && !prog.storyQuestComplete)
                tickCh2Q2Ambush(player);
        }
    }

    public static void onDarkWorldEnter(class_3222 player) {
        BattleData data = BattleData.get(player.method_5682());
        BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
        UUID uid = player.method_5667();
        // Only quest 0 of chapter index 1 has an arrival scene; any other progress leaves the
        // method without effect.
        if (prog.storyUnlockedChapter == 1 && prog.storyQuestIndex == 0) {
            // The played flag is set only after every check passes, so a player who enters during
            // dialogue or a battle still gets the scene on a later entry.
            if (!prog.storyQuestStarted) return;
            if (ch2q1Played.contains(uid)) return;
            if (BattleManager.playersInStoryDialogue.contains(uid)) return;
            if (BattleManager.activeBattles.containsKey(uid)) return;
            ch2q1Played.add(uid);
            // Registers the pending reply for onStoryChoice and snapshots ruthlessness at this
            // moment.
            pendingCh2Q1Choice.put(uid, prog.isRuthless);
            String vessel = (prog.vesselName != null && !prog.vesselName.isEmpty()) ? prog.vesselName : "you";
            String opt1 = CH2Q1_CHOICE_NORMAL_OPT1.replace("{vessel}", vessel);
            String opt2 = prog.isRuthless ? CH2Q1_CHOICE_RUTHLESS_OPT2 : CH2Q1_CHOICE_NORMAL_OPT2;
            // Example: a vessel name Nova gives CHOICE, [Nova] and Kris joined by U+001F
            // separators.
            String choiceBeat = "CHOICE\u001f" + opt1 + "\u001f" + opt2;
            // The choice beat goes last, after the three scripted beats, giving four beats in all.
            String[] beats = new String[CH2Q1_PRE.length + 1];
            System.arraycopy(CH2Q1_PRE, 0, beats, 0, CH2Q1_PRE.length); beats[CH2Q1_PRE.length] = choiceBeat;
            // Every scene start in this class repeats this sequence: method_5684(true), mark the
            // player as in story dialogue, record the entry tick, then send the beats.
            player.method_5684(true);
            BattleManager.playersInStoryDialogue.add(uid);
            BattleManager.storyDialogueEnteredTick.put(uid, player.method_5682().method_30002().method_8510());
            sendDialogue(player, beats, false);
            return;
        }
    }

    /**
     * The quest 1 choice is checked before quest 2. Because remove both reads and clears the
     * entry, a repeated reply is ignored, and a reply with nothing pending does nothing.
     */
    public static void onStoryChoice(class_3222 player, int choiceIndex) {
        UUID uid = player.method_5667();
        Boolean ruthless;
        if ((ruthless = pendingCh2Q1Choice.remove(uid)) != null) { handleCh2Q1Choice(player, uid, choiceIndex, ruthless); return; }
        if ((ruthless = pendingCh2Q2Choice.remove(uid)) != null) { handleCh2Q2Choice(player, uid, choiceIndex); return; }
    }

    /**
     * Applies the name choice and moves the player to quest index 1, awarding QUEST_EXP[1][0],
     * which is 0.
     */
    private static void handleCh2Q1Choice(class_3222 player, UUID uid, int choiceIndex, boolean ruthless) {
        BattleData data = BattleData.get(player.method_5682());
        BattleData.PlayerProgress prog = data.getOrCreate(uid);
        String vessel = (prog.vesselName != null && !prog.vesselName.isEmpty()) ? prog.vesselName : "you";
        String[] branch;
        if (choiceIndex == 0) {
            branch = new String[CH2Q1_BRANCH_VESSEL.length];
            // Builds a new array, so the shared constant keeps its {vessel} token for other
            // players.
            for (int i = 0; i < branch.length; i++) branch[i] = CH2Q1_BRANCH_VESSEL[i].replace("{vessel}", vessel);
        } else branch = ruthless ? CH2Q1_BRANCH_KRIS_RUTHLESS : CH2Q1_BRANCH_KRIS;
        // Stats are reapplied from prog.level only after the exp has been added and saved.
        data.addExp(uid, QUEST_EXP[1][0]);
        data.method_80();
        MobLevelManager.applyPlayerStats(player, prog.level, prog.playerStats);
        // storyQuestStarted stays true so that tick and onDiamondOreInspect treat quest 1 as
        // active.
        prog.storyQuestIndex = 1; prog.storyQuestStarted = true; prog.storyQuestComplete = false;
        data.method_80();
        // The client receives the new state before the branch dialogue.
        sendState(player, prog);
        player.method_5684(true);
        BattleManager.playersInStoryDialogue.add(uid);
        BattleManager.storyDialogueEnteredTick.put(uid, player.method_5682().method_30002().method_8510());
        sendDialogue(player, branch, false);
    }

    /**
     * Any index other than 0 picks the lonely branch. Both branches, like the ruthless path in
     * onDiamondOreInspect, add the player to pendingKrisAmbushArm, so every route ends at the same
     * ambush.
     */
    private static void handleCh2Q2Choice(class_3222 player, UUID uid, int choiceIndex) {
        String[] branch = (choiceIndex == 0) ? CH2Q2_BRANCH_OK : CH2Q2_BRANCH_LONELY;
        pendingKrisAmbushArm.add(uid);
        player.method_5684(true);
        BattleManager.playersInStoryDialogue.add(uid);
        BattleManager.storyDialogueEnteredTick.put(uid, player.method_5682().method_30002().method_8510());
        sendDialogue(player, branch, false);
    }

    // ── Chapter 1 Quest 4: Villager conversation ─────────────────────────────
    private static final Map<UUID, Integer> villagerBattleIds = new HashMap<>();

    /** Returns true if this entity ID is the villager combat entity for this player. */
    public static boolean isVillagerBattle(class_3222 player, int entityId) {
        // A player with no entry never matches; otherwise the stored ID is unboxed and compared
        // with entityId.
        Integer v = villagerBattleIds.get(player.method_5667());
        return v != null && v == entityId;
    }

    /** Clears the villager battle and completes quest 4. */
    public static void onVillagerBattleEnd(class_3222 player) {
        villagerBattleIds.remove(player.method_5667());
        completeQ4(player);
    }

    /**
     * Moves chapter index 0 on to quest index 4, the pillager quest, after adding QUEST_EXP[0][3]
     * = 40.
     */
    private static void completeQ4(class_3222 player) {
        BattleData data = BattleData.get(player.method_5682());
        BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
        UUID uid = player.method_5667();
        data.addExp(uid, QUEST_EXP[0][3]);
        data.method_80();
        MobLevelManager.applyPlayerStats(player, prog.level, prog.playerStats);
        prog.storyQuestIndex = 4; prog.storyQuestStarted = true; prog.storyQuestComplete = false;
        data.method_80();
        sendState(player, prog);
    }

    // ── Chapter 2 Quest 2: diamond ore ───────────────────────────────────────
    public static boolean onDiamondOreInspect(class_3222 player) {
        // Returns true only when a scene starts, and false when nothing happened.
        BattleData data = BattleData.get(player.method_5682());
        BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
        UUID uid = player.method_5667();
        // Nothing happens outside a Dark World or while the player is already in dialogue or a
        // battle.
        if (!DarkFountainManager.isDarkWorld(player.method_37908().method_27983())) return false;
        if (BattleManager.playersInStoryDialogue.contains(uid)) return false;
        if (BattleManager.activeBattles.containsKey(uid)) return false;

        // Kris retry: replay the ambush
        if (krisRetry.remove(uid)) {
            // A pending retry comes before any quest check: remove consumes the flag, and the
            // ambush replays straight into a queued Kris battle.
            player.method_5684(true);
            BattleManager.playersInStoryDialogue.add(uid);
            BattleManager.storyDialogueEnteredTick.put(uid, player.method_5682().method_30002().method_8510());
            pendingKrisBattle.add(uid);
            sendDialogue(player, KRIS_AMBUSH, false);
            return true;
        }
        // The first ore scene needs a started, unfinished quest index 1 of chapter index 1, and
        // plays once per player per session.
        if (prog.storyUnlockedChapter == 1 && prog.storyQuestIndex == 1) {
            if (!prog.storyQuestStarted || prog.storyQuestComplete) return false;
            if (ch2q2DiamondPlayed.contains(uid)) return false;
            ch2q2DiamondPlayed.add(uid);
            // The ruthless path has no choice, so the ambush arm is queued together with the
            // dialogue.
            if (prog.isRuthless) {
                player.method_5684(true);
                BattleManager.playersInStoryDialogue.add(uid);
                BattleManager.storyDialogueEnteredTick.put(uid, player.method_5682().method_30002().method_8510());
                pendingKrisAmbushArm.add(uid);
                sendDialogue(player, CH2Q2_RUTHLESS_PRE, false);
            } else {
                // The value false is never read; the key alone routes the reply in onStoryChoice.
                pendingCh2Q2Choice.put(uid, false);
                // Appends the choice beat after the five scripted beats, six in all.
                String[] beats = new String[CH2Q2_PRE.length + 1];
                System.arraycopy(CH2Q2_PRE, 0, beats, 0, CH2Q2_PRE.length);
                beats[CH2Q2_PRE.length] = CH2Q2_CHOICE;
                player.method_5684(true);
                BattleManager.playersInStoryDialogue.add(uid);
                BattleManager.storyDialogueEnteredTick.put(uid, player.method_5682().method_30002().method_8510());
                sendDialogue(player, beats, false);
            }
            return true;
        }
        return false;
    }

    /**
     * Saves the current position as the ambush origin; until this runs for a player,
     * tickCh2Q2Ambush does nothing for them.
     */
    public static void armKrisAmbush(class_3222 player) {
        ch2q2PostDialoguePos.put(player.method_5667(), player.method_19538());
    }

    /**
     * This class only adds to it, each time KRIS_AMBUSH is sent.
     */
    public static final Set<UUID> pendingKrisBattle = new HashSet<>();

    /**
     * Starts a battle with no world entity and records Integer.MIN_VALUE as the Kris ID, so
     * isKrisBattle matches only a battle that reports that ID; max HP comes from
     * computeMobMaxHp(14).
     */
    public static void spawnKrisAndBattle(class_3222 player) {
        float maxHp = MobLevelManager.computeMobMaxHp(14);
        // Use tryStartVirtual — no real entity
        BattleManager.tryStartVirtual(player, "Kris", "turnbattle:story_kris", maxHp, 10f);
        krisEntityIds.put(player.method_5667(), Integer.MIN_VALUE); // sentinel
    }

    public static boolean isKrisBattle(class_3222 player, int entityId) {
        Integer k = krisEntityIds.get(player.method_5667());
        return k != null && k == entityId;
    }

    /**
     * Always clears the Kris ID first. Win or mercy finishes chapter index 1, opens chapter index
     * 2 at quest 0 unstarted and clears the ore flag; any other outcome string marks the quest
     * complete, which stops tick from watching the ambush.
     */
    public static void onKrisBattleEnd(class_3222 player, String outcome) {
        UUID uid = player.method_5667();
        krisEntityIds.remove(uid);
        BattleData data = BattleData.get(player.method_5682());
        BattleData.PlayerProgress prog = data.getOrCreate(uid);
        // "win" and "mercy" both count as success
        if ("win".equals(outcome) || "mercy".equals(outcome)) {
            // QUEST_EXP[1] holds one entry, so the length guard adds 0 exp rather than indexing
            // past the row.
            data.addExp(uid, QUEST_EXP[1].length > 1 ? QUEST_EXP[1][1] : 0);
            data.method_80();
            MobLevelManager.applyPlayerStats(player, prog.level, prog.playerStats);
            // storyChapterDone needs at least two entries here, and at least five for sendState.
            prog.storyChapterDone[1] = true;
            prog.storyUnlockedChapter = 2; prog.storyQuestIndex = 0;
            prog.storyQuestStarted = false; prog.storyQuestComplete = false;
            ch2q2DiamondPlayed.remove(uid);
            data.method_80();
            sendState(player, prog);
        } else {
            prog.storyQuestComplete = true;
            data.method_80();
            sendState(player, prog);
        }
    }

    /**
     * Reopens the quest and sets the retry flag, which onDiamondOreInspect consumes on the next
     * ore inspection.
     */
    private static void retryKris(class_3222 player, BattleData.PlayerProgress prog, BattleData data) {
        prog.storyQuestComplete = false;
        data.method_80();
        sendState(player, prog);
        krisRetry.add(player.method_5667());
    }

    public static final Set<UUID> krisRetry = new HashSet<>();
    /** Kris ambush trigger: fires once the player is 7 blocks from where the dialogue was armed. */
    private static void tickCh2Q2Ambush(class_3222 player) {
        UUID uid = player.method_5667();
        class_243 origin = ch2q2PostDialoguePos.get(uid);
        if (origin == null) return;
        if (BattleManager.playersInStoryDialogue.contains(uid)) return;
        if (BattleManager.activeBattles.containsKey(uid)) return;
        // Example: with origin (0,64,0), a player at (5,64,5) is about 7.07 away and the ambush
        // fires; at (4,64,4), about 5.66, it keeps waiting.
        if (player.method_19538().method_1022(origin) < 7.0) return;
        // Removed before the dialogue starts so that a later tick cannot fire the ambush again.
        ch2q2PostDialoguePos.remove(uid);
        // Play the ambush dialogue and queue the Kris battle
        player.method_5684(true);
        BattleManager.playersInStoryDialogue.add(uid);
        BattleManager.storyDialogueEnteredTick.put(uid, player.method_5682().method_30002().method_8510());
        pendingKrisBattle.add(uid);
        sendDialogue(player, KRIS_AMBUSH, false);
    }

    // ── Ori dialogue ──────────────────────────────────────────────────────────
    private static final String[] ORI_CULTIST_INTRO = {
        "\u001f* You notice a person in the distance. She's being... chased? By a group of hooded figures.",
        "\u001f* They race towards you, and she hides behind you. The cultists draw daggers.",
    };
    /**
     * Both Ori scripts end with the same Recruit or Say goodbye choice beat; they differ only in
     * their first beat.
     */
    private static final String[] ORI_POST_NORMAL = {
        "\u001f* The cultists run off. You look at the person they were chasing.",
        "Ori\u001f* Um- Hi! I'm... sorry, um. Sorry, about all of that. Th- Thank you for saving me! They, um...",
        "\u001f* She looks like she's trying to think of a way to explain herself, but fails completely.",
        "Ori\u001f* ... Anyways! Hi! I'm Ori, uh... Sorry I couldn't be of any help. I just, I'm not really strong. My mom always told me I have a lot of potential in magic, but... Hah, still can't figure it out!",
        "CHOICE\u001fRecruit\u001fSay goodbye.",
    };
    private static final String[] ORI_POST_RUTHLESS = {
        "\u001f* The enemies drop to the ground. You slowly turn to face the person they were chasing. She flinches.",
        "Ori\u001f* Um- Hi! I'm... sorry, um. Sorry, about all of that. Th- Thank you for saving me! They, um...",
        "\u001f* She looks like she's trying to think of a way to explain herself, but fails completely.",
        "Ori\u001f* ... Anyways! Hi! I'm Ori, uh... Sorry I couldn't be of any help. I just, I'm not really strong. My mom always told me I have a lot of potential in magic, but... Hah, still can't figure it out!",
        "CHOICE\u001fRecruit\u001fSay goodbye.",
    };
    private static final String[] ORI_RECRUIT = {
        "Ori\u001f* Oh- um, come along with you? Thank you! Uhm- you won't regret it! I think!",
    };
    private static final String[] ORI_GOODBYE = {
        "Ori\u001f* Right! Thank you again for your help! I, uh- I hope to see you again someday!",
    };

    // ── Network helpers ───────────────────────────────────────────────────────

    public static void sendState(class_3222 player, BattleData.PlayerProgress prog) {
        // Field order must match the reader: chapter and quest index as ints, the started and
        // complete flags, five chapter-done flags, then the storyMode config flag.
        class_2540 buf = PacketByteBufs.create();
        buf.method_53002(prog.storyUnlockedChapter); buf.method_53002(prog.storyQuestIndex);
        buf.method_52964(prog.storyQuestStarted); buf.method_52964(prog.storyQuestComplete);
        // Fixed at 5 to match TOTAL_CHAPTERS; a storyChapterDone array shorter than five would
        // throw here.
        for (int i = 0; i < 5; i++) buf.method_52964(prog.storyChapterDone[i]);
        buf.method_52964(TurnBattleConfig.get().storyMode);
        Net121.sendToClient(player, TurnBattleMod.STORY_STATE, buf);
    }

    /**
     * Writes the beat count first, so the reader knows how many strings follow, then each beat
     * with 4096 passed as its length limit, then the spawnSheepy flag, which every call in this
     * class passes as false.
     */
    private static void sendDialogue(class_3222 player, String[] beats, boolean spawnSheepy) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_53002(beats.length);
        for (String b : beats) buf.method_10788(b, 4096);
        buf.method_52964(spawnSheepy);
        Net121.sendToClient(player, TurnBattleMod.STORY_DIALOGUE, buf);
    }
}
