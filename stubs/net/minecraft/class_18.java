// Stand-in for Minecraft's PersistentState (class_18): saved data of a world, kept by class_26. A stand-in, not the game's code.
package net.minecraft;

import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Supplier;

/**
 * Data saved with a world in data/&lt;name&gt;.dat. Subclasses write themselves in
 * {@link #method_75} and call {@link #method_80} after a change; {@link class_26} saves the
 * states that are dirty and clears the flag.
 */
public abstract class class_18 {
    private boolean dirty;

    /** writeNbt: puts this state's data into nbt and returns it. */
    public abstract class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries);

    /** markDirty */
    public void method_80() { dirty = true; }

    public void setDirty(boolean dirty) { this.dirty = dirty; }

    public boolean isDirty() { return dirty; }

    /**
     * PersistentState.Type: how to make a new state (constructor) and how to load one from the
     * saved "data" compound (deserializer). The third argument stands for the game's DataFixTypes;
     * nothing here converts old data, so it is ignored (callers pass null).
     */
    public static final class class_8645<T extends class_18> {
        /**
         * Loads a state from its saved compound. A non-generic interface, so a lambda's parameter
         * types are known even where Type is used as a raw type.
         */
        @FunctionalInterface
        public interface Deserializer extends BiFunction<class_2487, class_7225.class_7874, class_18> {}

        private final Supplier<T> constructor;
        private final Deserializer deserializer;

        public class_8645(Supplier<T> constructor, Deserializer deserializer, Object dataFixType) {
            this.constructor = Objects.requireNonNull(constructor, "constructor");
            this.deserializer = Objects.requireNonNull(deserializer, "deserializer");
        }

        public Supplier<T> constructor() { return constructor; }

        public Deserializer deserializer() { return deserializer; }
    }
}
