// Stand-in for Minecraft's VertexFormats (class_290): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for VertexFormats. */
public class class_290 {
    /** POSITION_COLOR_TEXTURE_OVERLAY_LIGHT_NORMAL */ public static class_293 field_1580;
}
