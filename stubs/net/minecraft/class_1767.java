// Stand-in for Minecraft's class_1767 (class_1767): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ?. */
public class class_1767 {
}
