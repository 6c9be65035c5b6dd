// Stand-in for Minecraft's CaveSpiderEntity (class_1549): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for CaveSpiderEntity. */
public class class_1549 extends class_1628 {
    public class_1549(class_1299<? extends class_1549> type, class_1937 world) { super(type, world); }
}
