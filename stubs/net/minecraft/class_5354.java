// Stand-in for Minecraft's Angerable (class_5354): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for Angerable. */
public interface class_5354 {
    /** getTarget */ class_1309 method_5968();
    /** setTarget */ void method_5980(class_1309 a0);
}
