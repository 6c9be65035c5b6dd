// Stand-in for Minecraft's RabbitEntity (class_1463): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for RabbitEntity. */
public class class_1463 extends class_1429 {
    public class_1463(class_1299<? extends class_1463> type, class_1937 world) { super(type, world); }
}
