// Stand-in for Minecraft's ItemPlacementContext (class_1750): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ItemPlacementContext. */
public class class_1750 {
}
