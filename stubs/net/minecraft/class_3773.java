// Stand-in for Minecraft's StructurePieceType (class_3773): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for StructurePieceType. */
public interface class_3773 {
}
