// Stand-in for Minecraft's VertexFormat (class_293): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for VertexFormat. */
public class class_293 {
    /** Stand-in for VertexFormat.DrawMode. */
    public static enum class_5596 {
        field_27382;
    }
}
