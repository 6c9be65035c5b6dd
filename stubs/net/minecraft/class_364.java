// Stand-in for Minecraft's Element (class_364): a stand-in written for the host, not the game's code. Something on a
// screen that takes mouse and keyboard input; every handler answers false unless overridden.
package net.minecraft;

public interface class_364 {
    /** Mouse moved to x y (scaled GUI pixels). */
    default void mouseMoved(double mouseX, double mouseY) {}

    /** mouseClicked */ default boolean method_25402(double mouseX, double mouseY, int button) { return false; }

    /** mouseReleased */ default boolean method_25406(double mouseX, double mouseY, int button) { return false; }

    /** mouseDragged */ default boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) { return false; }

    /** mouseScrolled */ default boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) { return false; }

    /** keyPressed (GLFW key code, scan code, modifier bits) */ default boolean method_25404(int keyCode, int scanCode, int modifiers) { return false; }

    /** keyReleased */ default boolean method_16803(int keyCode, int scanCode, int modifiers) { return false; }

    /** charTyped */ default boolean method_25400(char chr, int modifiers) { return false; }

    /** Whether the point is over this element. */
    default boolean isMouseOver(double mouseX, double mouseY) { return false; }

    /** setFocused */ void method_25365(boolean focused);

    /** isFocused */ boolean method_25370();
}
