// Stand-in for Minecraft's NativeImageBackedTexture (class_1043): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for NativeImageBackedTexture. */
public class class_1043 extends class_1044 {
}
