// Stand-in for Minecraft's EvokerEntity (class_1564): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for EvokerEntity. */
public class class_1564 extends class_1588 {
    public class_1564(class_1299<? extends class_1564> type, class_1937 world) { super(type, world); }
}
