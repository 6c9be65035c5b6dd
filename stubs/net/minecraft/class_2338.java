// Stand-in for Minecraft's BlockPos (class_2338): a block position, packed into a long as the game does
// (26 bits x, 26 bits z, 12 bits y). Not the game's code.
package net.minecraft;

public class class_2338 extends class_2382 {
    /** ORIGIN */ public static final class_2338 field_10980 = new class_2338(0, 0, 0);

    public class_2338(int x, int y, int z) { super(x, y, z); }

    /** ofFloored */
    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338(class_3532.method_15357(x), class_3532.method_15357(y), class_3532.method_15357(z));
    }

    /** asLong */
    public long method_10063() {
        return ((long) method_10263() & 0x3FFFFFFL) << 38 | ((long) method_10260() & 0x3FFFFFFL) << 12 | ((long) method_10264() & 0xFFFL);
    }

    /** fromLong */
    public static class_2338 method_10092(long packed) {
        int x = (int) (packed << 0 >> 38);
        int y = (int) (packed << 52 >> 52);
        int z = (int) (packed << 26 >> 38);
        return new class_2338(x, y, z);
    }

    /** add */ public class_2338 method_10069(int dx, int dy, int dz) { return new class_2338(method_10263() + dx, method_10264() + dy, method_10260() + dz); }
    /** up */ public class_2338 method_10084() { return method_10086(1); }
    /** up */ public class_2338 method_10086(int n) { return method_10069(0, n, 0); }
    /** down */ public class_2338 method_10074() { return method_10087(1); }
    /** down */ public class_2338 method_10087(int n) { return method_10069(0, -n, 0); }
    /** offset */ public class_2338 method_10093(class_2350 d) { return method_10079(d, 1); }
    /** offset */ public class_2338 method_10079(class_2350 d, int n) {
        return method_10069(d.method_10148() * n, d.method_10164() * n, d.method_10165() * n);
    }
    /** toImmutable */ public class_2338 method_10062() { return this; }
}
