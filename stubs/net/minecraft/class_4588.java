// Stand-in for Minecraft's VertexConsumer (class_4588): a stand-in written for the host, not the game's code. Receives
// vertices one attribute at a time; the stand-in's implementation records them (see class_4597).
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface class_4588 {
    /** Starts a vertex at a position (already transformed). */
    class_4588 vertex(float x, float y, float z);

    /** Colour of the current vertex, channels 0..255. */
    class_4588 color(int red, int green, int blue, int alpha);

    /** texture */ class_4588 method_22913(float u, float v);

    /** Overlay coordinates of the current vertex. */
    class_4588 overlay(int u, int v);

    /** Light coordinates of the current vertex (block light, sky light). */
    class_4588 light(int u, int v);

    /** normal */ class_4588 method_22914(float x, float y, float z);

    /** vertex: the position transformed by the matrix */
    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f p = matrix.transformPosition(x, y, z, new Vector3f());
        return vertex(p.x, p.y, p.z);
    }

    /** color, channels 0..1 */
    default class_4588 method_22915(float red, float green, float blue, float alpha) {
        return color((int) (red * 255f), (int) (green * 255f), (int) (blue * 255f), (int) (alpha * 255f));
    }

    /** overlay, packed as in OverlayTexture */
    default class_4588 method_22922(int packedUv) { return overlay(packedUv & 0xFFFF, packedUv >>> 16 & 0xFFFF); }

    /** light, packed as in the light map (block light low 16 bits, sky light high 16 bits) */
    default class_4588 method_60803(int packedLight) { return light(packedLight & 0xFFFF, packedLight >>> 16 & 0xFFFF); }
}
