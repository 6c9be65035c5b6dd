// Stand-in for Minecraft's SoundCategory (class_3419). Not the game's code.
package net.minecraft;

/**
 * Only four of the game's sound categories; the game has more.
 */
public enum class_3419 {
    /** MASTER */ field_15250,
    /** MUSIC */ field_15253,
    /** PLAYERS */ field_15248,
    /** NEUTRAL */ field_15254
}
