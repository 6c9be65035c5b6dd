// Stand-in for Minecraft's SnowGolemEntity (class_1473): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for SnowGolemEntity. */
public class class_1473 extends class_1308 {
    public class_1473(class_1299<? extends class_1473> type, class_1937 world) { super(type, world); }
}
