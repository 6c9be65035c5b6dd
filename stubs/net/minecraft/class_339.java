// Stand-in for Minecraft's ClickableWidget (class_339): a stand-in written for the host, not the game's code. A
// rectangle with a message that can be hovered, focused and clicked (clicks play the button click sound).
package net.minecraft;

public abstract class class_339 implements class_364, class_4068, class_8021 {
    /** The button click sound id. */
    public static final class_2960 CLICK_SOUND = class_2960.method_60656("ui.button.click");

    private int x;
    /** y */ protected int field_22761;
    protected int width;
    protected int height;
    private class_2561 message;
    public boolean active = true;
    public boolean visible = true;
    protected boolean hovered;
    private boolean focused;
    protected float alpha = 1f;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.field_22761 = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** render: draws the widget when visible, after updating whether the mouse is over it. */
    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        hovered = mouseX >= getX() && mouseY >= getY() && mouseX < getX() + width && mouseY < getY() + height;
        renderWidget(context, mouseX, mouseY, delta);
    }

    /** Draws the widget itself. */
    protected abstract void renderWidget(class_332 context, int mouseX, int mouseY, float delta);

    /** A click with a button the widget takes (the left one) inside the widget. */
    @Override public boolean method_25402(double mouseX, double mouseY, int button) {
        if (active && visible && isValidClickButton(button) && clicked(mouseX, mouseY)) {
            playDownSound(class_310.method_1551() == null ? null : class_310.method_1551().method_1483());
            onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override public boolean method_25406(double mouseX, double mouseY, int button) {
        if (isValidClickButton(button)) {
            onRelease(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (isValidClickButton(button)) {
            onDrag(mouseX, mouseY, deltaX, deltaY);
            return true;
        }
        return false;
    }

    public void onClick(double mouseX, double mouseY) {}

    public void onRelease(double mouseX, double mouseY) {}

    protected void onDrag(double mouseX, double mouseY, double deltaX, double deltaY) {}

    protected boolean isValidClickButton(int button) { return button == 0; }

    protected boolean clicked(double mouseX, double mouseY) {
        return active && visible && mouseX >= getX() && mouseY >= getY() && mouseX < getX() + width && mouseY < getY() + height;
    }

    @Override public boolean isMouseOver(double mouseX, double mouseY) { return clicked(mouseX, mouseY); }

    public void playDownSound(class_1144 soundManager) {
        if (soundManager != null) soundManager.method_4873(class_1109.method_4758(class_3414.method_47908(CLICK_SOUND), 1.0f));
    }

    public boolean isSelected() { return hovered || focused; }

    /** setMessage */ public void method_25355(class_2561 message) { this.message = message; }

    public class_2561 getMessage() { return message; }

    /** setFocused */ @Override public void method_25365(boolean focused) { this.focused = focused; }

    /** isFocused */ @Override public boolean method_25370() { return focused; }

    /** setX */ @Override public void method_46421(int x) { this.x = x; }

    /** setY */ @Override public void method_46419(int y) { this.field_22761 = y; }

    @Override public int getX() { return x; }

    @Override public int getY() { return field_22761; }

    @Override public String toString() {
        return getClass().getSimpleName() + "[" + (message == null ? "" : message.getString()) + " at " + x + "," + field_22761
                + " " + width + "x" + height + "]";
    }
}
