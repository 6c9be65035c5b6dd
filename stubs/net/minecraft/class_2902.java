// Stand-in for Minecraft's Heightmap (class_2902): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for Heightmap. */
public class class_2902 {
    /** Stand-in for Heightmap.Type. */
    public static enum class_2903 {
        field_13194;
    }
}
