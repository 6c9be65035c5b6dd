// Stand-in for Minecraft's RenderPhase (class_4668): a stand-in written for the host, not the game's code. There is no GPU:
// a phase is only a named piece of render state that a RenderLayer lists.
package net.minecraft;

import java.util.Optional;

public abstract class class_4668 {
    protected final String name;

    protected class_4668(String name) { this.name = name; }

    public String getName() { return name; }

    @Override public String toString() { return name; }

    /** DISABLE_CULLING */ public static final class_4671 field_21345 = new class_4671(false);
    /** ALWAYS_DEPTH_TEST */ public static final class_4672 field_21346 = new class_4672("always");
    /** LEQUAL_DEPTH_TEST */ public static final class_4672 field_21348 = new class_4672("<=");
    /** TRANSLUCENT_TRANSPARENCY */ public static final class_4685 field_21370 = new class_4685("translucent_transparency");
    /** ENABLE_LIGHTMAP */ public static final class_4676 field_21383 = new class_4676(true);
    /** ENABLE_OVERLAY_COLOR */ public static final class_4679 field_21385 = new class_4679(true);
    /** ENTITY_TRANSLUCENT_PROGRAM */ public static final class_5942 field_29407 = new class_5942("rendertype_entity_translucent");
    /** ENTITY_TRANSLUCENT_EMISSIVE_PROGRAM */ public static final class_5942 field_38344 = new class_5942("rendertype_entity_translucent_emissive");

    /** Stand-in for RenderPhase.Cull. */
    public static class class_4671 extends class_4668 {
        public class_4671(boolean cull) { super(cull ? "cull" : "no_cull"); }
    }

    /** Stand-in for RenderPhase.DepthTest. */
    public static class class_4672 extends class_4668 {
        public class_4672(String function) { super("depth_test[" + function + "]"); }
    }

    /** Stand-in for RenderPhase.Lightmap. */
    public static class class_4676 extends class_4668 {
        public class_4676(boolean lightmap) { super(lightmap ? "lightmap" : "no_lightmap"); }
    }

    /** Stand-in for RenderPhase.Overlay. */
    public static class class_4679 extends class_4668 {
        public class_4679(boolean overlay) { super(overlay ? "overlay" : "no_overlay"); }
    }

    /** Stand-in for RenderPhase.Transparency. */
    public static class class_4685 extends class_4668 {
        public class_4685(String name) { super(name); }
    }

    /** Stand-in for RenderPhase.TextureBase: what texture a layer draws with, if any. */
    public static class class_5939 extends class_4668 {
        public class_5939(String name) { super(name); }
        public Optional<class_2960> getId() { return Optional.empty(); }
    }

    /** Stand-in for RenderPhase.Texture: one texture by id. */
    public static class class_4683 extends class_5939 {
        private final class_2960 id;

        /**
         * Blur and mipmap are ignored here; the game's texture phase sets texture filtering from
         * them.
         */
        public class_4683(class_2960 id, boolean blur, boolean mipmap) {
            super("texture[" + id + "]");
            this.id = id;
        }

        @Override public Optional<class_2960> getId() { return Optional.of(id); }
    }

    /** Stand-in for RenderPhase.ShaderProgram: the shader a layer draws with, by name. */
    public static class class_5942 extends class_4668 {
        public class_5942(String name) { super(name); }
    }
}
