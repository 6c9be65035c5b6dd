// Stand-in for Minecraft's SheepEntity (class_1472): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for SheepEntity. */
public class class_1472 extends class_1429 {
    /** getColor */ public class_1767 method_6633() { return null; }
    public class_1472(class_1299<? extends class_1472> type, class_1937 world) { super(type, world); }
}
