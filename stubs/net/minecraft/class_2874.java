// Stand-in for Minecraft's DimensionType (class_2874): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for DimensionType. */
public class class_2874 {
}
