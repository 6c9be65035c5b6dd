// Stand-in for Minecraft's ZombieVillagerEntity (class_1641): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ZombieVillagerEntity. */
public class class_1641 extends class_1642 {
    public class_1641(class_1299<? extends class_1641> type, class_1937 world) { super(type, world); }
}
