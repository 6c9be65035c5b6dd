// Stand-in for Minecraft's TitleScreen (class_442): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for TitleScreen. */
public class class_442 extends class_437 {
}
