// Stand-in for Minecraft's RavagerEntity (class_1584): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for RavagerEntity. */
public class class_1584 extends class_1588 {
    public class_1584(class_1299<? extends class_1584> type, class_1937 world) { super(type, world); }
}
