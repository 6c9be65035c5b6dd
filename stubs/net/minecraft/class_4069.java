// Stand-in for Minecraft's ParentElement (class_4069): a stand-in written for the host, not the game's code. An element
// made of child elements: clicks go to the child under the mouse (which becomes focused), keys and typed characters to
// the focused child.
package net.minecraft;

import java.util.List;
import java.util.Optional;

public interface class_4069 extends class_364 {
    /** The child elements, topmost last. */
    List<? extends class_364> children();

    /** The focused child, or null. */
    class_364 getFocused();

    /** setFocused: focuses the child (null for none), unfocusing the one before. */
    void method_25395(class_364 focused);

    boolean isDragging();

    void setDragging(boolean dragging);

    /** The child under the point, if any. */
    default Optional<class_364> hoveredElement(double mouseX, double mouseY) {
        for (class_364 e : children()) if (e.isMouseOver(mouseX, mouseY)) return Optional.of(e);
        return Optional.empty();
    }

    @Override default boolean method_25402(double mouseX, double mouseY, int button) {
        Optional<class_364> hovered = hoveredElement(mouseX, mouseY);
        if (hovered.isEmpty()) return false;
        class_364 e = hovered.get();
        // Only the hovered child is asked; the game offers the click to each child in turn.
        if (e.method_25402(mouseX, mouseY, button)) {
            method_25395(e);
            if (button == 0) setDragging(true);
        }
        // True even when the child declines; the game returns false then.
        return true;
    }

    @Override default boolean method_25406(double mouseX, double mouseY, int button) {
        setDragging(false);
        return hoveredElement(mouseX, mouseY).filter(e -> e.method_25406(mouseX, mouseY, button)).isPresent();
    }

    @Override default boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        class_364 f = getFocused();
        return f != null && isDragging() && button == 0 && f.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override default boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return hoveredElement(mouseX, mouseY)
                .filter(e -> e.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)).isPresent();
    }

    @Override default boolean method_25404(int keyCode, int scanCode, int modifiers) {
        class_364 f = getFocused();
        return f != null && f.method_25404(keyCode, scanCode, modifiers);
    }

    @Override default boolean method_16803(int keyCode, int scanCode, int modifiers) {
        class_364 f = getFocused();
        return f != null && f.method_16803(keyCode, scanCode, modifiers);
    }

    @Override default boolean method_25400(char chr, int modifiers) {
        class_364 f = getFocused();
        return f != null && f.method_25400(chr, modifiers);
    }

    @Override default void mouseMoved(double mouseX, double mouseY) {
        for (class_364 e : children()) e.mouseMoved(mouseX, mouseY);
    }
}
