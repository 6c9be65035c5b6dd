/*
 * Lists the kinds of skill effect and gives each one a fixed display color. Every color is an ARGB
 * int whose alpha byte is FF, so all of them are fully opaque.
 */
package com.dalraria.turnbattle;

// ── Skill ─────────────────────────────────────────────────────────────────────
public enum SkillType {
    HEAL, DAMAGE, FREEZE, BYPASS, SHIELD, SLEEP, MAGNET,
    CONFUSE,
    MULTI,
    AOE,
    PACIFY,
    BUFF,
    WEAKEN,
    SPARE,
    BURN,
    SPY,
    RAISE_THRESHOLD;

    /**
     * The switch expression has no default branch, so adding a constant above without a matching
     * case here stops the enum from compiling. For example, SPARE maps to pure white and DAMAGE to
     * a strong red.
     */
    public int color(){return switch(this){
        case HEAL        -> 0xFF44FF44;
        case DAMAGE      -> 0xFFFF4444;
        case FREEZE      -> 0xFF44CCFF;
        case BYPASS      -> 0xFFFFFF44;
        case SHIELD      -> 0xFF8888FF;
        case SLEEP       -> 0xFFAADDFF;
        case MAGNET      -> 0xFF44DDDD;
        case CONFUSE     -> 0xFFFFAA44; // orange
        case MULTI       -> 0xFFFF88CC; // pink
        case AOE         -> 0xFFFF6644; // red-orange
        case PACIFY      -> 0xFFFFFFAA; // pale yellow
        case BUFF        -> 0xFFFFDD44; // yellow
        case WEAKEN      -> 0xFFFF8844; // orange
        case SPARE       -> 0xFFFFFFFF; // white
        case BURN        -> 0xFFFF6600; // orange
        case SPY         -> 0xFFAAFFDD; // mint
        case RAISE_THRESHOLD -> 0xFFFFDD00; // gold
    };}
}
