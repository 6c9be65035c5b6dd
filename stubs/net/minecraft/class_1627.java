// Stand-in for Minecraft's StrayEntity (class_1627): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for StrayEntity. */
public class class_1627 extends class_1588 {
    public class_1627(class_1299<? extends class_1627> type, class_1937 world) { super(type, world); }
}
