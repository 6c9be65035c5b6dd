// Stand-in for Minecraft's Widget (class_8021): a stand-in written for the host, not the game's code. A rectangle that
// can be moved.
package net.minecraft;

public interface class_8021 {
    /** setX */ void method_46421(int x);

    /** setY */ void method_46419(int y);

    int getX();

    int getY();
}
