// Stand-in for Minecraft's BlockBox (class_3341): an inclusive box of block positions. Not the game's code.
package net.minecraft;

public class class_3341 {
    private final int minX, minY, minZ, maxX, maxY, maxZ;

    public class_3341(int x1, int y1, int z1, int x2, int y2, int z2) {
        minX = Math.min(x1, x2); minY = Math.min(y1, y2); minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
    }

    /** The box of a chunk, over the given heights. */
    public static class_3341 ofChunk(class_1923 chunk, int bottomY, int topY) {
        return new class_3341(chunk.method_8326(), bottomY, chunk.method_8328(), chunk.method_8327(), topY, chunk.method_8329());
    }

    /** getMinX */ public int method_35415() { return minX; }
    /** getMinY */ public int method_35416() { return minY; }
    /** getMinZ */ public int method_35417() { return minZ; }

    /** contains */
    public boolean method_14662(class_2382 p) {
        return p.method_10263() >= minX && p.method_10263() <= maxX && p.method_10264() >= minY && p.method_10264() <= maxY
                && p.method_10260() >= minZ && p.method_10260() <= maxZ;
    }

    public static class_3341 fromNbt(class_2487 nbt) {
        int[] a = nbt.method_10561("BB");
        return a.length == 6 ? new class_3341(a[0], a[1], a[2], a[3], a[4], a[5]) : new class_3341(0, 0, 0, 0, 0, 0);
    }
}
