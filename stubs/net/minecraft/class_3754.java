// Stand-in for Minecraft's NoiseChunkGenerator (class_3754): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for NoiseChunkGenerator. */
public class class_3754 extends class_2794 {
}
