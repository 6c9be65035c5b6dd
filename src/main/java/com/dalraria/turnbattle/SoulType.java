/*
 * Defines the nine soul traits. Each carries a display name, an ARGB color, a normal and a
 * simplified texture file, and a passive description. The descriptions are display text only, and
 * none of the passives is applied here. Textures resolve under the turnbattle namespace in
 * textures/souls/. getTexture follows a client-side setting, while getFullTexture always returns
 * the normal file.
 */
package com.dalraria.turnbattle;

import net.minecraft.class_2960;

public enum SoulType {
    /**
     * Argument order is display name, color, normal texture, simplified texture, then description.
     * ORI and MONSTER share the same white color.
     */
    DETERMINATION( "Determination",  0xFFFF0000, "redsoul.png",    "redsoulsimple.png",
            "Last Stand: When falling to 3 HP or less, heal to full. (Once per life)"),
    PERSEVERANCE ( "Perseverance",   0xFFAA00FF, "purplesoul.png", "purplesoulsimple.png",
            "Endurance: 50% chance to survive fatal hits at 3 HP or less, heal to 10 HP."),
    INTEGRITY    ( "Integrity",      0xFF0066FF, "bluesoul.png",   "bluesoulsimple.png",
            "Resolve: Take 15% less damage from all sources."),
    PATIENCE     ( "Patience",       0xFF00DDFF, "lightbluesoul.png","cyansoulsimple.png",
            "Tranquility: Regenerate 1 HP every 5 seconds in battle."),
    JUSTICE      ( "Justice",        0xFFFFDD00, "yellowsoul.png", "yellowsoulsimple.png",
            "Retaliation: Deal 20% more damage when below 50% HP."),
    BRAVERY      ( "Bravery",        0xFFFF8800, "orangesoul.png", "orangesoulsimple.png",
            "Courage: Start battles with +25 TP."),
    KINDNESS     ( "Kindness",       0xFF00FF00, "greensoul.png",  "greensoulsimple.png",
            "Compassion: Healing effects are 25% more effective."),
    ORI          ( "Traitless",      0xFFFFFFFF, "orisoul.png",    "orisoulsimple.png",
            "No special passive. A soul stripped of its defining trait."),
    MONSTER      ( "Monster Soul",   0xFFFFFFFF, "monstersoul.png","monstersoulsimple.png",
            "Exclusive to Monsters. Absorb other soul traits for permanent stat bonuses.");

    private final String displayName;
    /**
     * The top byte is alpha, which SoulGlowRenderer drops when it splits the color into channels.
     */
    private final int    color; // ARGB
    private final String texturePath;        // default (colorful)
    private final String simpleTexturePath;  // simplified variant
    private final String description;

    SoulType(String displayName, int color, String texturePath, String simpleTexturePath, String description) {
        this.displayName        = displayName;
        this.color              = color;
        this.texturePath        = texturePath;
        this.simpleTexturePath  = simpleTexturePath;
        this.description        = description;
    }

    public String getDisplayName() { return displayName; }
    public int    getColor()       { return color; }
    public String getDescription() { return description; }

    /**
     * Returns the texture for the current client setting.
     * Simplified variant is used when TurnBattleClientMod.simplifiedSouls is true.
     * Safe to call on the client only.
     */
    public class_2960 getTexture() {
        // Reads a static client field, so the result depends on the current client setting. For
        // example, PATIENCE resolves to cyansoulsimple.png when simplified and lightbluesoul.png
        // otherwise.
        String path = TurnBattleClientMod.simplifiedSouls ? simpleTexturePath : texturePath;
        return class_2960.method_60655("turnbattle", "textures/souls/" + path);
    }

    /** Texture without the simplified substitution. */
    public class_2960 getFullTexture() {
        // Ignores the client setting and does not read the client mod's static field.
        return class_2960.method_60655("turnbattle", "textures/souls/" + texturePath);
    }
}
