// Stand-in for Minecraft's class_1044 (class_1044): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ?. */
public abstract class class_1044 {
}
