// Stand-in for Minecraft's HuskEntity (class_1576): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for HuskEntity. */
public class class_1576 extends class_1642 {
    public class_1576(class_1299<? extends class_1576> type, class_1937 world) { super(type, world); }
}
