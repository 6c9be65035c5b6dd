// Stand-in for Minecraft's Direction (class_2350). Not the game's code.
package net.minecraft;

public enum class_2350 {
    /** DOWN */ field_11033(0, -1, 0),
    /** UP */ field_11036(0, 1, 0),
    /** NORTH */ field_11043(0, 0, -1),
    /** SOUTH */ field_11035(0, 0, 1),
    /** WEST */ field_11039(-1, 0, 0),
    /** EAST */ field_11034(1, 0, 0);

    private final int dx, dy, dz;

    class_2350(int dx, int dy, int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    /** getOffsetX */ public int method_10148() { return dx; }
    /** getOffsetY */ public int method_10164() { return dy; }
    /** getOffsetZ */ public int method_10165() { return dz; }

    /** getOpposite */
    public class_2350 method_10153() {
        for (class_2350 d : values()) if (d.dx == -dx && d.dy == -dy && d.dz == -dz) return d;
        throw new IllegalStateException();
    }

    /** rotateYClockwise: north, east, south, west */
    public class_2350 method_10170() {
        return switch (this) {
            case field_11043 -> field_11034;
            case field_11034 -> field_11035;
            case field_11035 -> field_11039;
            case field_11039 -> field_11043;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    /** rotateYCounterclockwise */
    public class_2350 method_10160() { return method_10170().method_10153(); }

    /** getAxis */
    public class_2350.class_2351 method_10166() {
        return dx != 0 ? class_2351.field_11048 : dy != 0 ? class_2351.field_11052 : class_2351.field_11051;
    }

    /** Stand-in for Direction.Axis. */
    public enum class_2351 {
        /** X */ field_11048,
        /** Y */ field_11052,
        /** Z */ field_11051
    }
}
