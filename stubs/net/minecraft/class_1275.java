// Stand-in for Minecraft's Nameable (class_1275): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for Nameable. */
public interface class_1275 {
    /** getDisplayName */ class_2561 method_5476();
    /** getName */ class_2561 method_5477();
    /** hasCustomName */ boolean method_16914();
}
