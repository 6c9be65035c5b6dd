// Stand-in for Minecraft's HorseEntity (class_1498): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for HorseEntity. */
public class class_1498 extends class_1496 {
    public class_1498(class_1299<? extends class_1498> type, class_1937 world) { super(type, world); }
}
