// Stand-in for Minecraft's BlockSoundGroup (class_2498). Not the game's code.
package net.minecraft;

/**
 * No sounds, volume or pitch, unlike the game's group.
 */
public class class_2498 {
    /** STONE */ public static final class_2498 field_11544 = new class_2498();
}
