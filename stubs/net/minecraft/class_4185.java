// Stand-in for Minecraft's ButtonWidget (class_4185) with PressAction (class_4241) and Builder (class_7840): a stand-in, not the game's code.
// A button that runs its action when clicked, or on Enter/Space while focused; drawn as the button sprite with its
// message centred.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_4185 extends class_339 {
    public static final int DEFAULT_WIDTH = 150;
    public static final int DEFAULT_HEIGHT = 20;

    private static final class_2960 TEXTURE = class_2960.method_60656("widget/button");
    private static final class_2960 TEXTURE_DISABLED = class_2960.method_60656("widget/button_disabled");
    private static final class_2960 TEXTURE_HIGHLIGHTED = class_2960.method_60656("widget/button_highlighted");

    protected final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** builder */ public static class_4185.class_7840 method_46430(class_2561 message, class_4185.class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    /** Runs the button's action. */
    public void onPress() { onPress.onPress(this); }

    @Override public void onClick(double mouseX, double mouseY) { onPress(); }

    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible) return false;
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            playDownSound(class_310.method_1551() == null ? null : class_310.method_1551().method_1483());
            onPress();
            return true;
        }
        return false;
    }

    @Override protected void renderWidget(class_332 context, int mouseX, int mouseY, float delta) {
        class_2960 sprite = !active ? TEXTURE_DISABLED : isSelected() ? TEXTURE_HIGHLIGHTED : TEXTURE;
        context.drawGuiTexture(sprite, getX(), getY(), width, height);
        int color = (active ? 0xFFFFFF : 0xA0A0A0) | Math.round(alpha * 255f) << 24;
        class_310 client = class_310.method_1551();
        class_327 tr = client != null && client.field_1772 != null ? client.field_1772 : new class_327();
        // The message is drawn centred with no clipping. The game's button instead scrolls or
        // clips a message wider than the button.
        context.method_27534(tr, getMessage(), getX() + width / 2, getY() + (height - 8) / 2, color);
    }

    /** Stand-in for ButtonWidget.PressAction. */
    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** Stand-in for ButtonWidget.Builder. */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y;
        private int width = DEFAULT_WIDTH;
        private int height = DEFAULT_HEIGHT;

        public class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 position(int x, int y) { this.x = x; this.y = y; return this; }

        public class_7840 size(int width, int height) { this.width = width; this.height = height; return this; }

        /** dimensions */ public class_4185.class_7840 method_46434(int x, int y, int width, int height) {
            return position(x, y).size(width, height);
        }

        /** build */ public class_4185 method_46431() { return new class_4185(x, y, width, height, message, onPress); }
    }
}
