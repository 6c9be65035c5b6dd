// Stand-in for Minecraft's GameMenuScreen (class_433): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for GameMenuScreen. */
public class class_433 extends class_437 {
}
