// Stand-in for Minecraft's ElderGuardianEntity (class_1550): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ElderGuardianEntity. */
public class class_1550 extends class_1577 {
    public class_1550(class_1299<? extends class_1550> type, class_1937 world) { super(type, world); }
}
