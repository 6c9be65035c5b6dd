// Stand-in for Minecraft's StructureAccessor (class_5138): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for StructureAccessor. */
public class class_5138 {
    /** getStructureAt */ public class_3449 method_28388(class_2338 a0, class_3195 a1) { return null; }
}
