// Stand-in for Minecraft's MatrixStack (class_4587), on org.joml.Matrix4f: a stand-in written for the host, not the game's code.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A stack of transforms: each entry holds a position matrix and a normal matrix. Starts at identity. */
public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.addLast(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    /** push */ public void method_22903() {
        class_4665 top = stack.getLast();
        stack.addLast(new class_4665(new Matrix4f(top.position), new Matrix3f(top.normal)));
    }

    /** pop */ public void method_22909() {
        // Popping the base entry throws here, while the game's stack just removes it.
        if (stack.size() <= 1) throw new IllegalStateException("MatrixStack: pop without a matching push");
        stack.removeLast();
    }

    /** peek */ public class_4665 method_23760() { return stack.getLast(); }

    /** translate */ public void method_22904(double x, double y, double z) { method_46416((float) x, (float) y, (float) z); }

    /** translate */ public void method_46416(float x, float y, float z) { stack.getLast().position.translate(x, y, z); }

    /** scale */ public void method_22905(float x, float y, float z) {
        class_4665 top = stack.getLast();
        top.position.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0) top.normal.scale(-1f);
        } else {
            float ix = 1f / x, iy = 1f / y, iz = 1f / z;
            float k = (float) Math.cbrt(ix * iy * iz);
            top.normal.scale(k * ix, k * iy, k * iz);
        }
    }

    /** multiply */ public void method_22907(Quaternionf rotation) {
        class_4665 top = stack.getLast();
        top.position.rotate(rotation);
        top.normal.rotate(rotation);
    }

    /** Where a point ends up under the current position matrix. */
    public Vector3f transform(float x, float y, float z) {
        return stack.getLast().position.transformPosition(x, y, z, new Vector3f());
    }

    /** Stand-in for MatrixStack.Entry: one position matrix and its normal matrix. */
    public static final class class_4665 {
        final Matrix4f position;
        final Matrix3f normal;

        class_4665(Matrix4f position, Matrix3f normal) {
            this.position = position;
            this.normal = normal;
        }

        /** getPositionMatrix */ public Matrix4f method_23761() { return position; }
    }
}
