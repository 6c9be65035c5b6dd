// Stand-in for Minecraft's PassiveEntity (class_1296): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for PassiveEntity. */
public abstract class class_1296 extends class_1308 {
    public class_1296(class_1299<? extends class_1296> type, class_1937 world) { super(type, world); }
}
