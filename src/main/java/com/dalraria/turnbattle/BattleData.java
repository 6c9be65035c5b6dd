/*
 * Keeps the progress of every player for the turn-based battle game in a map keyed by player UUID,
 * and converts that map to and from NBT so it persists with the world. Each PlayerProgress holds
 * level and exp, class, race, soul, equipment, quest and route flags, and stats and skill trees
 * for the player and for every party member. get() returns the instance for a server, handing the
 * constructor and readNbt over as the factories for a fresh and a loaded copy. getOrCreate and
 * addExp change entries, and method_75 writes the whole map back out as one list under "players".
 * The needs* checks assume an order of setup: class first, then intro, then world type.
 */
package com.dalraria.turnbattle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2499;

public class BattleData extends class_18 {
    /**
     * Name under which get() stores and finds this data; with a different name, get() would not
     * find data saved under this one.
     */
    private static final String KEY = "turnbattle_data";

    /**
     * Mutable progress of one player whose public fields other code reads and writes directly; the
     * defaults here are what a new player starts with and what a load keeps for any key missing
     * from the save.
     */
    public static class PlayerProgress {
        /**
         * Starts at 1 and addExp stops raising it at 70; exp holds only the progress toward the
         * next level, not a lifetime total.
         */
        public int level = 1;
        public int savedLevel = 1;
        public long savedPlaytimeSec = 0;
        public String lastBiome = null;
        public int exp = 0;
        public PlayerClass playerClass = null;
        public CharacterRace playerRace = null;
        public boolean soulRemoved = false;
        public final java.util.Set<String> favoriteFood = new java.util.HashSet<>();
        /**
         * A LinkedHashSet keeps souls in the order they were absorbed, so the saved list and the
         * reloaded set keep that order; the other sets here are HashSets and keep none.
         */
        public java.util.Set<String> absorbedSouls = new java.util.LinkedHashSet<>(); // Absorbed soul traits
        public MonsterWeapon monsterWeapon = null;
        /**
         * NONE stands for no active member and is never null by default; addExp skips party
         * levelling while it is NONE.
         */
        public PartyMember partyMember = PartyMember.NONE;
        public String vesselName = null;
        public int vesselChoice = 0;
        public boolean introSeen = false;
        public boolean worldTypeSeen = false;
        // Party member HP carried across battles (-1 = full HP)
        public float partyMemberHp = -1f;
        // Persistent equipped weapon
        public net.minecraft.class_1799 equippedWeapon = null;
        public net.minecraft.class_1799 partyEquippedWeapon = null;
        // Persistent equipped accessory
        public net.minecraft.class_1799 equippedAccessory = null;
        // Persistent equipped armor (two slots)
        public net.minecraft.class_1799[] equippedArmor = new net.minecraft.class_1799[]{
            net.minecraft.class_1799.field_8037, net.minecraft.class_1799.field_8037};
        // Battle style
        public BattleStyle battleStyle = BattleStyle.BULLET_HELL;
        public SoulType soulType = null;
        public boolean determinationUsed = false;
        public boolean freeRollUsed = false;
        // Story quest progress
        public int storyUnlockedChapter = 0;          // 0=none, N=chapter N unlocked (1-5)
        public int storyQuestIndex = 0;
        public boolean storyQuestStarted = false;
        public boolean storyQuestComplete = false;
        /**
         * One flag per chapter, five in all, saved as an int array of 0 and 1.
         */
        public final boolean[] storyChapterDone = new boolean[5];
        // Questline node progress
        public String activeQuestlineId = null;
        public int questNodeIndex = 0;
        public boolean questNodeComplete = false;
        // Dark Fountain seals unlocked
        public int darkFountainSeals = 0;
        // Questline progress
        public int questlineNodeIndex = 0;
        public boolean questlineNodeDone = false;
        public final java.util.Set<String> completedQuestlines = new java.util.HashSet<>();
        // Quest route state
        public int routeKills = 0;
        public boolean routeSpared = false;
        public boolean shownKillWarning = false;
        public boolean ruthlessCancelled = false;
        public boolean isRuthless = false;
        // Skill points
        public int skillPoints = 0;
        // Unlocked skills
        public final java.util.Set<String> unlockedSkills = new java.util.HashSet<>();
        // Stat Tree system
        public final java.util.Set<String> unequippedSkills = new java.util.HashSet<>();
        /**
         * Six bonuses; method_75 writes the whole array and readNbt copies back at most six
         * entries.
         */
        public int[] treeStatBonuses = new int[6];
        // Party member stats and skill trees
        public final int[] partySkillPoints = new int[PartyMember.values().length];
        /**
         * Built as a raw HashSet array because a generic array cannot be created directly; the
         * initializer below fills every slot.
         */
        public final java.util.Set<String>[] partyUnlockedSkills = new java.util.HashSet[PartyMember.values().length];
        public CharStats playerStats = new CharStats();
        public final CharStats[] partyStats = new CharStats[PartyMember.values().length];
        // Per-party-member levels
        public final int[] partyLevels = new int[PartyMember.values().length];
        {
            // Runs for each new PlayerProgress so no party slot is null; members start at level 1
            // like the player, and readNbt replaces only the members present in the save.
            for (int i = 0; i < partyStats.length; i++) partyStats[i] = new CharStats();
            for (int i = 0; i < partyLevels.length; i++) partyLevels[i] = 1;
            for (int i = 0; i < partyUnlockedSkills.length; i++) partyUnlockedSkills[i] = new java.util.HashSet<>();
        }
    }

    /**
     * Package-private so readNbt can fill it directly while building a loaded instance.
     */
    final Map<UUID, PlayerProgress> players = new HashMap<>();

    /**
     * Returns the live map, so changes through it go straight into this data.
     */
    public Map<UUID, PlayerProgress> players() { return players; }

    public PlayerProgress getOrCreate(UUID uuid) {
        // Creates default progress on first access and stores it in the map; this method does not
        // call method_80, which in this class only addExp calls.
        return players.computeIfAbsent(uuid, k -> new PlayerProgress());
    }

    public boolean needsIntro(UUID uuid) {
        // No entry or no class yet gives false, so the intro is never asked for before a class is
        // chosen.
        PlayerProgress p = players.get(uuid);
        if (p == null || p.playerClass == null) return false;
        // Stays true until the intro is seen, a soul type is set and the vessel name is non-empty;
        // any one missing brings the player back to the intro.
        return !p.introSeen || p.soulType == null || p.vesselName == null || p.vesselName.isEmpty();
    }

    public boolean needsWorldTypePicker(UUID uuid) {
        PlayerProgress p = players.get(uuid);
        // True only after the intro was seen and before the world type is; a player with no entry
        // gives false.
        return p != null && p.introSeen && !p.worldTypeSeen;
    }

    /** True if the player has no progress or hasn't chosen a class yet. */
    public boolean needsClass(UUID uuid) {
        PlayerProgress p = players.get(uuid);
        // An unknown UUID counts as needing a class without creating an entry.
        return p == null || p.playerClass == null;
    }

    /** EXP required to advance FROM {@code level} TO {@code level+1}. */
    public static int expNeeded(int level) { return 30 + (level - 1) * 40; }

    /**
     * Adds {@code amount} exp to the player, applying level-ups (and skill points)
     * if thresholds are crossed, up to level 70. Returns how many levels were gained.
     * Also levels up the player's active party member at the same rate.
     */
    public int addExp(UUID uuid, int amount) {
        // Goes through getOrCreate, so granting exp to a player with no entry creates one first.
        PlayerProgress prog = getOrCreate(uuid);
        // Exp is added before levelling; a negative amount can push exp below zero but never
        // lowers the level.
        prog.exp += amount;
        int gained = 0;
        // Spends exp one threshold at a time using expNeeded, 30 + (level - 1) * 40. Example:
        // level 1, exp 0, amount 100 gives 100 >= 30 so level 2 with exp 70, then 70 >= 70 so
        // level 3 with exp 0, then 0 < 110 stops; returns 2. At level 70 the loop stops and exp
        // keeps piling up.
        while (prog.level < 70 && prog.exp >= expNeeded(prog.level)) {
            prog.exp -= expNeeded(prog.level);
            prog.level++;
            // Each level grants CharStats.POINTS_PER_LEVEL unspent stat points and three skill
            // points, and the active member gets the same.
            prog.playerStats.unspent += CharStats.POINTS_PER_LEVEL;
            prog.skillPoints += 3;
            // Level party member alongside the player
            if (prog.partyMember != PartyMember.NONE) {
                // Only the member active at the time of the gain levels; the others keep their
                // levels.
                int mi = prog.partyMember.ordinal();
                // The member's cap of 70 is checked on its own, so a capped member is skipped
                // while the player keeps levelling, and gained counts the player's levels only.
                if (prog.partyLevels[mi] < 70) {
                    prog.partyLevels[mi]++;
                    prog.partyStats[mi].unspent += CharStats.POINTS_PER_LEVEL;
                    prog.partySkillPoints[mi] += 3;
                }
            }
            gained++;
        }
        // The data is marked dirty on every call, so an exp gain below a threshold is saved too.
        method_80();
        return gained;
    }

    // ── NBT ───────────────────────────────────────────────────────────────────

    public net.minecraft.class_2487 method_75(net.minecraft.class_2487 nbt, net.minecraft.class_7225.class_7874 lookup) {
        // Each player becomes one compound tag in this list, in the map's iteration order.
        class_2499 list = new class_2499();
        players.forEach((uuid, prog) -> {
            net.minecraft.class_2487 tag = new net.minecraft.class_2487();
            // The UUID goes inside each tag because the list has no keys; readNbt uses it to
            // rebuild the map.
            tag.method_25927("uuid", uuid);
            tag.method_10569("level",   prog.level);
            tag.method_10569("savedLevel", prog.savedLevel);
            tag.method_10544("savedPlaytimeSec", prog.savedPlaytimeSec);
            // Nullable strings and enums are written only when set, so on load a missing key
            // leaves the field null.
            if (prog.lastBiome != null) tag.method_10582("lastBiome", prog.lastBiome);
            tag.method_10569("exp",     prog.exp);
            // Enums are stored by name(), so renaming a constant makes saved values under the old
            // name load as null, since readNbt drops unknown names.
            if (prog.playerClass != null) tag.method_10582("class", prog.playerClass.name());
            if (prog.playerRace  != null) tag.method_10582("race",  prog.playerRace.name());
            tag.method_10556("soulRemoved", prog.soulRemoved);
            net.minecraft.class_2499 favList = new net.minecraft.class_2499();
            for (String f : prog.favoriteFood) favList.add(net.minecraft.class_2519.method_23256(f));
            tag.method_10566("favoriteFood", favList);
            net.minecraft.class_2499 absorbArr = new net.minecraft.class_2499();
            for (String s : prog.absorbedSouls) absorbArr.add(net.minecraft.class_2519.method_23256(s));
            tag.method_10566("absorbedSouls", absorbArr);
            if (prog.monsterWeapon != null) tag.method_10582("monsterWeapon", prog.monsterWeapon.name());
            // Written without a null check since the field defaults to NONE.
            tag.method_10582("party", prog.partyMember.name());
            if (prog.vesselName != null) tag.method_10582("vesselName", prog.vesselName);
            tag.method_10569("vesselChoice", prog.vesselChoice);
            tag.method_10556("introSeen", prog.introSeen);
            tag.method_10556("worldTypeSeen", prog.worldTypeSeen);
            tag.method_10548("partyMemberHp", prog.partyMemberHp);
            // Null and empty stacks (method_7960) write no key, so on load the field keeps its
            // default of null.
            if (prog.equippedWeapon != null && !prog.equippedWeapon.method_7960()) {
                net.minecraft.class_2487 weaponTag = new net.minecraft.class_2487();
                weaponTag = (net.minecraft.class_2487) prog.equippedWeapon.method_57358(lookup);
                tag.method_10566("equippedWeapon", weaponTag);
            }
            if (prog.partyEquippedWeapon != null && !prog.partyEquippedWeapon.method_7960()) {
                net.minecraft.class_2487 partyWeaponTag = new net.minecraft.class_2487();
                partyWeaponTag = (net.minecraft.class_2487) prog.partyEquippedWeapon.method_57358(lookup);
                tag.method_10566("partyEquippedWeapon", partyWeaponTag);
            }
            if (prog.equippedAccessory != null && !prog.equippedAccessory.method_7960()) {
                net.minecraft.class_2487 accTag = new net.minecraft.class_2487();
                accTag = (net.minecraft.class_2487) prog.equippedAccessory.method_57358(lookup);
                tag.method_10566("equippedAccessory", accTag);
            }
            // A null style is written as ordinal 0.
            tag.method_10569("battleStyle", prog.battleStyle != null ? prog.battleStyle.ordinal() : 0);
            // equippedArmor
            for (int ai = 0; ai < 2; ai++) {
                net.minecraft.class_1799 ap = prog.equippedArmor[ai];
                if (ap != null && !ap.method_7960()) {
                    net.minecraft.class_2487 apTag = new net.minecraft.class_2487();
                    apTag = (net.minecraft.class_2487) ap.method_57358(lookup);
                    tag.method_10566("equippedArmor" + ai, apTag);
                }
            }
            // player stats
            tag.method_10566("playerStats", prog.playerStats.toNbt());
            if (prog.soulType != null) tag.method_10582("soulType", prog.soulType.name());
            tag.method_10556("determinationUsed", prog.determinationUsed);
            tag.method_10556("freeRollUsed", prog.freeRollUsed);
            tag.method_10569("darkFountainSeals", prog.darkFountainSeals);
            if (prog.activeQuestlineId != null) tag.method_10582("activeQuestlineId", prog.activeQuestlineId);
            tag.method_10569("questlineNodeIndex", prog.questlineNodeIndex);
            tag.method_10556("questlineNodeDone", prog.questlineNodeDone);
            net.minecraft.class_2499 qlList = new net.minecraft.class_2499();
            for (String q : prog.completedQuestlines) qlList.add(net.minecraft.class_2519.method_23256(q));
            tag.method_10566("completedQuestlines", qlList);
            // Story quest
            tag.method_10569("storyUnlockedChapter", prog.storyUnlockedChapter);
            tag.method_10569("storyQuestIndex", prog.storyQuestIndex);
            tag.method_10556("storyQuestStarted", prog.storyQuestStarted);
            tag.method_10556("storyQuestComplete", prog.storyQuestComplete);
            // Booleans become 0 or 1 so the five flags fit in one int array.
            int[] chDone = new int[5];
            for (int ci = 0; ci < 5; ci++) chDone[ci] = prog.storyChapterDone[ci] ? 1 : 0;
            tag.method_10539("storyChapterDone", chDone);
            if (prog.activeQuestlineId != null) tag.method_10582("activeQuestlineId", prog.activeQuestlineId);
            tag.method_10569("questNodeIndex", prog.questNodeIndex);
            tag.method_10556("questNodeComplete", prog.questNodeComplete);
            // Quest routes
            tag.method_10569("routeKills", prog.routeKills);
            tag.method_10556("routeSpared", prog.routeSpared);
            tag.method_10556("shownKillWarning", prog.shownKillWarning);
            tag.method_10556("ruthlessCancelled", prog.ruthlessCancelled);
            tag.method_10556("isRuthless", prog.isRuthless);
            if (prog.activeQuestlineId != null) tag.method_10582("activeQuestlineId", prog.activeQuestlineId);
            tag.method_10569("questNodeIndex", prog.questNodeIndex);
            tag.method_10556("questNodeComplete", prog.questNodeComplete);
            // Party stats and levels
            net.minecraft.class_2487 partyStatsTag = new net.minecraft.class_2487();
            net.minecraft.class_2487 partyLevelsTag = new net.minecraft.class_2487();
            // One entry per PartyMember constant, NONE included, keyed by constant name.
            for (PartyMember m : PartyMember.values()) {
                int mi = m.ordinal();
                partyStatsTag.method_10566(m.name(), prog.partyStats[mi].toNbt());
                partyLevelsTag.method_10569(m.name(), prog.partyLevels[mi]);
            }
            tag.method_10566("partyStats", partyStatsTag);
            tag.method_10566("partyLevels", partyLevelsTag);
            // Stat Tree data
            tag.method_10569("skillPoints", prog.skillPoints);
            // The bonuses are wrapped as an int-array tag; readNbt reads them back with
            // method_10561 and copies them.
            net.minecraft.class_2495 tsbArr = new net.minecraft.class_2495(prog.treeStatBonuses);
            tag.method_10566("treeStatBonuses", tsbArr);
            net.minecraft.class_2499 skillList = new net.minecraft.class_2499();
            for (String s : prog.unlockedSkills) skillList.add(net.minecraft.class_2519.method_23256(s));
            tag.method_10566("unlockedSkills", skillList);
            net.minecraft.class_2499 uneqList = new net.minecraft.class_2499();
            for (String s : prog.unequippedSkills) uneqList.add(net.minecraft.class_2519.method_23256(s));
            tag.method_10566("unequippedSkills", uneqList);
            net.minecraft.class_2487 partySpTag = new net.minecraft.class_2487();
            net.minecraft.class_2487 partySkillsTag = new net.minecraft.class_2487();
            for (PartyMember m : PartyMember.values()) {
                int mi = m.ordinal();
                partySpTag.method_10569(m.name(), prog.partySkillPoints[mi]);
                net.minecraft.class_2499 psl = new net.minecraft.class_2499();
                for (String s : prog.partyUnlockedSkills[mi]) psl.add(net.minecraft.class_2519.method_23256(s));
                partySkillsTag.method_10566(m.name(), psl);
            }
            tag.method_10566("partySkillPoints", partySpTag);
            tag.method_10566("partyUnlockedSkills", partySkillsTag);
            list.add(tag);
        });
        // The player list is attached under "players" to the tag passed in, and that same tag is
        // returned.
        nbt.method_10566("players", list);
        return nbt;
    }

    /**
     * Builds a fresh BattleData from a saved tag; nearly every field is read only when its key
     * exists, so saves missing newer keys load with the defaults from PlayerProgress.
     */
    public static BattleData readNbt(net.minecraft.class_2487 nbt, net.minecraft.class_7225.class_7874 lookup) {
        BattleData data = new BattleData();
        // Each element of the list is read back as one player's compound tag.
        net.minecraft.class_2499 list = nbt.method_10554("players", 10);
        for (int i = 0; i < list.size(); i++) {
            net.minecraft.class_2487 tag = list.method_10602(i);
            java.util.UUID uuid = tag.method_25926("uuid");
            PlayerProgress prog = new PlayerProgress();
            // Level and exp are read without a presence check, unlike most fields below.
            prog.level = tag.method_10550("level");
            if (tag.method_10545("savedLevel")) prog.savedLevel = tag.method_10550("savedLevel");
            if (tag.method_10545("savedPlaytimeSec")) prog.savedPlaytimeSec = tag.method_10537("savedPlaytimeSec");
            if (tag.method_10545("lastBiome")) prog.lastBiome = tag.method_10558("lastBiome");
            prog.exp     = tag.method_10550("exp");
            if (tag.method_10545("class")) {
                // An unknown constant name throws IllegalArgumentException, which is swallowed so
                // the field stays null and the rest of the player still loads.
                try { prog.playerClass = PlayerClass.valueOf(tag.method_10558("class")); }
                catch (IllegalArgumentException ignored) {}
            }
            if (tag.method_10545("race")) {
                try { prog.playerRace = CharacterRace.valueOf(tag.method_10558("race")); }
                catch (IllegalArgumentException ignored) {}
            }
            // Saves without a race entry default to HUMAN once the intro was seen.
            if (prog.playerRace == null && tag.method_10577("introSeen")) prog.playerRace = CharacterRace.HUMAN;
            prog.soulRemoved       = tag.method_10577("soulRemoved");
            if (tag.method_10545("favoriteFood")) {
                // Names are added into the set the field starts with, so repeated entries collapse
                // into one.
                net.minecraft.class_2499 favL = tag.method_10554("favoriteFood", 8);
                for (int fi = 0; fi < favL.size(); fi++) prog.favoriteFood.add(favL.method_10608(fi));
            }
            if (tag.method_10545("absorbedSouls")) {
                net.minecraft.class_2499 arr = tag.method_10554("absorbedSouls", 8);
                for (int ai = 0; ai < arr.size(); ai++) prog.absorbedSouls.add(arr.method_10608(ai));
            }
            if (tag.method_10545("monsterWeapon")) {
                try { prog.monsterWeapon = MonsterWeapon.valueOf(tag.method_10558("monsterWeapon")); }
                catch (IllegalArgumentException ignored) {}
            }
            if (tag.method_10545("party")) {
                // An unknown party name keeps the default NONE.
                try { prog.partyMember = PartyMember.valueOf(tag.method_10558("party")); }
                catch (IllegalArgumentException ignored) {}
            }
            if (tag.method_10545("vesselName")) prog.vesselName = tag.method_10558("vesselName");
            if (tag.method_10545("vesselChoice")) prog.vesselChoice = tag.method_10550("vesselChoice");
            // Read without a presence check, like soulRemoved above.
            prog.introSeen         = tag.method_10577("introSeen");
            if (tag.method_10545("worldTypeSeen")) prog.worldTypeSeen = tag.method_10577("worldTypeSeen");
            if (tag.method_10545("partyMemberHp")) prog.partyMemberHp = tag.method_10583("partyMemberHp");
            if (tag.method_10545("equippedWeapon")) {
                // An absent key leaves the field null, while a stack that fails to decode becomes
                // class_1799.field_8037, the value the armor slots start with.
                prog.equippedWeapon = net.minecraft.class_1799.method_57360(lookup, tag.method_10562("equippedWeapon"))
                    .orElse(net.minecraft.class_1799.field_8037);
            }
            if (tag.method_10545("partyEquippedWeapon")) {
                prog.partyEquippedWeapon = net.minecraft.class_1799.method_57360(lookup, tag.method_10562("partyEquippedWeapon"))
                    .orElse(net.minecraft.class_1799.field_8037);
            }
            if (tag.method_10545("equippedAccessory")) {
                prog.equippedAccessory = net.minecraft.class_1799.method_57360(lookup, tag.method_10562("equippedAccessory"))
                    .orElse(net.minecraft.class_1799.field_8037);
            }
            if (tag.method_10545("battleStyle")) {
                int bsOrd = tag.method_10550("battleStyle");
                BattleStyle[] bsVals = BattleStyle.values();
                // The range check turns an ordinal outside the current enum into BULLET_HELL
                // instead of an index error.
                prog.battleStyle = bsOrd >= 0 && bsOrd < bsVals.length ? bsVals[bsOrd] : BattleStyle.BULLET_HELL;
            }
            for (int ai = 0; ai < 2; ai++) {
                String key = "equippedArmor" + ai;
                if (tag.method_10545(key)) {
                    prog.equippedArmor[ai] = net.minecraft.class_1799.method_57360(lookup, tag.method_10562(key))
                        .orElse(net.minecraft.class_1799.field_8037);
                }
            }
            if (tag.method_10545("playerStats")) {
                // Without a saved entry the player keeps the fresh CharStats from the field
                // default.
                prog.playerStats = CharStats.fromNbt(tag.method_10562("playerStats"));
            }
            if (tag.method_10545("soulType")) {
                try { prog.soulType = SoulType.valueOf(tag.method_10558("soulType")); }
                catch (IllegalArgumentException ignored) {}
            }
            if (tag.method_10545("determinationUsed")) prog.determinationUsed = tag.method_10577("determinationUsed");
            if (tag.method_10545("freeRollUsed"))      prog.freeRollUsed      = tag.method_10577("freeRollUsed");
            if (tag.method_10545("darkFountainSeals")) prog.darkFountainSeals = tag.method_10550("darkFountainSeals");
            // An empty stored id loads as null, so no active questline is set.
            if (tag.method_10545("activeQuestlineId"))  { String _aqid = tag.method_10558("activeQuestlineId"); prog.activeQuestlineId = _aqid.isEmpty() ? null : _aqid; }
            if (tag.method_10545("questlineNodeIndex")) prog.questlineNodeIndex = tag.method_10550("questlineNodeIndex");
            if (tag.method_10545("questlineNodeDone"))  prog.questlineNodeDone  = tag.method_10577("questlineNodeDone");
            if (tag.method_10545("completedQuestlines")) {
                net.minecraft.class_2499 qlList = tag.method_10554("completedQuestlines", 8);
                for (int ci = 0; ci < qlList.size(); ci++) prog.completedQuestlines.add(qlList.method_10608(ci));
            }
            if (tag.method_10545("storyUnlockedChapter")) prog.storyUnlockedChapter = tag.method_10550("storyUnlockedChapter");
            if (tag.method_10545("storyQuestIndex"))    prog.storyQuestIndex    = tag.method_10550("storyQuestIndex");
            if (tag.method_10545("storyQuestStarted"))  prog.storyQuestStarted  = tag.method_10577("storyQuestStarted");
            if (tag.method_10545("storyQuestComplete")) prog.storyQuestComplete = tag.method_10577("storyQuestComplete");
            if (tag.method_10545("storyChapterDone")) {
                int[] arr = tag.method_10561("storyChapterDone");
                // Copies min(5, length) entries, so a shorter array leaves the remaining chapters
                // false and extra entries are ignored.
                for (int ci = 0; ci < 5 && ci < arr.length; ci++) prog.storyChapterDone[ci] = arr[ci] != 0;
            }
            if (tag.method_10545("activeQuestlineId"))  { String _aqid = tag.method_10558("activeQuestlineId"); prog.activeQuestlineId = _aqid.isEmpty() ? null : _aqid; }
            if (tag.method_10545("questNodeIndex"))    prog.questNodeIndex    = tag.method_10550("questNodeIndex");
            if (tag.method_10545("questNodeComplete")) prog.questNodeComplete = tag.method_10577("questNodeComplete");
            if (tag.method_10545("routeKills"))         prog.routeKills        = tag.method_10550("routeKills");
            if (tag.method_10545("routeSpared"))        prog.routeSpared       = tag.method_10577("routeSpared");
            if (tag.method_10545("shownKillWarning"))   prog.shownKillWarning  = tag.method_10577("shownKillWarning");
            if (tag.method_10545("ruthlessCancelled"))  prog.ruthlessCancelled = tag.method_10577("ruthlessCancelled");
            if (tag.method_10545("isRuthless")) prog.isRuthless = tag.method_10577("isRuthless");
            if (tag.method_10545("activeQuestlineId"))  { String _aqid = tag.method_10558("activeQuestlineId"); prog.activeQuestlineId = _aqid.isEmpty() ? null : _aqid; }
            if (tag.method_10545("questNodeIndex"))    prog.questNodeIndex    = tag.method_10550("questNodeIndex");
            if (tag.method_10545("questNodeComplete")) prog.questNodeComplete = tag.method_10577("questNodeComplete");
            // Party stats and levels (backwards compatible)
            if (tag.method_10545("partyStats")) {
                // Members missing from the saved compound keep the fresh CharStats made by the
                // initializer.
                net.minecraft.class_2487 ps = tag.method_10562("partyStats");
                for (PartyMember m : PartyMember.values()) {
                    if (ps.method_10545(m.name()))
                        prog.partyStats[m.ordinal()] = CharStats.fromNbt(ps.method_10562(m.name()));
                }
            }
            // Members missing from the saved compound keep level 1.
            if (tag.method_10545("partyLevels")) {
                net.minecraft.class_2487 pl = tag.method_10562("partyLevels");
                for (PartyMember m : PartyMember.values())
                    if (pl.method_10545(m.name())) prog.partyLevels[m.ordinal()] = pl.method_10550(m.name());
            }
            // Stat Tree data
            if (tag.method_10545("skillPoints")) prog.skillPoints = tag.method_10550("skillPoints");
            if (tag.method_10545("treeStatBonuses")) {
                int[] loaded = tag.method_10561("treeStatBonuses");
                // Copies at most six values; extra saved values are ignored and missing ones stay
                // 0.
                for (int j = 0; j < 6 && j < loaded.length; j++) prog.treeStatBonuses[j] = loaded[j];
            }
            if (tag.method_10545("unlockedSkills")) {
                net.minecraft.class_2499 sl = tag.method_10554("unlockedSkills", 8);
                for (int j = 0; j < sl.size(); j++) prog.unlockedSkills.add(sl.method_10608(j));
            }
            if (tag.method_10545("unequippedSkills")) {
                net.minecraft.class_2499 ul = tag.method_10554("unequippedSkills", 8);
                for (int j = 0; j < ul.size(); j++) prog.unequippedSkills.add(ul.method_10608(j));
            }
            if (tag.method_10545("partySkillPoints")) {
                net.minecraft.class_2487 psp = tag.method_10562("partySkillPoints");
                for (PartyMember m : PartyMember.values())
                    if (psp.method_10545(m.name())) prog.partySkillPoints[m.ordinal()] = psp.method_10550(m.name());
            }
            if (tag.method_10545("partyUnlockedSkills")) {
                net.minecraft.class_2487 pus = tag.method_10562("partyUnlockedSkills");
                for (PartyMember m : PartyMember.values()) {
                    if (pus.method_10545(m.name())) {
                        net.minecraft.class_2499 psl = pus.method_10554(m.name(), 8);
                        // Skills are added into the set the initializer made for that member's
                        // ordinal.
                        for (int j = 0; j < psl.size(); j++) prog.partyUnlockedSkills[m.ordinal()].add(psl.method_10608(j));
                    }
                }
            }
            // If two tags carry the same UUID, the later one replaces the earlier in the map.
            data.players.put(uuid, prog);
        }
        return data;
    }

    public static BattleData get(net.minecraft.server.MinecraftServer server) {
        // The data is held by the state manager of the world that server.method_3847 returns for
        // class_1937.field_25179, whatever world a player is in.
        net.minecraft.class_26 mgr = server.method_3847(net.minecraft.class_1937.field_25179).method_17983();
        // The constructor and readNbt are handed over as the factories for a fresh and a loaded
        // instance, both under KEY; the cast relies on that lookup returning this class.
        return (BattleData) mgr.method_17924(
                new class_18.class_8645(BattleData::new, BattleData::readNbt, null),
                KEY);
    }
}
