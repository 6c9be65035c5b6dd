// Stand-in for Minecraft's MusicTracker (class_1142): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for MusicTracker. */
public class class_1142 {
    /** current */ public class_1113 field_5574;
}
