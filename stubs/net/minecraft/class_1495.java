// Stand-in for Minecraft's DonkeyEntity (class_1495): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for DonkeyEntity. */
public class class_1495 extends class_1496 {
    public class_1495(class_1299<? extends class_1495> type, class_1937 world) { super(type, world); }
}
