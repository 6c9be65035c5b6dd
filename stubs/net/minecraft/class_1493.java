// Stand-in for Minecraft's WolfEntity (class_1493): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for WolfEntity. */
public class class_1493 extends class_1429 {
    public class_1493(class_1299<? extends class_1493> type, class_1937 world) { super(type, world); }
}
