// Stand-in for Minecraft's TextureManager (class_1060): a stand-in written for the host, not the game's code. Keeps the
// textures registered by id.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new LinkedHashMap<>();

    /** registerTexture: keeps the texture under the id (closing one registered before under it). */
    public synchronized void method_4616(class_2960 id, class_1044 texture) {
        class_1044 old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    /** destroyTexture: forgets and closes the texture under the id. */
    public synchronized void method_4615(class_2960 id) {
        class_1044 old = textures.remove(id);
        if (old != null) old.close();
    }
}
