// Stand-in for Minecraft's VillagerEntity (class_1646): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for VillagerEntity. */
public class class_1646 extends class_1296 {
    public class_1646(class_1299<? extends class_1646> type, class_1937 world) { super(type, world); }
}
