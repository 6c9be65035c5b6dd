// Stand-in for Minecraft's Drawable (class_4068): a stand-in written for the host, not the game's code.
package net.minecraft;

public interface class_4068 {
    /** render */ void method_25394(class_332 context, int mouseX, int mouseY, float delta);
}
