// Stand-in for Minecraft's MuleEntity (class_1500): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for MuleEntity. */
public class class_1500 extends class_1496 {
    public class_1500(class_1299<? extends class_1500> type, class_1937 world) { super(type, world); }
}
