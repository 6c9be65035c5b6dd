// Stand-in for Minecraft's Screen (class_437): a stand-in written for the host, not the game's code. A full-window GUI
// with child widgets. init(client, width, height) fires Fabric's ScreenEvents.BEFORE_INIT, clears the children and calls
// init(); render draws the background then every drawable child; Escape closes it when shouldCloseOnEsc().
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import org.lwjgl.glfw.GLFW;

public abstract class class_437 implements class_4069, class_4068 {
    public static final class_2960 MENU_BACKGROUND = class_2960.method_60656("textures/gui/menu_background.png");
    public static final class_2960 INWORLD_MENU_BACKGROUND = class_2960.method_60656("textures/gui/inworld_menu_background.png");
    public static final class_2960 PANORAMA = class_2960.method_60656("textures/gui/title/background/panorama");

    protected final class_2561 title;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;
    private boolean screenFocused;

    /** client */ protected class_310 field_22787;
    /** textRenderer */ protected class_327 field_22793;
    /** width */ public int field_22789;
    /** height */ public int field_22790;

    protected class_437(class_2561 title) { this.title = title; }

    // ── lifecycle ──

    /** init(client, width, height): sets the size, fires BEFORE_INIT, then rebuilds the widgets with init(). */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        ScreenEvents.BEFORE_INIT.invoker().beforeInit(client, this, width, height);
        clearChildren();
        method_25395(null);
        // No AFTER_INIT follows; with Fabric API the game fires ScreenEvents.AFTER_INIT after
        // init().
        method_25426();
    }

    /** init: adds the widgets; called on every (re)initialisation. */
    protected void method_25426() {}

    /** tick: once per client tick while the screen is open. */
    public void method_25393() {}

    /** removed: the screen was replaced or closed. */
    public void method_25432() {}

    /** close: back to no screen (the game). */
    public void method_25419() { field_22787.method_1507(null); }

    /** shouldPause: whether an open singleplayer game pauses under this screen. */
    public boolean method_25421() { return true; }

    /** shouldCloseOnEsc */ public boolean method_25422() { return true; }

    // ── drawing ──

    /** render: the background, then every drawable child. */
    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_4068 d : new ArrayList<>(drawables)) d.method_25394(context, mouseX, mouseY, delta);
    }

    /** renderBackground: the panorama without a world, the blur, then the menu background darkening. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        boolean inWorld = field_22787 != null && field_22787.field_1687 != null;
        if (!inWorld) context.drawGuiTexture(PANORAMA, 0, 0, field_22789, field_22790);
        if (field_22787 != null) field_22787.field_1773.method_57796(delta);
        context.method_25290(inWorld ? INWORLD_MENU_BACKGROUND : MENU_BACKGROUND, 0, 0, 0, 0, field_22789, field_22790, 32, 32);
    }

    // ── children ──

    /** addDrawableChild: a widget that is both drawn and takes input. */
    protected <T extends class_364 & class_4068> T method_37063(T child) {
        drawables.add(child);
        children.add(child);
        return child;
    }

    protected void clearChildren() {
        drawables.clear();
        children.clear();
    }

    @Override public List<? extends class_364> children() { return Collections.unmodifiableList(children); }

    @Override public class_364 getFocused() { return focused; }

    /** setFocused(Element) */
    @Override public void method_25395(class_364 element) {
        if (focused == element) return;
        if (focused != null) focused.method_25365(false);
        if (element != null) element.method_25365(true);
        focused = element;
    }

    @Override public boolean isDragging() { return dragging; }

    @Override public void setDragging(boolean dragging) { this.dragging = dragging; }

    /** setFocused(boolean) */ @Override public void method_25365(boolean focused) { this.screenFocused = focused; }

    /** isFocused */ @Override public boolean method_25370() { return screenFocused; }

    // ── input ──

    /** keyPressed: Escape closes the screen (if it allows), else the focused child gets the key. */
    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && method_25422()) {
            method_25419();
            return true;
        }
        // Tab and the arrow keys only reach the focused child here; the game uses them to move
        // focus between widgets.
        return class_4069.super.method_25404(keyCode, scanCode, modifiers);
    }

    /** mouseClicked: to the child under the mouse. */
    @Override public boolean method_25402(double mouseX, double mouseY, int button) {
        return class_4069.super.method_25402(mouseX, mouseY, button);
    }

    /** mouseReleased */
    @Override public boolean method_25406(double mouseX, double mouseY, int button) {
        return class_4069.super.method_25406(mouseX, mouseY, button);
    }

    /** mouseDragged */
    @Override public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return class_4069.super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    /** mouseScrolled */
    @Override public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return class_4069.super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /** charTyped: to the focused child. */
    @Override public boolean method_25400(char chr, int modifiers) {
        return class_4069.super.method_25400(chr, modifiers);
    }

    @Override public String toString() {
        return getClass().getSimpleName() + (title == null || title.getString().isEmpty() ? "" : "[" + title.getString() + "]");
    }
}
