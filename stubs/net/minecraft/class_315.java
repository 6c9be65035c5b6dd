// Stand-in for Minecraft's GameOptions (class_315): a stand-in written for the host, not the game's code. The vanilla
// key bindings the client and the mod read (with the game's default keys), the max-FPS option and the hidden-HUD flag.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.lwjgl.glfw.GLFW;

public class class_315 {
    public static final String MOVEMENT = "key.categories.movement";
    public static final String INVENTORY = "key.categories.inventory";

    /** forwardKey */ public final class_304 field_1894 = new class_304("key.forward", GLFW.GLFW_KEY_W, MOVEMENT);
    /** leftKey */ public final class_304 field_1913 = new class_304("key.left", GLFW.GLFW_KEY_A, MOVEMENT);
    /** backKey */ public final class_304 field_1881 = new class_304("key.back", GLFW.GLFW_KEY_S, MOVEMENT);
    /** rightKey */ public final class_304 field_1849 = new class_304("key.right", GLFW.GLFW_KEY_D, MOVEMENT);
    /** jumpKey */ public final class_304 field_1903 = new class_304("key.jump", GLFW.GLFW_KEY_SPACE, MOVEMENT);
    /** sneakKey */ public final class_304 field_1832 = new class_304("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, MOVEMENT);
    /** sprintKey */ public final class_304 field_1867 = new class_304("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, MOVEMENT);
    public final class_304 inventoryKey = new class_304("key.inventory", GLFW.GLFW_KEY_E, INVENTORY);

    /** hudHidden (F1) */ public boolean field_1842;

    private final class_7172<Integer> maxFps = new class_7172<>("options.framerateLimit", 120);
    private final class_7172<Integer> guiScale = new class_7172<>("options.guiScale", 0);

    private final Path optionsFile;

    /** Reads options.txt in the game folder, as the game does (of its keys the stand-in keeps "maxFps"). */
    public class_315(Path gameDir) {
        this.optionsFile = gameDir == null ? null : gameDir.resolve("options.txt");
        try {
            if (optionsFile != null && Files.exists(optionsFile)) {
                for (String line : Files.readAllLines(optionsFile)) {
                    if (line.startsWith("maxFps:")) maxFps.setValue(Integer.parseInt(line.substring(7).trim()));
                }
            }
        } catch (IOException | NumberFormatException e) {
            System.err.println("[client] Failed to load options: " + e);
        }
    }

    /** getMaxFps (260 and up means unlimited) */ public class_7172<Integer> method_42524() { return maxFps; }

    /** GUI scale option (0 = auto). */
    public class_7172<Integer> getGuiScale() { return guiScale; }
}
