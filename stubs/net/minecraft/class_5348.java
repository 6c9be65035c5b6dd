// Stand-in for Minecraft's class_5348 (class_5348): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ?. */
public class class_5348 {
}
