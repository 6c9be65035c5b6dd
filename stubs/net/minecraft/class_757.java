// Stand-in for Minecraft's GameRenderer (class_757): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for GameRenderer. */
public class class_757 {
    /** disablePostProcessor */ public void method_3207() { }
}
