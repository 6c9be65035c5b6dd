// Stand-in for Minecraft's RenderPhase (class_4668): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for RenderPhase. */
public abstract class class_4668 {
    /** DISABLE_CULLING */ public static class_4668.class_4671 field_21345;
    /** ALWAYS_DEPTH_TEST */ public static class_4668.class_4672 field_21346;
    /** LEQUAL_DEPTH_TEST */ public static class_4668.class_4672 field_21348;
    /** TRANSLUCENT_TRANSPARENCY */ public static class_4668.class_4685 field_21370;
    /** ENABLE_LIGHTMAP */ public static class_4668.class_4676 field_21383;
    /** ENABLE_OVERLAY_COLOR */ public static class_4668.class_4679 field_21385;
    /** ENTITY_TRANSLUCENT_PROGRAM */ public static class_4668.class_5942 field_29407;
    /** ENTITY_TRANSLUCENT_EMISSIVE_PROGRAM */ public static class_4668.class_5942 field_38344;
    /** Stand-in for ?. */
    public static class class_4671 {
    }
    /** Stand-in for ?. */
    public static class class_4672 {
    }
    /** Stand-in for ?. */
    public static class class_4676 {
    }
    /** Stand-in for ?. */
    public static class class_4679 {
    }
    /** Stand-in for RenderPhase.Texture. */
    public static class class_4683 extends class_4668 {
    }
    /** Stand-in for ?. */
    public static class class_4685 {
    }
    /** Stand-in for ?. */
    public static class class_5939 {
    }
    /** Stand-in for ?. */
    public static class class_5942 {
    }
}
