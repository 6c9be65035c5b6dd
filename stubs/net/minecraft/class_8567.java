// Stand-in for Minecraft's LootContextParameterSet (class_8567): loot parameters by key. Not the game's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_8567 {
    private class_8567() {}

    /** Stand-in for LootContextParameterSet.Builder. */
    public static class class_8568 {
        private final Map<class_169<?>, Object> values = new HashMap<>();

        public class_8568(class_3218 world) {}

        /** add */ public <T> class_8567.class_8568 method_51874(class_169<T> key, T value) { values.put(key, value); return this; }
        /** addOptional */ public <T> class_8567.class_8568 method_51877(class_169<T> key, T value) { if (value != null) values.put(key, value); return this; }

        /** build: every required parameter of the type must be present */
        public class_8567 method_51875(class_176 type) {
            for (class_169<?> required : type.required()) {
                if (!values.containsKey(required)) throw new IllegalArgumentException("Missing required parameters: " + required);
            }
            // Unlike the game, keys outside the allowed set pass, and the built set keeps no
            // values.
            return new class_8567();
        }
    }
}
