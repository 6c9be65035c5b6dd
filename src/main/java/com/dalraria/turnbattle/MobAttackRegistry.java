/*
 * Builds a fixed table, once at class load, that maps entity id strings to three MobAttack
 * definitions each, then answers lookups and uniform random picks from it. The static block calls
 * reg for each id, and reg stores a fresh three-element array in REGISTRY. getAttacks reads that
 * map and returns the shared FALLBACK array for any id with no entry. pickAttack then draws one
 * element from whichever array getAttacks returned. Only the static block calls the private reg,
 * so after class initialisation the map is only read.
 */
package com.dalraria.turnbattle;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Registry of attacks available per mob type.
 * Three attacks per registered mob type; unknown types get a fallback set.
 * Lookup by ResourceLocation string e.g. "minecraft:zombie".
 */
public class MobAttackRegistry {

    // ── Palette shortcuts ──────────────────────────────────────────────────
    private static final int C_FIRE      = 0xFFFF6622;   // oranges/reds
    /**
     * Palette constants are the packed colour ints passed as the last MobAttack argument. Entries
     * that want a one-off shade write the literal inline instead, as husk, spider, witch and
     * breeze do.
     */
    private static final int C_ICE       = 0xFF88DDFF;   // icy blues
    private static final int C_DARK      = 0xFF8844CC;
    private static final int C_POISON    = 0xFF44CC44;
    private static final int C_BONE      = 0xFFDDDDBB;
    private static final int C_ELEC      = 0xFFFFFF44;
    private static final int C_BLOOD     = 0xFFCC2222;
    private static final int C_GOLDEN    = 0xFFFFCC44;
    private static final int C_SLIME     = 0xFF88CC44;
    private static final int C_VOID      = 0xFF220044;
    private static final int C_WATER     = 0xFF2266FF;
    private static final int C_NETHER    = 0xFFFF4400;
    private static final int C_NATURE    = 0xFF44BB44;
    private static final int C_SPECTRAL  = 0xFFAAFFAA;

    /**
     * Keyed by the exact entity id string. LinkedHashMap keeps registration order, so iterating it
     * yields zombie first and creaking last. getAttacks hands out the stored arrays as they are,
     * so overwriting an element of a returned array changes it for every later lookup of that id.
     */
    private static final Map<String, MobAttack[]> REGISTRY = new LinkedHashMap<>();

    /**
     * Stores exactly three attacks under id. Map.put replaces any earlier value, so registering
     * the same id twice silently drops the first set, and each id in the static block must be
     * unique for all sets to survive. The attacks are not checked for null; a null would reach
     * whoever calls pickAttack.
     */
    private static void reg(String id, MobAttack a, MobAttack b, MobAttack c) {
        REGISTRY.put(id, new MobAttack[]{a, b, c});
    }

    static {
        // ── Undead ─────────────────────────────────────────────────────────
        reg("minecraft:zombie",
            new MobAttack("Zombie Charge",    0.7f, MobAttack.Targeting.MULTI,  MobAttack.Special.NONE,          MobAttack.Visual.SLASH,   C_BLOOD),
            new MobAttack("Zombie Bite",      1.1f, MobAttack.Targeting.SINGLE, MobAttack.Visual.IMPACT,  C_BLOOD),
            new MobAttack("Zombie Roar",      0.0f, MobAttack.Targeting.SINGLE, MobAttack.Special.BUFF,          MobAttack.Visual.BUFF,    C_BLOOD)
        );

        // The entries mix MobAttack constructor overloads, with or without a Special and with or
        // without a trailing colour. Zombie Charge passes Special.NONE explicitly while Shamble
        // omits it, and the shorter overload picks the Special itself.
        reg("minecraft:zombie_villager",
            new MobAttack("Shamble",          0.65f,MobAttack.Targeting.MULTI,  MobAttack.Visual.SLASH,   C_BLOOD),
            new MobAttack("Infected Bite",    1.1f, MobAttack.Targeting.SINGLE, MobAttack.Visual.IMPACT,  C_POISON),
            new MobAttack("Desperate Roar",   0.0f, MobAttack.Targeting.SINGLE, MobAttack.Special.BUFF,          MobAttack.Visual.BUFF,    C_BLOOD)
        );

        // The husk set repeats one inline colour literal in all three entries instead of a palette
        // constant, so recolouring husk means editing all three.
        reg("minecraft:husk",
            new MobAttack("Desert Lunge",     0.7f, MobAttack.Targeting.SINGLE, MobAttack.Visual.IMPACT,  0xFFCC8844),
            new MobAttack("Sand Slam",        0.8f, MobAttack.Targeting.MULTI,  MobAttack.Visual.AOE_RING,0xFFCC8844),
            new MobAttack("Withered Howl",    0.0f, MobAttack.Targeting.SINGLE, MobAttack.Special.BUFF,          MobAttack.Visual.BUFF,    0xFFCC8844)
        );

        // The drowned set has no buff or status entry: all three carry a nonzero factor and no
        // Special, and Tidal Surge uses Targeting.AOE rather than MULTI.
        reg("minecraft:drowned",
            new MobAttack("Aqua Grab",        0.75f,MobAttack.Targeting.SINGLE, MobAttack.Visual.IMPACT,  C_WATER),
            new MobAttack("Trident Hurl",     1.2f, MobAttack.Targeting.SINGLE, MobAttack.Visual.THUNDER, C_WATER),
            new MobAttack("Tidal Surge",      0.8f, MobAttack.Targeting.AOE,    MobAttack.Visual.AOE_RING,C_WATER)
        );

        // Factors here range from 0.65 for the MULTI Barrage to 1.35 for the SINGLE Snipe, showing
        // the usual trade of lower per-hit values for wider targeting.
        reg("minecraft:skeleton",
            new MobAttack("Arrow Shot",       0.8f, MobAttack.Targeting.SINGLE, MobAttack.Visual.IMPACT,  C_BONE),
            new MobAttack("Barrage",          0.65f,MobAttack.Targeting.MULTI,  MobAttack.Visual.SLASH,   C_BONE),
            new MobAttack("Snipe",            1.35f,MobAttack.Targeting.SINGLE, MobAttack.Visual.THUNDER, C_BONE)
        );

        // Ice Lance passes a Special and a Visual but no colour. Every APPLY_* entry in the table
        // uses this colourless overload, while every BUFF and HEAL_MOB entry passes a colour.
        reg("minecraft:stray",
            new MobAttack("Frost Arrow",      0.8f, MobAttack.Targeting.SINGLE, MobAttack.Visual.IMPACT,  C_ICE),
            new MobAttack("Blizzard Shot",    0.7f, MobAttack.Targeting.AOE,    MobAttack.Visual.AOE_RING,C_ICE),
            new MobAttack("Ice Lance",        1.3f, MobAttack.Targeting.SINGLE, MobAttack.Special.APPLY_FREEZE,  MobAttack.Visual.FREEZE)
        );

        // Wither Touch pairs APPLY_CONFUSION with a 0.75 factor, so status entries are not limited
        // to 0.0. Ghast's Wail applies the same Special at 0.0.
        reg("minecraft:wither_skeleton",
            new MobAttack("Bone Cleave",      1.1f, MobAttack.Targeting.SINGLE, MobAttack.Visual.SLASH,   C_DARK),
            new MobAttack("Wither Touch",     0.75f,MobAttack.Targeting.SINGLE, MobAttack.Special.APPLY_CONFUSION,MobAttack.Visual.CONFUSE),
            new MobAttack("Dark Wave",        0.8f, MobAttack.Targeting.AOE,    MobAttack.Visual.AOE_RING,C_DARK)
        );

        // Mushroom Burst uses C_NATURE while its neighbours use C_POISON, because colour is chosen
        // per entry, not per mob.
        reg("minecraft:bogged",
            new MobAttack("Spore Arrow",      0.7f, MobAttack.Targeting.SINGLE, MobAttack.Visual.IMPACT,  C_POISON),
            new MobAttack("Mushroom Burst",   0.65f,MobAttack.Targeting.AOE,    MobAttack.Visual.AOE_RING,C_NATURE),
            new MobAttack("Toxic Volley",     1.2f, MobAttack.Targeting.SINGLE, MobAttack.Visual.SLASH,   C_POISON)
        );

        // Most MULTI and AOE entries in the table use a factor below 1.0. The exceptions are
        // Detonation here at 1.5, slime's Split Slam at 1.1 and breeze's Cyclone at 1.3.
        reg("minecraft:creeper",
            new MobAttack("Sizzle",           0.6f, MobAttack.Targeting.SINGLE, MobAttack.Visual.IMPACT,  C_NATURE),
            new MobAttack("Lunge",            0.9f, MobAttack.Targeting.SINGLE, MobAttack.Visual.SLASH,   C_NATURE),
            new MobAttack("Detonation",       1.5f, MobAttack.Targeting.AOE,    MobAttack.Visual.AOE_RING,C_FIRE)
        );

        reg("minecraft:spider",
            new MobAttack("Pounce",           0.75f,MobAttack.Targeting.SINGLE, MobAttack.Visual.SLASH,   0xFF441100),
            new MobAttack("Venom Bite",       1.1f, MobAttack.Targeting.SINGLE, MobAttack.Visual.IMPACT,  C_POISON),
            new MobAttack("Web Snare",        0.0f, MobAttack.Targeting.SINGLE, MobAttack.Special.APPLY_SLEEP,   MobAttack.Visual.SLEEP)
        );

        // Poison Fang applies APPLY_SLEEP at a 1.1 factor, whereas spider's Web Snare applies the
        // same Special at 0.0, so one Special can come with or without a damaging value.
        reg("minecraft:cave_spider",
            new MobAttack("Wall Pounce",      0.8f, MobAttack.Targeting.SINGLE, MobAttack.Visual.SLASH,   0xFF330022),
            new MobAttack("Poison Fang",      1.1f, MobAttack.Targeting.SINGLE, MobAttack.Special.APPLY_SLEEP,   MobAttack.Visual.SLEEP),
            new MobAttack("Swarm",            0.65f,MobAttack.Targeting.MULTI,  MobAttack.Visual.AOE_RING,C_POISON)
        );

        // Brew Haste is a BUFF with an inline colour literal. Its 0.0 factor matches every other
        // BUFF entry in the table.
        reg("minecraft:witch",
            new MobAttack("Splash Potion",    0.8f, MobAttack.Targeting.AOE,    MobAttack.Visual.AOE_RING,C_POISON),
            new MobAttack("Hex",              1.2f, MobAttack.Targeting.SINGLE, MobAttack.Special.APPLY_CONFUSION,MobAttack.Visual.CONFUSE),
            new MobAttack("Brew Haste",       0.0f, MobAttack.Targeting.SINGLE, MobAttack.Special.BUFF,          MobAttack.Visual.BUFF,    0xFFCC44CC)
        );

        // Phase Strike at 1.4 ties vindicator's Furious Swing as the highest SINGLE factor in the
        // table. Only creeper's AOE Detonation at 1.5 is higher overall.
        reg("minecraft:enderman",
            new MobAttack("Teleport Slash",   1.1f, MobAttack.Targeting.SINGLE, MobAttack.Visual.SLASH,   C_VOID),
            new MobAttack("Void Grasp",       0.75f,MobAttack.Targeting.MULTI,  MobAttack.Visual.IMPACT,  C_VOID),
            new MobAttack("Phase Strike",     1.4f, MobAttack.Targeting.SINGLE, MobAttack.Visual.THUNDER, C_VOID)
        );

        reg("minecraft:endermite",
            new MobAttack("Gnaw",             0.65f,MobAttack.Targeting.SINGLE, MobAttack.Visual.IMPACT,  C_VOID),
            new MobAttack("Void Bite",        0.9f, MobAttack.Targeting.SINGLE, MobAttack.Visual.IMPACT,  C_VOID),
            new MobAttack("Swarm Nip",        0.6f, MobAttack.Targeting.MULTI,  MobAttack.Visual.SLASH,   C_VOID)
        );

        reg("minecraft:blaze",
            new MobAttack("Fireball",         0.9f, MobAttack.Targeting.SINGLE, MobAttack.Visual.FIRE,    C_FIRE),
            new MobAttack("Flame Burst",      0.75f,MobAttack.Targeting.AOE,    MobAttack.Visual.AOE_RING,C_FIRE),
            new MobAttack("Scorch",           1.3f, MobAttack.Targeting.SINGLE, MobAttack.Visual.THUNDER, C_FIRE)
        );

        // This Fireball is a separate instance from blaze's, with factor 1.0 against 0.9. Names
        // also repeat for Volley (ghast, shulker) and Gnaw (endermite, silverfish), so an attack
        // name alone does not identify one definition.
        reg("minecraft:ghast",
            new MobAttack("Fireball",         1.0f, MobAttack.Targeting.SINGLE, MobAttack.Visual.FIRE,    C_NETHER),
            new MobAttack("Volley",           0.7f, MobAttack.Targeting.MULTI,  MobAttack.Visual.SLASH,   C_NETHER),
            new MobAttack("Wail",             0.0f, MobAttack.Targeting.SINGLE, MobAttack.Special.APPLY_CONFUSION,MobAttack.Visual.CONFUSE)
        );

        reg("minecraft:magma_cube",
            new MobAttack("Body Slam",        0.8f, MobAttack.Targeting.SINGLE, MobAttack.Visual.IMPACT,  C_NETHER),
            new MobAttack("Lava Splash",      0.7f, MobAttack.Targeting.AOE,    MobAttack.Visual.AOE_RING,C_FIRE),
            new MobAttack("Melt",             1.2f, MobAttack.Targeting.SINGLE, MobAttack.Visual.FIRE,    C_FIRE)
        );

        reg("minecraft:slime",
            new MobAttack("Bounce",           0.65f,MobAttack.Targeting.SINGLE, MobAttack.Visual.IMPACT,  C_SLIME),
            new MobAttack("Goo Toss",         0.8f, MobAttack.Targeting.MULTI,  MobAttack.Visual.SLASH,   C_SLIME),
            new MobAttack("Split Slam",       1.1f, MobAttack.Targeting.AOE,    MobAttack.Visual.AOE_RING,C_SLIME)
        );

        reg("minecraft:pillager",
            new MobAttack("Crossbow Shot",    0.9f, MobAttack.Targeting.SINGLE, MobAttack.Visual.IMPACT,  C_BLOOD),
            new MobAttack("Suppressing Fire", 0.65f,MobAttack.Targeting.MULTI,  MobAttack.Visual.SLASH,   C_BLOOD),
            new MobAttack("Battle Cry",       0.0f, MobAttack.Targeting.SINGLE, MobAttack.Special.BUFF,          MobAttack.Visual.BUFF,    C_BLOOD)
        );

        reg("minecraft:vindicator",
            new MobAttack("Axe Strike",       1.1f, MobAttack.Targeting.SINGLE, MobAttack.Visual.SLASH,   C_BLOOD),
            new MobAttack("Cleave",           0.8f, MobAttack.Targeting.AOE,    MobAttack.Visual.AOE_RING,C_BLOOD),
            new MobAttack("Furious Swing",    1.4f, MobAttack.Targeting.SINGLE, MobAttack.Visual.SLASH,   C_BLOOD)
        );

        reg("minecraft:ravager",
            new MobAttack("Gore",             1.2f, MobAttack.Targeting.SINGLE, MobAttack.Visual.IMPACT,  C_BLOOD),
            new MobAttack("Ravage",           0.9f, MobAttack.Targeting.AOE,    MobAttack.Visual.AOE_RING,C_BLOOD),
            new MobAttack("War Cry",          0.0f, MobAttack.Targeting.SINGLE, MobAttack.Special.BUFF,          MobAttack.Visual.BUFF,    C_BLOOD)
        );

        // Dark Ritual is the only entry using HEAL_MOB and Visual.HEAL.
        reg("minecraft:evoker",
            new MobAttack("Fang Summon",      1.0f, MobAttack.Targeting.SINGLE, MobAttack.Visual.IMPACT,  C_DARK),
            new MobAttack("Vex Storm",        0.7f, MobAttack.Targeting.MULTI,  MobAttack.Visual.SLASH,   C_SPECTRAL),
            new MobAttack("Dark Ritual",      0.0f, MobAttack.Targeting.SINGLE, MobAttack.Special.HEAL_MOB,      MobAttack.Visual.HEAL,    C_DARK)
        );

        reg("minecraft:vex",
            new MobAttack("Phase Slash",      0.8f, MobAttack.Targeting.SINGLE, MobAttack.Visual.SLASH,   C_SPECTRAL),
            new MobAttack("Ghost Swipe",      0.7f, MobAttack.Targeting.MULTI,  MobAttack.Visual.SLASH,   C_SPECTRAL),
            new MobAttack("Spectral Cry",     1.2f, MobAttack.Targeting.SINGLE, MobAttack.Visual.THUNDER, C_SPECTRAL)
        );

        reg("minecraft:silverfish",
            new MobAttack("Swarm Bite",       0.65f,MobAttack.Targeting.MULTI,  MobAttack.Visual.SLASH,   0xFF888877),
            new MobAttack("Gnaw",             0.9f, MobAttack.Targeting.SINGLE, MobAttack.Visual.IMPACT,  0xFF888877),
            new MobAttack("Infest",           0.0f, MobAttack.Targeting.SINGLE, MobAttack.Special.APPLY_CONFUSION,MobAttack.Visual.CONFUSE)
        );

        // C_ELEC is used only by this Surge and by elder guardian's Elder Beam.
        reg("minecraft:guardian",
            new MobAttack("Laser Beam",       1.1f, MobAttack.Targeting.SINGLE, MobAttack.Visual.THUNDER, C_WATER),
            new MobAttack("Thorn Pulse",      0.8f, MobAttack.Targeting.AOE,    MobAttack.Visual.AOE_RING,C_WATER),
            new MobAttack("Surge",            1.3f, MobAttack.Targeting.SINGLE, MobAttack.Visual.THUNDER, C_ELEC)
        );

        // Fatigue Curse pairs APPLY_CONFUSION with Visual.WEAKEN rather than CONFUSE, which shows
        // the Special and the Visual are set independently. It is the only WEAKEN entry.
        reg("minecraft:elder_guardian",
            new MobAttack("Elder Beam",       1.3f, MobAttack.Targeting.SINGLE, MobAttack.Visual.THUNDER, C_ELEC),
            new MobAttack("Tidal Crush",      0.9f, MobAttack.Targeting.AOE,    MobAttack.Visual.AOE_RING,C_WATER),
            new MobAttack("Fatigue Curse",    0.0f, MobAttack.Targeting.SINGLE, MobAttack.Special.APPLY_CONFUSION,MobAttack.Visual.WEAKEN)
        );

        reg("minecraft:piglin",
            new MobAttack("Gold Rush",        0.8f, MobAttack.Targeting.SINGLE, MobAttack.Visual.SLASH,   C_GOLDEN),
            new MobAttack("Crossbow Fire",    1.0f, MobAttack.Targeting.SINGLE, MobAttack.Visual.IMPACT,  C_GOLDEN),
            new MobAttack("War Grunt",        0.0f, MobAttack.Targeting.SINGLE, MobAttack.Special.BUFF,          MobAttack.Visual.BUFF,    C_GOLDEN)
        );

        reg("minecraft:piglin_brute",
            new MobAttack("Brute Strike",     1.2f, MobAttack.Targeting.SINGLE, MobAttack.Visual.SLASH,   C_GOLDEN),
            new MobAttack("Gold Cleave",      0.85f,MobAttack.Targeting.AOE,    MobAttack.Visual.AOE_RING,C_GOLDEN),
            new MobAttack("Rampage",          0.0f, MobAttack.Targeting.SINGLE, MobAttack.Special.BUFF,          MobAttack.Visual.BUFF,    C_BLOOD)
        );

        reg("minecraft:hoglin",
            new MobAttack("Tusk Gore",        1.1f, MobAttack.Targeting.SINGLE, MobAttack.Visual.SLASH,   C_NETHER),
            new MobAttack("Charge",           0.8f, MobAttack.Targeting.MULTI,  MobAttack.Visual.IMPACT,  C_NETHER),
            new MobAttack("Stampede",         0.9f, MobAttack.Targeting.AOE,    MobAttack.Visual.AOE_RING,C_NETHER)
        );

        reg("minecraft:zoglin",
            new MobAttack("Undead Gore",      1.1f, MobAttack.Targeting.SINGLE, MobAttack.Visual.SLASH,   C_DARK),
            new MobAttack("Feral Charge",     0.8f, MobAttack.Targeting.MULTI,  MobAttack.Visual.IMPACT,  C_DARK),
            new MobAttack("Horrify",          0.0f, MobAttack.Targeting.SINGLE, MobAttack.Special.APPLY_CONFUSION,MobAttack.Visual.CONFUSE)
        );

        // Shell Clamp and stray's Ice Lance are the two APPLY_FREEZE entries that carry a factor,
        // 1.3 each, while creaking's Petrify freezes at 0.0.
        reg("minecraft:shulker",
            new MobAttack("Bullet",           0.85f,MobAttack.Targeting.SINGLE, MobAttack.Visual.IMPACT,  C_DARK),
            new MobAttack("Volley",           0.7f, MobAttack.Targeting.MULTI,  MobAttack.Visual.SLASH,   C_DARK),
            new MobAttack("Shell Clamp",      1.3f, MobAttack.Targeting.SINGLE, MobAttack.Special.APPLY_FREEZE,  MobAttack.Visual.FREEZE)
        );

        // ── Flyers / Special ─────────────────────────────────────────────
        reg("minecraft:phantom",
            new MobAttack("Swooping Claw",    0.85f,MobAttack.Targeting.SINGLE, MobAttack.Visual.SLASH,   C_VOID),
            new MobAttack("Dive Bomb",        1.2f, MobAttack.Targeting.SINGLE, MobAttack.Visual.IMPACT,  C_VOID),
            new MobAttack("Screech",          0.0f, MobAttack.Targeting.SINGLE, MobAttack.Special.APPLY_CONFUSION,MobAttack.Visual.CONFUSE)
        );

        reg("minecraft:breeze",
            new MobAttack("Wind Bolt",        0.9f, MobAttack.Targeting.SINGLE, MobAttack.Visual.IMPACT,  0xFF88CCFF),
            new MobAttack("Gale Force",       0.75f,MobAttack.Targeting.AOE,    MobAttack.Visual.AOE_RING,0xFF88CCFF),
            new MobAttack("Cyclone",          1.3f, MobAttack.Targeting.MULTI,  MobAttack.Visual.SLASH,   0xFF88CCFF)
        );

        // Creaking lists its status attack first rather than last. pickAttack draws uniformly, so
        // the position does not change how often it is chosen, but a caller indexing the array
        // from getAttacks finds it at index 0.
        reg("minecraft:creaking",
            new MobAttack("Petrify",          0.0f, MobAttack.Targeting.SINGLE, MobAttack.Special.APPLY_FREEZE,  MobAttack.Visual.FREEZE),
            new MobAttack("Splinter Strike",  1.0f, MobAttack.Targeting.SINGLE, MobAttack.Visual.SLASH,   0xFF664422),
            new MobAttack("Root Crush",       0.85f,MobAttack.Targeting.AOE,    MobAttack.Visual.AOE_RING,0xFF664422)
        );
    }

    /** Returns the attacks for a given entity ResourceLocation string, or the fallback set. */
    public static MobAttack[] getAttacks(String entityId) {
        // For a known id this returns the stored array itself. Any other string, including null,
        // gets the one shared FALLBACK array, since the map holds no null key. Matching is exact,
        // so "zombie" without the namespace, or "Minecraft:zombie", falls back.
        return REGISTRY.getOrDefault(entityId, FALLBACK);
    }

    /** Pick one attack at random from a given mob type. */
    public static MobAttack pickAttack(String entityId, Random rng) {
        // Never null once the class is initialised: it is either a registered three-element array
        // or FALLBACK.
        MobAttack[] set = getAttacks(entityId);
        // nextInt(bound) returns 0 to bound-1 uniformly, so with three entries each attack has a
        // one-in-three chance; for example, a draw of 2 on "minecraft:zombie" returns Zombie Roar.
        // The caller supplies rng, so seeding and repeatability are up to the caller. An empty
        // array would make nextInt throw IllegalArgumentException, and reg's fixed three slots
        // prevent that.
        return set[rng.nextInt(set.length)];
    }

    /**
     * Static initialisers run in textual order, so this field is still null while the static block
     * above runs. That is harmless only because nothing in that block calls getAttacks; a lookup
     * placed there would return null for unknown ids. These entries use the four-argument
     * overload, with no Special and no colour.
     */
    private static final MobAttack[] FALLBACK = {
        new MobAttack("Strike",   0.75f, MobAttack.Targeting.SINGLE, MobAttack.Visual.IMPACT),
        new MobAttack("Assault",  1.1f,  MobAttack.Targeting.SINGLE, MobAttack.Visual.SLASH),
        new MobAttack("Flurry",   0.7f,  MobAttack.Targeting.MULTI,  MobAttack.Visual.SLASH)
    };
}
