// Stand-in for Minecraft's class_4184 (class_4184): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ?. */
public class class_4184 {
    /** getPos */ public class_243 method_19326() { return null; }
    /** getRotation */ public org.joml.Quaternionf method_23767() { return null; }
}
