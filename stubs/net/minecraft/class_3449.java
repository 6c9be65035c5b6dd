// Stand-in for Minecraft's StructureStart (class_3449): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for StructureStart. */
public class class_3449 {
    /** hasChildren */ public boolean method_16657() { return false; }
}
