// Stand-in for Minecraft's FishEntity (class_1422): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for FishEntity. */
public abstract class class_1422 extends class_1308 {
    public class_1422(class_1299<? extends class_1422> type, class_1937 world) { super(type, world); }
}
