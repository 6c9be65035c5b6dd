// Stand-in for Minecraft's OcelotEntity (class_3701): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for OcelotEntity. */
public class class_3701 extends class_1429 {
    public class_3701(class_1299<? extends class_3701> type, class_1937 world) { super(type, world); }
}
