// Stand-in for Minecraft's class_6130 (class_6130): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ?. */
public interface class_6130 {
    /** addPiece */ void method_35462(class_3443 a0);
}
