// Stand-in for Minecraft's class_329 (class_329): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ?. */
public class class_329 {
    /** VIGNETTE_TEXTURE */ public class_2960 field_2020;
}
