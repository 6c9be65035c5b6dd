// Stand-in for Minecraft's VertexConsumer (class_4588): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for VertexConsumer. */
public interface class_4588 {
    /** texture */ class_4588 method_22913(float a0, float a1);
    /** normal */ class_4588 method_22914(float a0, float a1, float a2);
    /** color */ class_4588 method_22915(float a0, float a1, float a2, float a3);
    /** vertex */ class_4588 method_22918(org.joml.Matrix4f a0, float a1, float a2, float a3);
    /** overlay */ class_4588 method_22922(int a0);
    /** light */ class_4588 method_60803(int a0);
}
