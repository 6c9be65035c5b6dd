// Stand-in for Minecraft's PlayerModelPart (class_1664): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for PlayerModelPart. */
public enum class_1664 {
    /**
     * No constants here; the game's enum lists the skin layers, such as the cape.
     */
    ;
}
