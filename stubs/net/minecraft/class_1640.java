// Stand-in for Minecraft's WitchEntity (class_1640): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for WitchEntity. */
public class class_1640 extends class_1588 {
    public class_1640(class_1299<? extends class_1640> type, class_1937 world) { super(type, world); }
}
