// Stand-in for Minecraft's PillagerEntity (class_1604): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for PillagerEntity. */
public class class_1604 extends class_1588 {
    public class_1604(class_1299<? extends class_1604> type, class_1937 world) { super(type, world); }
}
