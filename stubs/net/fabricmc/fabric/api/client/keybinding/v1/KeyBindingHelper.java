// Stand-in for Fabric API's KeyBindingHelper. Not Fabric's code. A KeyBinding joins the stand-in's registry when it is
// created; this keeps the list of the ones mods registered.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_304;
import net.minecraft.class_3675;

public final class KeyBindingHelper {
    private static final List<class_304> MOD_KEYS = new ArrayList<>();

    private KeyBindingHelper() {}

    /** Registers a mod's key binding; a second binding with the same translation key is refused. */
    public static class_304 registerKeyBinding(class_304 keyBinding) {
        synchronized (MOD_KEYS) {
            for (class_304 k : MOD_KEYS) {
                if (k.getTranslationKey().equals(keyBinding.getTranslationKey())) {
                    throw new IllegalArgumentException("Attempted to register two key bindings with equal ID: "
                            + keyBinding.getTranslationKey() + "!");
                }
            }
            MOD_KEYS.add(keyBinding);
        }
        return keyBinding;
    }

    /** The key the binding is bound to now. */
    public static class_3675.class_306 getBoundKeyOf(class_304 keyBinding) { return keyBinding.getBoundKey(); }
}
