// Stand-in for Minecraft's CrossbowUser (class_3745): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for CrossbowUser. */
public interface class_3745 {
    /** getTarget */ class_1309 method_5968();
}
