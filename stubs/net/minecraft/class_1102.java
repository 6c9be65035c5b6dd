// Stand-in for Minecraft's AbstractSoundInstance (class_1102): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for AbstractSoundInstance. */
public abstract class class_1102 implements class_1113 {
}
