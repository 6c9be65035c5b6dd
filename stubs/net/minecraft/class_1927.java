// Stand-in for Minecraft's Explosion (class_1927): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for Explosion. */
public class class_1927 {
}
