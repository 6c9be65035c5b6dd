// Stand-in for Minecraft's Window (class_1041): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for Window. */
public class class_1041 {
    /** getScaledWidth */ public int method_4486() { return 0; }
    /** getHandle */ public long method_4490() { return 0; }
    /** getScaledHeight */ public int method_4502() { return 0; }
}
