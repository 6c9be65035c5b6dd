// Stand-in for Minecraft's BlockBox (class_3341): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for BlockBox. */
public class class_3341 {
    /** contains */ public boolean method_14662(class_2382 a0) { return false; }
    /** getMinX */ public int method_35415() { return 0; }
    /** getMinY */ public int method_35416() { return 0; }
    /** getMinZ */ public int method_35417() { return 0; }
}
