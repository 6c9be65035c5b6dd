// Stand-in for Minecraft's SpawnReason (class_3730): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for SpawnReason. */
public enum class_3730 {
    field_16462;
}
