// Stand-in for Minecraft's PositionedSoundInstance (class_1109): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for PositionedSoundInstance. */
public class class_1109 extends class_1102 {
    /** master */ public static class_1109 method_4757(class_3414 a0, float a1, float a2) { return null; }
    /** master */ public static class_1109 method_4758(class_3414 a0, float a1) { return null; }
}
