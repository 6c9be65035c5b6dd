// Stand-in for Minecraft's AbstractHorseEntity (class_1496): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for AbstractHorseEntity. */
public abstract class class_1496 extends class_1429 {
    public class_1496(class_1299<? extends class_1496> type, class_1937 world) { super(type, world); }
}
