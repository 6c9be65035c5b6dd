// Stand-in for Minecraft's class_9779 (class_9779): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ?. */
public interface class_9779 {
    /** getTickDelta */ float method_60637(boolean a0);
}
