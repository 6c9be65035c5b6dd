// Stand-in for Minecraft's GameRules (class_1928): boolean rules by key. Which rule the sources switch off is
// not revealed, so the stand-in keeps it under its intermediary field name. Not the game's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

public class class_1928 {
    public static final class_1928.class_4313<class_1928.class_4310> field_19395 = new class_4313<>(true);

    private final Map<class_4313<?>, class_4310> rules = new HashMap<>();

    /** get */
    @SuppressWarnings("unchecked")
    public <T extends class_1928.class_4315<T>> T method_20746(class_1928.class_4313<T> key) {
        return (T) rules.computeIfAbsent(key, k -> new class_4310(k.defaultValue));
    }

    /** getBoolean */
    public boolean method_8355(class_1928.class_4313<class_1928.class_4310> key) { return method_20746(key).method_20753(); }

    /** Stand-in for GameRules.Rule. */
    public abstract static class class_4315<T extends class_1928.class_4315<T>> {
    }

    /** Stand-in for GameRules.Key. */
    public static final class class_4313<T extends class_1928.class_4315<T>> {
        private final boolean defaultValue;

        public class_4313(boolean defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    /** Stand-in for GameRules.BooleanRule. */
    public static class class_4310 extends class_1928.class_4315<class_1928.class_4310> {
        /**
         * Setting ignores the server here; the game also runs the rule's change callback.
         */
        private boolean value;

        class_4310(boolean value) { this.value = value; }

        /** get */ public boolean method_20753() { return value; }
        /** set */ public void method_20758(boolean value, MinecraftServer server) { this.value = value; }
    }
}
