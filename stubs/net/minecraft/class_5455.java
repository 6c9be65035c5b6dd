// Stand-in for Minecraft's DynamicRegistryManager (class_5455): registries found by their keys. Not the game's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public interface class_5455 extends class_7225.class_7874 {
    /** EMPTY */ class_5455.class_6890 field_40585 = new Simple();

    /** get: throws when the registry is missing, as the game does */
    <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key);

    /** Stand-in for DynamicRegistryManager.Immutable. */
    interface class_6890 extends class_5455 {
    }

    /** Registries kept in a map, made when first asked for. */
    final class Simple implements class_6890 {
        private final Map<class_5321<?>, class_2370<?>> registries = new HashMap<>();

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
            // Makes missing registries, unlike the game, which throws.
            return (class_2378<E>) registries.computeIfAbsent(key, k -> new class_2370(k));
        }
    }
}
