/*
 * Describes one enemy attack as an immutable value: name, damage multiplier, targeting mode,
 * optional special effect, visual style and optional color. The shorter constructors fill in
 * defaults and delegate to the six-argument one. The Special-only constructor derives its visual
 * from the special. toSkillType then translates the visual into a SkillType.
 */
package com.dalraria.turnbattle;

public class MobAttack {

    public enum Targeting {
        SINGLE,
        MULTI,
        AOE
    }

    public enum Special {
        NONE,
        BUFF,
        HEAL_MOB,
        CURE_MOB,
        APPLY_FREEZE,
        APPLY_SLEEP,
        APPLY_CONFUSION
    }

    public enum Visual {
        IMPACT,
        SLASH,
        AOE_RING,
        THUNDER,
        FREEZE,
        FIRE,
        HEAL,
        BUFF,
        WEAKEN,
        SLEEP,
        CONFUSE,
        SHIELD
    }

    public final String    name;
    public final float     damageMult;
    public final Targeting targeting;
    public final Special   special;
    public final Visual    visual;
    /**
     * Only the constructor that takes an explicit color or colorOverride sets this; every other
     * constructor passes 0.
     */
    public final int       colorOverride; // 0 = no override

    public MobAttack(String name, float damageMult, Targeting targeting) {
        this(name, damageMult, targeting, Special.NONE, Visual.IMPACT, 0);
    }

    public MobAttack(String name, float damageMult, Targeting targeting, Visual visual) {
        this(name, damageMult, targeting, Special.NONE, visual, 0);
    }

    public MobAttack(String name, float damageMult, Targeting targeting, Visual visual, int color) {
        this(name, damageMult, targeting, Special.NONE, visual, color);
    }

    public MobAttack(String name, float damageMult, Targeting targeting, Special special, Visual visual) {
        this(name, damageMult, targeting, special, visual, 0);
    }

    public MobAttack(String name, float damageMult, Targeting targeting, Special special, Visual visual, int colorOverride) {
        this.name          = name;
        this.damageMult    = damageMult;
        this.targeting     = targeting;
        this.special       = special;
        this.visual        = visual;
        this.colorOverride = colorOverride;
    }

    public MobAttack(String name, float damageMult, Targeting targeting, Special special) {
        // The visual comes from the special; for example, APPLY_SLEEP gives Visual.SLEEP, which
        // toSkillType then maps to SkillType.SLEEP.
        this(name, damageMult, targeting, special, defaultVisualForSpecial(special), 0);
    }

    private static Visual defaultVisualForSpecial(Special s) {
        return switch (s) {
            case BUFF           -> Visual.BUFF;
            case HEAL_MOB       -> Visual.HEAL;
            case CURE_MOB       -> Visual.SHIELD;
            case APPLY_FREEZE   -> Visual.FREEZE;
            case APPLY_SLEEP    -> Visual.SLEEP;
            case APPLY_CONFUSION-> Visual.CONFUSE;
            // Special.NONE lands here and gets the plain IMPACT visual.
            default             -> Visual.IMPACT;
        };
    }

    /** Maps this attack's visual to a SkillType. */
    public SkillType toSkillType() {
        // The mapping reads the visual, not the special, so an attack with HEAL_MOB but a SLASH
        // visual maps to MULTI. Every visual except IMPACT has its own case, so only IMPACT
        // reaches the DAMAGE default.
        return switch (visual) {
            case SLASH    -> SkillType.MULTI;
            case AOE_RING -> SkillType.AOE;
            case THUNDER  -> SkillType.BYPASS;
            case FREEZE   -> SkillType.FREEZE;
            case FIRE     -> SkillType.BURN;
            case HEAL     -> SkillType.HEAL;
            case BUFF     -> SkillType.BUFF;
            case WEAKEN   -> SkillType.WEAKEN;
            case SLEEP    -> SkillType.SLEEP;
            case CONFUSE  -> SkillType.CONFUSE;
            case SHIELD   -> SkillType.SHIELD;
            default       -> SkillType.DAMAGE;
        };
    }
}
