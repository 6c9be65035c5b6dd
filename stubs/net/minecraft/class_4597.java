// Stand-in for Minecraft's VertexConsumerProvider (class_4597) and Immediate (class_4598): a stand-in, not the game's code.
// Nothing is drawn: the Immediate records the vertices each render layer receives, and on draw() turns them into Batch
// records (layer, texture, vertex count, the vertices) that a console can print.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.joml.Vector3f;

public interface class_4597 {
    /** The vertex consumer for a layer (not obfuscated in the game either). */
    class_4588 getBuffer(class_1921 layer);

    /** One recorded vertex: position (after the matrix), colour (ARGB), texture u v, overlay, light, normal. */
    record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light, float nx, float ny, float nz) {}

    /** What one layer received between two draws; {@code text} is set for text drawn into the world instead. */
    record Batch(String layer, class_2960 texture, int vertexCount, List<Vertex> vertices, String text, int color) {
        @Override public String toString() {
            if (text != null) {
                Vertex p = vertices.isEmpty() ? null : vertices.get(0);
                return String.format("world text \"%s\" #%08X%s", text, color,
                        p == null ? "" : String.format(" at (%.2f, %.2f, %.2f)", p.x(), p.y(), p.z()));
            }
            return "layer " + layer + (texture == null ? "" : " texture " + texture) + ": " + vertexCount + " vertices";
        }
    }

    /** A consumer that keeps the vertices it is given, for one layer. */
    final class Recorder implements class_4588 {
        private final List<Vertex> vertices = new ArrayList<>();
        private float x, y, z, u, v, nx, ny, nz;
        private int color = -1, overlay, light;
        private boolean open;

        private void close() {
            if (open) vertices.add(new Vertex(x, y, z, color, u, v, overlay, light, nx, ny, nz));
            open = false;
        }

        @Override public class_4588 vertex(float x, float y, float z) {
            close();
            this.x = x; this.y = y; this.z = z;
            // Unset attributes keep these defaults here (opaque white, normal pointing up). The
            // game's buffer builder instead throws when a vertex lacks an element its format
            // needs.
            this.color = -1; this.u = 0; this.v = 0; this.overlay = 0; this.light = 0; this.nx = 0; this.ny = 1; this.nz = 0;
            open = true;
            return this;
        }

        @Override public class_4588 color(int red, int green, int blue, int alpha) {
            this.color = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
            return this;
        }

        @Override public class_4588 method_22913(float u, float v) { this.u = u; this.v = v; return this; }
        @Override public class_4588 overlay(int u, int v) { this.overlay = u | v << 16; return this; }
        @Override public class_4588 light(int u, int v) { this.light = u | v << 16; return this; }
        @Override public class_4588 method_22914(float x, float y, float z) { this.nx = x; this.ny = y; this.nz = z; return this; }

        /** The vertices given so far (the last one included). */
        public List<Vertex> vertices() {
            close();
            return Collections.unmodifiableList(vertices);
        }
    }

    /** Stand-in for VertexConsumerProvider.Immediate: buffers per layer until draw(). */
    class class_4598 implements class_4597 {
        private final Map<class_1921, Recorder> pending = new LinkedHashMap<>();
        private final List<Batch> drawn = new ArrayList<>();

        public class_4598() {}

        @Override public class_4588 getBuffer(class_1921 layer) {
            return pending.computeIfAbsent(layer, k -> new Recorder());
        }

        /** Text the stand-in TextRenderer draws through this provider (world-space text). */
        public void recordText(String text, Vector3f position, int color) {
            drawn.add(new Batch("text", null, 0, List.of(new Vertex(position.x, position.y, position.z, color, 0, 0, 0, 0, 0, 1, 0)),
                    text, color));
        }

        /** Draws (records) every pending layer. */
        public void draw() {
            for (class_1921 layer : new ArrayList<>(pending.keySet())) draw(layer);
        }

        /** Draws (records) one pending layer. */
        public void draw(class_1921 layer) {
            Recorder r = pending.remove(layer);
            if (r == null) return;
            List<Vertex> vs = r.vertices();
            if (vs.isEmpty()) return;
            drawn.add(new Batch(layer.getName(), layer.getTexture().orElse(null), vs.size(), List.copyOf(vs), null, 0));
        }

        /** Everything drawn since the last clearDrawn(). */
        public List<Batch> drawnBatches() { return Collections.unmodifiableList(drawn); }

        public void clearDrawn() { drawn.clear(); }
    }
}
