// Stand-in for Minecraft's DeathScreen (class_418): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for DeathScreen. */
public class class_418 extends class_437 {
}
