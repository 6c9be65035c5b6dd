// Stand-in for Minecraft's StructureContext (class_6625): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for StructureContext. */
public class class_6625 {
}
