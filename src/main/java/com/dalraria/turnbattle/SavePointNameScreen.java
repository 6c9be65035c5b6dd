/*
 * Collects an optional name for a new save point in one text field and, on Enter, sends the
 * trimmed text to the server as a SAVE_POINT_PLACE packet, then calls method_1507 with null. Key
 * presses are checked for Enter first, then handed to the focused field, and only then to the
 * superclass.
 */
package com.dalraria.turnbattle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Small pre-placement screen that lets the player name a new save point.
 * An empty name is allowed; the biome name is used instead.
 */
@Environment(EnvType.CLIENT)
public class SavePointNameScreen extends class_437 {

    private final class_1268 hand;
    /**
     * Created in method_25426, so it is null until that runs; both the key handler and confirm
     * check for null before using it.
     */
    private class_342 nameField;

    public SavePointNameScreen(class_1268 hand) {
        super(class_2561.method_43470("Name Save Point"));
        this.hand = hand;
    }

    @Override public boolean method_25421() { return false; }

    @Override
    protected void method_25426() {
        int fw = 200, fh = 18;
        // The x is field_22789/2 - 100 and the y is field_22790/2 - 9, so the midpoint of the
        // 200x18 field lands on (field_22789/2, field_22790/2).
        nameField = new class_342(this.field_22793, this.field_22789 / 2 - fw / 2, this.field_22790 / 2 - fh / 2, fw, fh, class_2561.method_43470(""));
        nameField.method_1880(24);
        nameField.method_25365(true);
        nameField.method_47404(class_2561.method_43470("Leave blank to use the biome name\u2026").method_27692(class_124.field_1063));
        this.method_37063(nameField);
        this.method_25395(nameField);
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        this.method_25420(ctx, mx, my, delta);
        // The title is drawn before super.method_25394 and the two hint lines after it. Their y
        // offsets of -30, +16 and +30 from the midpoint keep them clear of the field, which spans
        // -9 to +9.
        ctx.method_27534(this.field_22793,
                class_2561.method_43470("Name this Save Point").method_27692(class_124.field_1065),
                this.field_22789 / 2, this.field_22790 / 2 - 30, 0xFFFFDD44);
        super.method_25394(ctx, mx, my, delta);
        ctx.method_27534(this.field_22793,
                class_2561.method_43470("Naming it renames this biome for everyone").method_27692(class_124.field_1080),
                this.field_22789 / 2, this.field_22790 / 2 + 16, 0xFF8888AA);
        ctx.method_27534(this.field_22793,
                class_2561.method_43470("[Enter] Place    [Esc] Cancel").method_27692(class_124.field_1063),
                this.field_22789 / 2, this.field_22790 / 2 + 30, 0xFF555566);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // This runs before the field sees the key, so Enter on either the main keyboard or the
        // keypad confirms even while the field has focus.
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            confirm();
            return true;
        }
        // Other keys reach the field only while it is focused; anything the field does not consume
        // falls through to the superclass.
        if (nameField != null && nameField.method_25370() && nameField.method_25404(key, scan, mods)) return true;
        return super.method_25404(key, scan, mods);
    }

    private void confirm() {
        // Trimming means input made only of spaces is sent as an empty string, which is an
        // accepted value.
        String name = nameField != null ? nameField.method_1882().trim() : "";
        class_2540 buf = PacketByteBufs.create();
        buf.method_10788(name, 32);   // server applies the biome name if blank
        Net121.sendToServer(TurnBattleMod.SAVE_POINT_PLACE, buf);
        // The packet goes out before the screen is dismissed, and the client reference is checked
        // for null first.
        if (this.field_22787 != null) this.field_22787.method_1507(null);
    }

    @Override
    public void method_25420(class_332 ctx, int mx, int my, float delta) {
        // Fills the whole area with 0xB0000000, black at alpha 0xB0 out of 0xFF, behind the field
        // and labels.
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0xB0000000);
    }
}
