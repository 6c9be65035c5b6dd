// Stand-in for Minecraft's EndermiteEntity (class_1559): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for EndermiteEntity. */
public class class_1559 extends class_1588 {
    public class_1559(class_1299<? extends class_1559> type, class_1937 world) { super(type, world); }
}
