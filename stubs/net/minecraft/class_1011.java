// Stand-in for Minecraft's NativeImage (class_1011): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for NativeImage. */
public class class_1011 {
    /** read */ public static class_1011 method_4309(java.io.InputStream a0) { return null; }
}
