// Stand-in for Minecraft's EntityLike (class_5568): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for EntityLike. */
public interface class_5568 {
    /** getId */ int method_5628();
    /** getUuid */ java.util.UUID method_5667();
    /** getBlockPos */ class_2338 method_24515();
}
