// Stand-in for Minecraft's RenderLayer (class_1921) with MultiPhase and MultiPhaseParameters: a stand-in, not the game's code.
// A layer is a name and a set of render phases; nothing is sent to a GPU, the recording
// vertex consumers only report which layer (and texture) geometry went to.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public abstract class class_1921 extends class_4668 {
    protected class_1921(String name) {
        super(name);
    }

    /** of */
    public static class_1921.class_4687 method_24049(String name, class_293 vertexFormat, class_293.class_5596 drawMode,
                                                   int expectedBufferSize, boolean hasCrumbling, boolean translucent,
                                                   class_1921.class_4688 phases) {
        // Vertex format, draw mode, buffer size and the crumbling and translucent flags are
        // dropped here; the game's layer keeps and uses them.
        return new class_4687(name, phases);
    }

    /** The texture this layer draws with, if it names one. */
    public Optional<class_2960> getTexture() { return Optional.empty(); }

    /** Stand-in for RenderLayer.MultiPhase: a layer made from MultiPhaseParameters. */
    public static final class class_4687 extends class_1921 {
        private final class_4688 phases;

        class_4687(String name, class_4688 phases) {
            super(name);
            this.phases = phases;
        }

        @Override public Optional<class_2960> getTexture() {
            return phases.texture == null ? Optional.empty() : phases.texture.getId();
        }

        @Override public String toString() { return "RenderLayer[" + name + ":" + phases + "]"; }
    }

    /** Stand-in for RenderLayer.MultiPhaseParameters: the phases of one layer. */
    public static final class class_4688 {
        final class_4668.class_5939 texture;
        final class_4668.class_5942 program;
        final class_4668.class_4685 transparency;
        final class_4668.class_4672 depthTest;
        final class_4668.class_4671 cull;
        final class_4668.class_4676 lightmap;
        final class_4668.class_4679 overlay;

        private class_4688(class_4689 b) {
            this.texture = b.texture;
            this.program = b.program;
            this.transparency = b.transparency;
            this.depthTest = b.depthTest;
            this.cull = b.cull;
            this.lightmap = b.lightmap;
            this.overlay = b.overlay;
        }

        /** builder */ public static class_1921.class_4688.class_4689 method_23598() { return new class_4689(); }

        public List<class_4668> phases() {
            List<class_4668> out = new ArrayList<>();
            for (class_4668 p : new class_4668[] {texture, program, transparency, depthTest, cull, lightmap, overlay}) {
                if (p != null) out.add(p);
            }
            return out;
        }

        @Override public String toString() { return phases().toString(); }

        /** Stand-in for RenderLayer.MultiPhaseParameters.Builder. */
        public static final class class_4689 {
            private class_4668.class_5939 texture;
            private class_4668.class_5942 program;
            private class_4668.class_4685 transparency;
            private class_4668.class_4672 depthTest;
            private class_4668.class_4671 cull;
            private class_4668.class_4676 lightmap;
            private class_4668.class_4679 overlay;

            class_4689() {}

            /** texture */ public class_4689 method_34577(class_4668.class_5939 texture) { this.texture = texture; return this; }
            /** program */ public class_4689 method_34578(class_4668.class_5942 program) { this.program = program; return this; }
            /** transparency */ public class_4689 method_23615(class_4668.class_4685 transparency) { this.transparency = transparency; return this; }
            /** depthTest */ public class_4689 method_23604(class_4668.class_4672 depthTest) { this.depthTest = depthTest; return this; }
            /** cull */ public class_4689 method_23603(class_4668.class_4671 cull) { this.cull = cull; return this; }
            /** lightmap */ public class_4689 method_23608(class_4668.class_4676 lightmap) { this.lightmap = lightmap; return this; }
            /** overlay */ public class_4689 method_23611(class_4668.class_4679 overlay) { this.overlay = overlay; return this; }
            /** build */ public class_1921.class_4688 method_23617(boolean affectsOutline) { return new class_4688(this); }
        }
    }
}
