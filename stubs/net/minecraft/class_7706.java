// Stand-in for Minecraft's ItemGroups (class_7706): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ItemGroups. */
public class class_7706 {
    /** COMBAT */ public static class_5321 field_40202;
    /** TOOLS */ public static class_5321 field_41060;
}
