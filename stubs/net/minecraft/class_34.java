// Stand-in for Minecraft's LevelSummary (class_34): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for LevelSummary. */
public class class_34 {
    /** getName */ public String method_248() { return null; }
}
