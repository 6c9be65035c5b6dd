// Stand-in for Minecraft's FallingBlockEntity (class_1540): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for FallingBlockEntity. */
public class class_1540 extends class_1297 {
    public class_1540(class_1299<? extends class_1540> type, class_1937 world) { super(type, world); }
}
