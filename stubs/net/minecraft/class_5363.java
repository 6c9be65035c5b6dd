// Stand-in for Minecraft's DimensionOptions (class_5363): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for DimensionOptions. */
public class class_5363 {
}
