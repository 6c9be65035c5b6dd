// Stand-in for Minecraft's Equipment (class_5151): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for Equipment. */
public interface class_5151 {
    /** getSlotType */ class_1304 method_7685();
}
