// Stand-in for Minecraft's FoxEntity (class_4019): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for FoxEntity. */
public class class_4019 extends class_1429 {
    public class_4019(class_1299<? extends class_4019> type, class_1937 world) { super(type, world); }
}
