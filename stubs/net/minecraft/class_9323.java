// Stand-in for Minecraft's ComponentMap (class_9323): component values by type. Not the game's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public interface class_9323 {
    /** get */
    <T> T method_57829(class_9331<? extends T> type);

    /** A map of component values. */
    final class Builder implements class_9323 {
        private final Map<class_9331<?>, Object> values = new HashMap<>();

        public <T> Builder add(class_9331<T> type, T value) {
            values.put(type, value);
            return this;
        }

        @SuppressWarnings("unchecked")
        @Override public <T> T method_57829(class_9331<? extends T> type) { return (T) values.get(type); }
    }
}
