// Stand-in for Minecraft's TurtleEntity (class_1481): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for TurtleEntity. */
public class class_1481 extends class_1429 {
    public class_1481(class_1299<? extends class_1481> type, class_1937 world) { super(type, world); }
}
