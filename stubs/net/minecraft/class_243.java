// Stand-in for Minecraft's Vec3d (class_243): an immutable 3D vector. Not the game's code.
package net.minecraft;

public class class_243 {
    /** ZERO */ public static final class_243 field_1353 = new class_243(0, 0, 0);
    /** x */ public final double field_1352;
    /** y */ public final double field_1351;
    /** z */ public final double field_1350;

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    /** ofCenter */ public static class_243 method_24953(class_2382 v) { return new class_243(v.method_10263() + 0.5, v.method_10264() + 0.5, v.method_10260() + 0.5); }
    /** add */ public class_243 method_1031(double x, double y, double z) { return new class_243(field_1352 + x, field_1351 + y, field_1350 + z); }
    /** subtract */ public class_243 method_1020(class_243 o) { return method_1031(-o.field_1352, -o.field_1351, -o.field_1350); }
    /** lengthSquared */ public double method_1027() { return field_1352 * field_1352 + field_1351 * field_1351 + field_1350 * field_1350; }
    /** squaredDistanceTo */ public double method_1025(class_243 o) { return method_1020(o).method_1027(); }
    /** distanceTo */ public double method_1022(class_243 o) { return Math.sqrt(method_1025(o)); }

    /**
     * Coordinates are compared with ==, so 0.0 equals -0.0 and NaN never matches, whereas the
     * game's Vec3d uses Double.compare, where the reverse holds.
     */
    @Override public boolean equals(Object o) {
        return o instanceof class_243 v && v.field_1352 == field_1352 && v.field_1351 == field_1351 && v.field_1350 == field_1350;
    }
    @Override public int hashCode() { return java.util.Objects.hash(field_1352, field_1351, field_1350); }
    @Override public String toString() { return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")"; }
}
