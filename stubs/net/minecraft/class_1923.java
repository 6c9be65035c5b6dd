// Stand-in for Minecraft's ChunkPos (class_1923): a 16x16 column. Not the game's code.
package net.minecraft;

public class class_1923 {
    /** x */ public final int field_9181;
    /** z */ public final int field_9180;

    public class_1923(int x, int z) {
        this.field_9181 = x;
        this.field_9180 = z;
    }

    public class_1923(class_2338 pos) { this(pos.method_10263() >> 4, pos.method_10260() >> 4); }

    /** getStartX */ public int method_8326() { return field_9181 << 4; }
    /** getStartZ */ public int method_8328() { return field_9180 << 4; }
    /** getEndX */ public int method_8327() { return method_8326() + 15; }
    /** getEndZ */ public int method_8329() { return method_8328() + 15; }

    @Override public boolean equals(Object o) { return o instanceof class_1923 c && c.field_9181 == field_9181 && c.field_9180 == field_9180; }
    /**
     * Not the game's hash, so iteration order of hashed sets of positions differs.
     */
    @Override public int hashCode() { return 31 * field_9181 + field_9180; }
}
