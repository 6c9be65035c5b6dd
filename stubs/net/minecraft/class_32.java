// Stand-in for Minecraft's class_32 (class_32): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ?. */
public class class_32 {
    /** getSavesDirectory */ public java.nio.file.Path method_19636() { return null; }
}
