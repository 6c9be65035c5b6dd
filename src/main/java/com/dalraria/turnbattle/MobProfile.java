/*
 * Maps a living entity, or an entity type, to a fixed set of battle stat multipliers plus a
 * passive-ability text, and flags a few entities as bosses. Every profile is a static immutable
 * record built once at class load, so all callers share the same instances and nothing here holds
 * mutable state. getProfile resolves an entity by its id string for a few kinds and otherwise by a
 * chain of instanceof tests where the first match wins, falling back to GENERIC_HOSTILE.
 * getPassive resolves by id string only and returns just the text, while isBoss repeats the tests
 * that pick the three strongest profiles.
 */
package com.dalraria.turnbattle;

import net.minecraft.class_1296;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1428;
import net.minecraft.class_1429;
import net.minecraft.class_1430;
import net.minecraft.class_1438;
import net.minecraft.class_1439;
import net.minecraft.class_1451;
import net.minecraft.class_1452;
import net.minecraft.class_1456;
import net.minecraft.class_1463;
import net.minecraft.class_1472;
import net.minecraft.class_1481;
import net.minecraft.class_1493;
import net.minecraft.class_1496;
import net.minecraft.class_1510;
import net.minecraft.class_1545;
import net.minecraft.class_1548;
import net.minecraft.class_1549;
import net.minecraft.class_1551;
import net.minecraft.class_1559;
import net.minecraft.class_1560;
import net.minecraft.class_1571;
import net.minecraft.class_1576;
import net.minecraft.class_1584;
import net.minecraft.class_1593;
import net.minecraft.class_1604;
import net.minecraft.class_1613;
import net.minecraft.class_1614;
import net.minecraft.class_1621;
import net.minecraft.class_1627;
import net.minecraft.class_1628;
import net.minecraft.class_1632;
import net.minecraft.class_1639;
import net.minecraft.class_1640;
import net.minecraft.class_1642;
import net.minecraft.class_3701;
import net.minecraft.class_4019;
import net.minecraft.class_4466;
import net.minecraft.class_4985;
import net.minecraft.class_5762;
import net.minecraft.class_6053;
import net.minecraft.class_7102;
import net.minecraft.class_7923;

public class MobProfile {

    /**
     * Six float factors where 1.0f means unchanged, as every field of GENERIC_HOSTILE shows, plus
     * a display text for the passive. An empty passive means there is no text to show, and
     * getPassive turns that into "". Because records are immutable, a shared constant cannot be
     * altered by any caller.
     */
    public record Profile(
            float hpMult,
            float atkMult,
            float bulletSpeedMult,
            float armorMult,
            float damageTakenMult,
            float expMult,
            String passive
    ) {}

    /**
     * Columns follow the record order: hpMult, atkMult, bulletSpeedMult, armorMult,
     * damageTakenMult, expMult, passive. The text is written by hand and must be kept in line with
     * the numbers. For example, WITHER_SKELETON has damageTakenMult 0.9f and its text says it
     * resists 10% of hits, since 1 - 0.9 = 0.1.
     */
    private static final Profile ZOMBIE          = new Profile(1.3f, 0.9f, 1.0f,  0.9f, 1.0f, 1.0f,  "Tenacious: +30% HP, slightly weaker hits.");
    private static final Profile HUSK            = new Profile(1.3f, 1.0f, 1.0f,  0.9f, 1.0f, 1.05f, "Dried Out: +30% HP, slightly more EXP. Desert-hardened.");
    private static final Profile DROWNED         = new Profile(1.2f, 1.0f, 1.0f,  1.1f, 1.0f, 1.05f, "Waterlogged: +20% HP, extra armor. Fights in tight patterns.");
    private static final Profile SKELETON        = new Profile(0.85f,1.1f, 1.35f, 0.8f, 1.0f, 1.0f,  "Marksman: Fast bullets. Lower HP but deals more damage.");
    private static final Profile STRAY           = new Profile(0.85f,1.1f, 1.4f,  0.8f, 1.0f, 1.05f, "Frost Arrows: Very fast bullets. Slight slowdown on hit.");
    private static final Profile WITHER_SKELETON = new Profile(1.2f, 1.25f,1.2f,  1.1f, 0.9f, 1.3f,  "Wither Touch: High damage, fast bullets, resists 10% of hits.");
    private static final Profile CREEPER         = new Profile(0.9f, 1.4f, 1.0f,  0.7f, 1.0f, 1.1f,  "Volatile: Explosive damage — bullets hit harder but mob is fragile.");
    private static final Profile SPIDER          = new Profile(0.9f, 0.9f, 1.1f,  0.8f, 1.0f, 0.9f,  "Wall Crawler: Quick erratic bullets. Low HP, low armor.");
    private static final Profile CAVE_SPIDER     = new Profile(0.8f, 1.0f, 1.25f, 0.7f, 1.0f, 0.95f, "Venomous: Very fast small bullets. Extremely fragile.");
    private static final Profile ENDERMAN        = new Profile(1.1f, 1.05f,1.1f,  0.9f, 0.85f,1.15f, "Phase Shift: Dodges 15% of damage. Teleporting bullet patterns.");
    private static final Profile BLAZE           = new Profile(1.0f, 1.2f, 1.15f, 1.0f, 1.0f, 1.2f,  "Inferno: Fire-charged bullets deal 20% more damage.");
    private static final Profile GHAST           = new Profile(1.1f, 1.3f, 1.0f,  0.8f, 1.0f, 1.2f,  "Floating Terror: High damage fireballs that are hard to dodge.");
    private static final Profile WITCH           = new Profile(1.0f, 1.1f, 1.05f, 1.0f, 0.85f,1.15f, "Potion Brewer: Resists 15% of hits. Unpredictable patterns.");
    private static final Profile PHANTOM         = new Profile(0.85f,1.0f, 1.2f,  0.7f, 1.0f, 1.0f,  "Swooping: Fast angled dives. Fragile if you stay alert.");
    private static final Profile SLIME           = new Profile(1.1f, 0.75f,1.0f,  1.1f, 1.0f, 0.85f, "Gelatinous: Bouncy bullets, extra armor, less damage.");
    private static final Profile PILLAGER        = new Profile(0.9f, 1.1f, 1.3f,  0.85f,1.0f, 1.05f, "Crossbow Expert: Fast aimed shots, slightly fragile.");
    private static final Profile VINDICATOR      = new Profile(1.1f, 1.3f, 1.0f,  1.0f, 1.0f, 1.15f, "Johnny: Very high melee damage and more HP.");
    private static final Profile RAVAGER         = new Profile(1.4f, 1.35f,1.0f,  1.2f, 0.9f, 1.4f,  "Unstoppable: Enormous HP, high damage, resists 10%.");
    private static final Profile SILVERFISH      = new Profile(0.55f,0.7f, 1.1f,  0.6f, 1.0f, 0.65f, "Infestation: Very low stats but quick. Easy EXP.");
    private static final Profile ENDERMITE       = new Profile(0.5f, 0.65f,1.1f,  0.55f,1.0f, 0.6f,  "Parasitic: Weakest hostile. Fast tiny bullets.");
    private static final Profile IRON_GOLEM      = new Profile(1.6f, 1.2f, 1.0f,  1.5f, 0.8f, 1.5f,  "Iron Body: Massive HP & armor, resists 20% of all damage.");
    private static final Profile COW             = new Profile(0.9f, 0.8f, 1.0f,  0.9f, 1.0f, 0.85f, "Thick Hide: Natural toughness, steady attacks.");
    private static final Profile MUSHROOM_COW    = new Profile(0.9f, 0.85f,1.0f,  0.95f,0.95f,0.9f,  "Fungi Resilience: Slightly tougher than a cow. Spore-tinged bullets.");
    private static final Profile SHEEP           = new Profile(0.85f,0.75f,1.0f,  0.85f,1.0f, 0.8f,  "Fleecy: Wool cushions blows slightly. Harmless looking, mildly aggressive.");
    private static final Profile PIG             = new Profile(0.85f,0.75f,1.0f,  0.8f, 1.0f, 0.8f,  "Rooter: Digs in. Medium-low stats across the board.");
    private static final Profile CHICKEN         = new Profile(0.65f,0.7f, 1.1f,  0.65f,1.0f, 0.7f,  "Flighty: Quick erratic movement. Very low HP.");
    private static final Profile RABBIT          = new Profile(0.55f,0.65f,1.15f, 0.6f, 1.0f, 0.65f, "Quick Feet: Fast zigzag bullets. Fragile, but surprisingly nimble.");
    private static final Profile HORSE           = new Profile(1.05f,0.85f,1.0f,  0.95f,1.0f, 0.9f,  "Sturdy Steed: Slightly above-average HP. Steady galloping patterns.");
    private static final Profile WOLF            = new Profile(0.9f, 1.0f, 1.0f,  0.85f,1.0f, 0.9f,  "Pack Instinct: Loyal but dangerous. Balanced stats.");
    private static final Profile CAT             = new Profile(0.7f, 0.85f,1.15f, 0.7f, 1.0f, 0.75f, "Nine Lives: Agile and quick. Low HP, fast bullet patterns.");
    private static final Profile OCELOT          = new Profile(0.7f, 0.8f, 1.2f,  0.65f,1.0f, 0.75f, "Jungle Sprint: Very fast bullets. Fragile like a cat.");
    private static final Profile FOX             = new Profile(0.75f,0.9f, 1.1f,  0.7f, 1.0f, 0.8f,  "Cunning: Unpredictable patterns. Evasive, low HP.");
    private static final Profile BEE             = new Profile(0.7f, 0.9f, 1.1f,  0.65f,1.0f, 0.75f, "Sting: Faster than it looks. Low HP, moderate damage.");
    private static final Profile POLAR_BEAR      = new Profile(1.1f, 1.0f, 1.0f,  1.05f,1.0f, 1.0f,  "Arctic Fury: Protective instinct. More HP than most passives.");
    private static final Profile TURTLE          = new Profile(1.15f,0.65f,1.0f,  1.2f, 0.9f, 0.85f, "Shell Defense: High armor, resists 10% of all damage.");
    private static final Profile GOAT            = new Profile(0.85f,1.0f, 1.0f,  0.8f, 1.0f, 0.85f, "Ramming Charge: Unpredictable charges. Average stats.");
    private static final Profile FROG            = new Profile(0.65f,0.7f, 1.05f, 0.6f, 1.0f, 0.7f,  "Leap: Jumpy bullet patterns. Very fragile.");
    private static final Profile AXOLOTL         = new Profile(0.75f,0.8f, 1.0f,  0.75f,1.0f, 0.8f,  "Regeneration: Slowly recovers HP between turns. Low stats overall.");
    private static final Profile STRIDER         = new Profile(0.9f, 0.8f, 1.0f,  0.85f,1.0f, 0.85f, "Lava Walker: Heat-resistant. Moderate stats overall.");
    /**
     * The boss rows go far past the others, e.g. WITHER at 2.5f HP and 3.0f EXP. For WITHER and
     * ENDER_DRAGON the text restates hpMult and gives damageTakenMult as a resist percentage, so
     * 0.75f reads as 25% and 0.7f as 30%.
     */
    private static final Profile WITHER          = new Profile(2.5f, 1.8f, 1.3f,  1.6f, 0.75f,3.0f,  "Wither Storm: 2.5× HP. All bullets faster, resists 25%. Massive EXP.");
    private static final Profile ENDER_DRAGON    = new Profile(3.0f, 2.0f, 1.25f, 1.5f, 0.7f, 4.0f,  "Dragon Rage: 3× HP. Devastating damage, resists 30%. Legendary EXP.");
    private static final Profile ELDER_GUARDIAN  = new Profile(1.8f, 1.5f, 1.1f,  1.4f, 0.8f, 2.0f,  "Mining Fatigue: 1.8× HP. Curses the attacker. High reward.");
    /**
     * getProfile falls back to this profile: every factor is 1.0f and the passive is empty.
     */
    private static final Profile GENERIC_HOSTILE = new Profile(1.0f, 1.0f, 1.0f,  1.0f, 1.0f, 1.0f,  "");
    /**
     * Lowers HP, attack and EXP to 0.8f and armor to 0.85f. getProfile returns it for class_1296
     * or class_1429 entities that matched no listed kind.
     */
    private static final Profile GENERIC_PASSIVE = new Profile(0.8f, 0.8f, 1.0f,  0.85f,1.0f, 0.8f,  "Peaceful Nature: Lower stats than hostile mobs.");
    private static final Profile GENERIC_NEUTRAL = new Profile(0.95f,0.95f,1.0f, 0.95f,1.0f, 0.95f, "");

    /**
     * Returns the first profile whose test matches, so the order of checks decides the result
     * whenever an entity could pass more than one test. It never returns null, because anything
     * that passes no test gets GENERIC_HOSTILE. The id string is looked up again on every call,
     * with no caching.
     */
    public static Profile getProfile(class_1309 entity) {
        String typeId = net.minecraft.class_7923.field_41177
                .method_10221(entity.method_5864())
                .method_12832();

        // Three kinds are picked before any class test below: "wither" and "elder_guardian" by id
        // string, and the class_1510 test between them. isBoss repeats these same three tests, so
        // the two methods must be changed together.
        if (typeId.equals("wither"))           return WITHER;
        if (entity instanceof class_1510)      return ENDER_DRAGON;
        if (typeId.equals("elder_guardian"))   return ELDER_GUARDIAN;
        // If one of these classes extends another, the narrower test must stay above the broader
        // one. For example, the class_1576 and class_1551 tests sit above class_1642, so an entity
        // passing the class_1576 test returns HUSK and never reaches the class_1642 test.
        if (entity instanceof class_1576)      return HUSK;
        if (entity instanceof class_1551)      return DROWNED;
        if (entity instanceof class_1642)      return ZOMBIE;
        if (entity instanceof class_1627)      return STRAY;
        if (entity instanceof class_1639)      return WITHER_SKELETON;
        if (entity instanceof class_1613)      return SKELETON;
        if (entity instanceof class_1548)      return CREEPER;
        if (entity instanceof class_1549)      return CAVE_SPIDER;
        if (entity instanceof class_1628)      return SPIDER;
        if (entity instanceof class_1560)      return ENDERMAN;
        if (entity instanceof class_1545)      return BLAZE;
        if (entity instanceof class_1571)      return GHAST;
        if (entity instanceof class_1640)      return WITCH;
        if (entity instanceof class_1593)      return PHANTOM;
        if (entity instanceof class_1621)      return SLIME;
        if (entity instanceof class_1604)      return PILLAGER;
        if (entity instanceof class_1632)      return VINDICATOR;
        if (entity instanceof class_1584)      return RAVAGER;
        if (entity instanceof class_1614)      return SILVERFISH;
        if (entity instanceof class_1559)      return ENDERMITE;
        if (entity instanceof class_1439)      return IRON_GOLEM;
        // Passive / neutral mobs — checked most specific first
        if (entity instanceof class_1438)      return MUSHROOM_COW;
        if (entity instanceof class_1430)      return COW;
        if (entity instanceof class_1472)      return SHEEP;
        if (entity instanceof class_1452)      return PIG;
        if (entity instanceof class_1428)      return CHICKEN;
        if (entity instanceof class_1463)      return RABBIT;
        if (entity instanceof class_1496)      return HORSE;
        if (entity instanceof class_1493)      return WOLF;
        if (entity instanceof class_1451)      return CAT;
        if (entity instanceof class_3701)      return OCELOT;
        if (entity instanceof class_4019)      return FOX;
        if (entity instanceof class_4466)      return BEE;
        if (entity instanceof class_1456)      return POLAR_BEAR;
        if (entity instanceof class_1481)      return TURTLE;
        if (entity instanceof class_6053)      return GOAT;
        if (entity instanceof class_7102)      return FROG;
        if (entity instanceof class_5762)      return AXOLOTL;
        if (entity instanceof class_4985)      return STRIDER;
        // These are the two generic fallbacks. Their order does not change the result, since both
        // return GENERIC_PASSIVE.
        if (entity instanceof class_1296)      return GENERIC_PASSIVE;
        if (entity instanceof class_1429)      return GENERIC_PASSIVE;
        // Reached by every entity that passes no test above, including non-hostile kinds that are
        // not class_1296 or class_1429.
        return GENERIC_HOSTILE;
    }

    /**
     * Looks up only the passive text, keyed by id string instead of instanceof, so it works from a
     * type without needing an entity. Unlike getProfile, it has no generic fallback: an unlisted
     * id yields "" rather than the text of GENERIC_PASSIVE.
     */
    public static String getPassive(class_1299<?> type) {
        String id = net.minecraft.class_7923.field_41177.method_10221(type).method_12832();
        Profile p = switch (id) {
            case "zombie" -> ZOMBIE;
            case "husk" -> HUSK;
            case "drowned" -> DROWNED;
            case "skeleton" -> SKELETON;
            case "stray" -> STRAY;
            case "wither_skeleton" -> WITHER_SKELETON;
            case "creeper" -> CREEPER;
            case "spider" -> SPIDER;
            case "cave_spider" -> CAVE_SPIDER;
            case "enderman" -> ENDERMAN;
            case "blaze" -> BLAZE;
            case "ghast" -> GHAST;
            case "witch" -> WITCH;
            case "phantom" -> PHANTOM;
            case "slime" -> SLIME;
            case "pillager" -> PILLAGER;
            case "vindicator" -> VINDICATOR;
            case "ravager" -> RAVAGER;
            case "silverfish" -> SILVERFISH;
            case "endermite" -> ENDERMITE;
            case "iron_golem" -> IRON_GOLEM;
            case "mooshroom" -> MUSHROOM_COW;
            case "cow" -> COW;
            case "sheep" -> SHEEP;
            case "pig" -> PIG;
            case "chicken" -> CHICKEN;
            case "rabbit" -> RABBIT;
            // All five ids share one profile, so each of them shows the Sturdy Steed text.
            case "horse", "donkey", "mule", "skeleton_horse", "zombie_horse" -> HORSE;
            case "wolf" -> WOLF;
            case "cat" -> CAT;
            case "ocelot" -> OCELOT;
            case "fox" -> FOX;
            case "bee" -> BEE;
            case "polar_bear" -> POLAR_BEAR;
            case "turtle" -> TURTLE;
            case "goat" -> GOAT;
            case "frog" -> FROG;
            case "axolotl" -> AXOLOTL;
            case "strider" -> STRIDER;
            case "wither" -> WITHER;
            case "elder_guardian" -> ELDER_GUARDIAN;
            // Null marks an unknown id at this point; it is turned into "" below rather than
            // returned.
            default -> null;
        };
        // "ender_dragon" is matched after the switch, which gives the same result as a case for it
        // would. The p == null guard means this check cannot replace a profile that the switch
        // already found.
        if (p == null && id.equals("ender_dragon")) p = ENDER_DRAGON;
        // Callers always get a non-null string: "" when no profile matched or when the passive is
        // null or empty. For example, GENERIC_HOSTILE-like rows with "" and any unlisted id both
        // end as "".
        return (p != null && p.passive() != null && !p.passive().isEmpty()) ? p.passive() : "";
    }

    /**
     * True for the same three tests that pick WITHER, ENDER_DRAGON and ELDER_GUARDIAN in
     * getProfile, plus the id "warden". No profile in this class is keyed to "warden", so
     * getProfile gives it whatever its instanceof chain or fallback yields.
     */
    public static boolean isBoss(class_1309 entity) {
        String tid = net.minecraft.class_7923.field_41177
                .method_10221(entity.method_5864())
                .method_12832();
        return tid.equals("wither")
                || entity instanceof class_1510
                || tid.equals("elder_guardian")
                || tid.equals("warden");
    }
}
