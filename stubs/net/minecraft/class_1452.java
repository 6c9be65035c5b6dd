// Stand-in for Minecraft's PigEntity (class_1452): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for PigEntity. */
public class class_1452 extends class_1429 {
    public class_1452(class_1299<? extends class_1452> type, class_1937 world) { super(type, world); }
}
