// Stand-in for Minecraft's CreeperEntity (class_1548): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for CreeperEntity. */
public class class_1548 extends class_1588 {
    public class_1548(class_1299<? extends class_1548> type, class_1937 world) { super(type, world); }
}
