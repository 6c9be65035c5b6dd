// Stand-in for Minecraft's WitherSkeletonEntity (class_1639): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for WitherSkeletonEntity. */
public class class_1639 extends class_1588 {
    public class_1639(class_1299<? extends class_1639> type, class_1937 world) { super(type, world); }
}
