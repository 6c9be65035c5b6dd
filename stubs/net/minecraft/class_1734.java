// Stand-in for Minecraft's CraftingResultSlot (class_1734): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for CraftingResultSlot. */
public class class_1734 {
}
