// Stand-in for Minecraft's OverlayTexture (class_4608): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for OverlayTexture. */
public class class_4608 {
    /** DEFAULT_UV */ public static int field_21444;
}
