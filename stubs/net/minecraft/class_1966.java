// Stand-in for Minecraft's BiomeSource (class_1966): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for BiomeSource. */
public class class_1966 {
}
