// Stand-in for Minecraft's ChunkPos (class_1923): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ChunkPos. */
public class class_1923 {
    /** z */ public int field_9180;
    /** x */ public int field_9181;
    /** getStartX */ public int method_8326() { return 0; }
    /** getStartZ */ public int method_8328() { return 0; }
}
