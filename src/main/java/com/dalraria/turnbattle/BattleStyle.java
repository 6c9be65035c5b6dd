package com.dalraria.turnbattle;

/**
 * Per-battle enemy combat style. Set on {@link BattleState#battleStyle}.
 */
public enum BattleStyle {

    /** Default. Enemies fire bullets, the player dodges with their SOUL. */
    BULLET_HELL("Bullet Hell", "Evade bullets with your SOUL."),

    /**
     * Enemies use skills to attack the player directly.
     */
    DIRECT_DAMAGE("Direct Damage", "Enemies use SKILLS to directly attack the player.");

    /**
     * Human-readable label and one-line description for each style.
     */
    public final String displayName;
    public final String description;

    BattleStyle(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }
}
