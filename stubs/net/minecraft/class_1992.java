// Stand-in for Minecraft's FixedBiomeSource (class_1992): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for FixedBiomeSource. */
public class class_1992 extends class_1966 {
}
