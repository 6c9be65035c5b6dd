// Stand-in for Minecraft's StructureType (class_7151): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for StructureType. */
public interface class_7151<S extends class_3195> {
}
