// Stand-in for Minecraft's TooltipType (class_1836): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for TooltipType. */
public interface class_1836 {
    /** BASIC */ class_1836 field_41070 = new class_1836() {};
}
