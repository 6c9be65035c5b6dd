/*
 * Maps entity type keys to the ordered ACT menu for each mob type, falling back to a generic menu
 * for types with no custom acts. The static initializer fills MOB_ACTS once when the class loads,
 * and several keys share one list instance. getActs removes any namespace prefix from the key,
 * looks it up, and returns either the mob's list or DEFAULT. ActEntry is a record whose static
 * factories each set a single optional effect and leave every other effect at its neutral value.
 */
package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Mob-specific ACT menu definitions for the ACT Bro hat.
 * Uses entity type registry IDs (the part after the colon, e.g. "zombie", "warden").
 * Falls back to DEFAULT if the mob has no custom acts.
 */
public class ActDefs {

    /**
     * One menu option. participants matches the label suffix throughout the tables: "(P2)" entries
     * use 2 and "(P2 + P3)" entries use 3. logName is a shorter form of name, for example
     * "Convince" for "Convince (P2 + P3)". The fields confuseTurns, sleepCheck, buffAtk, buffDef
     * and shieldTurns are independent effect slots, and 0, false or "" means the slot is off.
     */
    public record ActEntry(
        String name,
        String logName,
        int participants,     // 1, 2, or 3
        int mercyPct,         // mercy added on success (0 = none)
        String logText,       // free text appended to flavor log
        int confuseTurns,     // >0 = confuse the target on success
        boolean sleepCheck,   // if true, the act depends on how Tired the target is
        String sleepLog,      // flavor log text when sleep condition fails
        int buffAtk,          // ATK modifier applied to THIS monster on success
        int buffDef,          // DEF modifier applied to THIS monster on success
        int shieldTurns       // if >0, player gains a shield for this many turns
    ) {
        /** Convenience constructor for the common case (no confuse, no sleep check, no buff). */
        public ActEntry(String name, String logName, int participants, int mercyPct, String logText) {
            // Delegates to the canonical constructor with every effect slot off, so the act only
            // adds mercyPct and writes logText.
            this(name, logName, participants, mercyPct, logText, 0, false, "", 0, 0, 0);
        }

        /** Confuse-on-success variant. */
        public static ActEntry confused(String name, String logName, int participants, int mercyPct, String logText, int confuseTurns) {
            // Identical to the short constructor except for confuseTurns, for example Plead in
            // DEFAULT with 10 mercy and 2 turns of confusion.
            return new ActEntry(name, logName, participants, mercyPct, logText, confuseTurns, false, "", 0, 0, 0);
        }

        /** Sleep-gated variant: sleepLog is used when the target isn't Tired enough. */
        public static ActEntry sleepGated(String name, String logName, int participants, int mercyPct, String logText, String sleepLog) {
            // Sets sleepCheck to true and supplies the alternate log line. mercyPct still applies,
            // for example the Warden's Hide with 7.
            return new ActEntry(name, logName, participants, mercyPct, logText, 0, true, sleepLog, 0, 0, 0);
        }

        /** Buff-on-success variant: modifies this monster's ATK/DEF. */
        public static ActEntry withBuff(String name, String logName, int participants, int mercyPct, String logText, int buffAtk, int buffDef) {
            // Only the two stat modifiers change, and they can be negative. Enderman Stare gives
            // -10 ATK and +15 DEF with 0 mercy.
            return new ActEntry(name, logName, participants, mercyPct, logText, 0, false, "", buffAtk, buffDef, 0);
        }

        /** Shield-on-success variant: player gains a shield for N turns. */
        public static ActEntry withShield(String name, String logName, int participants, int mercyPct, String logText, int shieldTurns) {
            // Only shieldTurns is set. The Wither's Prepare uses 3 and adds no mercy.
            return new ActEntry(name, logName, participants, mercyPct, logText, 0, false, "", 0, 0, shieldTurns);
        }
    }

    // Shared acts
    public static final ActEntry CHECK = new ActEntry("Check", "Check", 1, 0, "__CHECK__");
    /**
     * CHECK and SHINE carry a double-underscore marker string in logText instead of flavor prose.
     * CHECK is the first entry of DEFAULT and of every per-mob list below, so it always occupies
     * the top menu slot.
     */
    public static final ActEntry SHINE = new ActEntry("Shine", "Shine", 1, 0, "__SHINE__");

    // ── Default fallback ─────────────────────────────────────────────────

    public static final List<ActEntry> DEFAULT = List.of(
        CHECK,
        new ActEntry("Talk", "Talk", 1, 20,
            "You talk to the enemy, trying to strike up conversation. They're not sure what to think."),
        ActEntry.confused("Plead", "Plead", 1, 10,
            "You plead with the enemy not to hurt you. They're not sure what to think.", 2),
        new ActEntry("Convince (P2 + P3)", "Convince", 3, 55,
            "You and your allies strike up a genuine argument over why you should live. They ponder it.")
    );

    // ── Per-mob ACT definitions ──────────────────────────────────────────

    private static final Map<String, List<ActEntry>> MOB_ACTS = new LinkedHashMap<>();

    static {
        // ── Hostile ─────────────────────────────────────────────────────

        List<ActEntry> zombieActs = new ArrayList<>();
        // The insertion order of each list is the menu order, so CHECK is added first here as in
        // every other list.
        zombieActs.add(CHECK);
        zombieActs.add(new ActEntry("Mimic", "Mimic", 1, 25,
            "You raise your arms and make a groaning noise. The zombie is confused but feels weirdly appreciated."));
        zombieActs.add(new ActEntry("Thriller (P2 + P3)", "Thriller", 3, 80,
            "You and your allies dance in perfect unison. The zombie cannot help but be impressed."));
        // The same ArrayList instance is stored under all six keys. Any later change to it through
        // getActs changes the menu for the whole zombie family at once.
        for (String id : new String[]{"zombie", "drowned", "husk", "zombie_villager", "zombified_piglin", "zombie_horse"}) {
            MOB_ACTS.put(id, zombieActs);
        }

        List<ActEntry> skeletonActs = new ArrayList<>();
        skeletonActs.add(CHECK);
        skeletonActs.add(new ActEntry("Practice", "Practice", 1, 35,
            "You make a bow firing motion with your hands. The skeleton admires your form."));
        skeletonActs.add(new ActEntry("Joke", "Joke", 1, 10,
            "You ask, \"What is a skeleton's favorite snack?\" The skeleton stares at you. "
            + "Wordlessly. Because it can't talk back. Duh."));
        // Calls the canonical constructor directly with confuseTurns 3 and mercy 0. This is
        // equivalent to ActEntry.confused(..., 0, ..., 3), so Shake only confuses.
        skeletonActs.add(new ActEntry("Shake", "Shake", 1, 0,
            "You raise your arms and wiggle. The skeleton wonders how you can do that "
            + "so perfectly with a skeleton inside of you.", 3, false, "", 0, 0, 0));
        // Shares one list across four keys, the same way as the zombie group.
        for (String id : new String[]{"skeleton", "stray", "wither_skeleton", "bogged"}) {
            MOB_ACTS.put(id, skeletonActs);
        }

        // Wrapping List.of in an ArrayList makes each per-mob list mutable. DEFAULT is a plain
        // List.of, so adding to or removing from it throws UnsupportedOperationException.
        MOB_ACTS.put("creeper", new ArrayList<>(List.of(
            CHECK,
            new ActEntry("Hiss", "Hiss", 1, 0,
                "You hiss at the creeper. It hisses back... you're better off running, at this point.")
        )));

        // Of the three Enderman acts, Stare changes stats and adds no mercy, Avoid adds 20, and
        // the two-person Gift adds 45.
        MOB_ACTS.put("enderman", new ArrayList<>(List.of(
            CHECK,
            ActEntry.withBuff("Stare", "Stare", 1, 0,
                "You make eye contact with the Enderman. It gets angry!",
                -10, // ATK modifier
                15), // DEF modifier
            new ActEntry("Avoid", "Avoid", 1, 20,
                "You avoid making eye contact. It respects you for having basic decency in "
                + "respecting its boundaries."),
            new ActEntry("Gift (P2)", "Gift", 2, 45,
                "You and your ally give the Enderman a dirt block. It has never received a gift "
                + "before. It could cry, if its tears wouldn't hurt it.")
        )));

        // ── Illagers ────────────────────────────────────────────────────

        MOB_ACTS.put("pillager", new ArrayList<>(List.of(
            CHECK,
            new ActEntry("Discuss", "Discuss", 1, 20,
                "You talk about how much you want to pillage Villages. The pillager nods in agreement.")
        )));

        // The vindicator gets its own Discuss worth 0 mercy. The pillager's list and the shared
        // illager list both give 20 for the same act name.
        MOB_ACTS.put("vindicator", new ArrayList<>(List.of(
            CHECK,
            new ActEntry("Discuss", "Discuss", 1, 0,
                "You talk about how much you hate Villagers, but it just swings its axe at you. "
                + "Guess talking isn't an option, here.")
        )));

        // Separate instance from the vindicator and pillager lists, so those two can differ from
        // the three keys below.
        List<ActEntry> illagerActs = new ArrayList<>();
        illagerActs.add(CHECK);
        illagerActs.add(new ActEntry("Discuss", "Discuss", 1, 20,
            "You talk about how much you hate Villagers. The Illager nods in agreement."));
        // evoker, ravager and illusioner all map to this single list instance.
        for (String id : new String[]{"evoker", "ravager", "illusioner"}) {
            MOB_ACTS.put(id, illagerActs);
        }

        // ── Boss ─────────────────────────────────────────────────────────

        MOB_ACTS.put("warden", new ArrayList<>(List.of(
            CHECK,
            new ActEntry("Apologize", "Apologize", 1, 0,
                "You try to apologize to the Warden. It does not flinch."),
            ActEntry.sleepGated("Hide", "Hide", 1, 7,
                "You hide from the Warden. It loses sight of you for a moment.",
                "You try to hide from the Warden. But it wasn't Tired enough to lose sight of you."),
            ActEntry.sleepGated("Trick (P2)", "Trick", 2, 18,
                "You and your ally toss a rock to grab its attention. It spins around and roars, "
                + "but finds nothing.",
                "You and your ally toss a rock to grab its attention. Or, you try, but it wasn't "
                + "Tired enough to fall for it.")
        )));

        // The Wither's only non-Check act grants a shield for 3 turns instead of mercy.
        MOB_ACTS.put("wither", new ArrayList<>(List.of(
            CHECK,
            ActEntry.withShield("Prepare", "Prepare", 1, 0,
                "You prepare yourself for the Wither's attacks.",
                3) // Shield lasts 3 turns
        )));

        // Calm adds 0 mercy and has no effect slot set, so this menu offers no source of mercy.
        MOB_ACTS.put("ender_dragon", new ArrayList<>(List.of(
            CHECK,
            new ActEntry("Calm", "Calm", 1, 0,
                "You try to calm her down. She hesitates for a moment. Maybe there was originally "
                + "some kind of calm consciousness in her. If this dragon was sane once, she's not "
                + "anymore. She will only attack.")
        )));

        // ── Nether ──────────────────────────────────────────────────────

        MOB_ACTS.put("piglin", new ArrayList<>(List.of(
            CHECK,
            new ActEntry("Barter", "Barter", 1, 30, "You pick up some gold nuggets from nearby and show it to the Piglin. It hesitates, eyes sparking."),
            new ActEntry("DoubleBarter (P2)", "DoubleBarter", 2, 50,
                "You and your ally scoop up some gold and bring it to the Piglin. "
                + "Its eyes begin to shine with excitement.")
        )));

        // The brute's Barter is sleep-gated and worth 35. The plain piglin's Barter is ungated and
        // worth 30.
        MOB_ACTS.put("piglin_brute", new ArrayList<>(List.of(
            CHECK,
            ActEntry.sleepGated("Barter", "Barter", 1, 35,
                "You show the Piglin Brute some gold you found. It relaxes a bit, tired enough "
                + "to forget about its job.",
                "You show the Piglin Brute some gold you found. "
                + "But it was not Tired enough to accept your offer.")
        )));

        // The three-person CoolDown (40) is worth a little more than twice the solo FireUp (18).
        MOB_ACTS.put("blaze", new ArrayList<>(List.of(
            CHECK,
            new ActEntry("FireUp", "FireUp", 1, 18, "You fire yourself up. The Blaze fires itself up too."),
            new ActEntry("CoolDown (P2 + P3)", "CoolDown", 3, 40,
                "You cool the Blaze down. It's nice to chill out sometimes.")
        )));

        // ── Instant spare ────────────────────────────────────────────────

        MOB_ACTS.put("phantom", new ArrayList<>(List.of(
            CHECK,
            new ActEntry("SleepWalk", "SleepWalk", 1, 100,
                "You pretend to fall asleep where you stand. Good enough for the Phantom.")
        )));

        // Like the phantom and slime entries, this act uses mercyPct 100, the highest value in any
        // table here.
        MOB_ACTS.put("silverfish", new ArrayList<>(List.of(
            CHECK,
            new ActEntry("Wiggle", "Wiggle", 1, 100,
                "You wiggle your arms and legs to the rhythm of the silverfish. "
                + "You enjoy each other's company.")
        )));

        // ── Slimes ───────────────────────────────────────────────────────

        MOB_ACTS.put("slime", new ArrayList<>(List.of(
            CHECK,
            new ActEntry("Slime", "Slime", 1, 100,
                "You put your SOUL inside the Slime. The slime really enjoys cleaning it up. You feel purified.")
        )));

        // The same "Slime" act name gives 15 here compared with 100 for the slime, and the
        // two-person Clean adds 85.
        MOB_ACTS.put("magma_cube", new ArrayList<>(List.of(
            CHECK,
            new ActEntry("Slime", "Slime", 1, 15,
                "You put your SOUL inside the Slime. Ouch. Ouch OUCH you pull the SOUL back out. "
                + "The Magma Cube feels bad."),
            new ActEntry("Clean (P2)", "Clean", 2, 85,
                "You try to clean the molten material out of the Magma Cube. It feels relieved.")
        )));
    }

    /**
     * Get the ACT entries for a mob. Falls back to DEFAULT if not found.
     */
    public static List<ActEntry> getActs(String typeKey) {
        // Null returns DEFAULT directly, before any contains or substring call is made on the key.
        if (typeKey == null) return DEFAULT;
        // Strip namespace if present
        String key = typeKey.contains(":") ? typeKey.substring(typeKey.indexOf(':') + 1) : typeKey;
        // Keeps only the text after the first colon, so "minecraft:warden" becomes "warden". A key
        // with no colon is used unchanged. Unmatched keys such as "cow" return DEFAULT, and so
        // does "a:b:c", which becomes "b:c".
        return MOB_ACTS.getOrDefault(key, DEFAULT);
    }
}
