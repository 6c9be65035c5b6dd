// Stand-in for Minecraft's ChunkGenerator (class_2794): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ChunkGenerator. */
public abstract class class_2794 {
    /** getHeight */ public int method_16397(int a0, int a1, class_2902.class_2903 a2, class_5539 a3, class_7138 a4) { return 0; }
}
