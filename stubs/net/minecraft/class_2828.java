// Stand-in for Minecraft's PlayerMoveC2SPacket (class_2828): a new position and look; fields left out keep the current ones. Not the game's code.
package net.minecraft;

public record class_2828(Double x, Double y, Double z, Float yaw, Float pitch) implements class_2596 {
    /** getX */ public double method_12269(double current) { return x == null ? current : x; }
    /** getY */ public double method_12268(double current) { return y == null ? current : y; }
    /** getZ */ public double method_12274(double current) { return z == null ? current : z; }
    /** getYaw */ public float method_12271(float current) { return yaw == null ? current : yaw; }
    /** getPitch */ public float method_12270(float current) { return pitch == null ? current : pitch; }
}
