// Stand-in for Minecraft's CustomPayload (class_8710): a custom packet body named by an id. A stand-in, not the game's code.
package net.minecraft;

import java.util.Objects;

/** A custom payload; {@link #method_56479()} names its channel. */
public interface class_8710 {
    /** getId */
    class_9154<? extends class_8710> method_56479();

    /**
     * CustomPayload.Id: the channel of a payload type, a wrapped {@link class_2960}. Two ids are
     * equal when their identifiers are equal, whatever their type argument.
     */
    record class_9154<T extends class_8710>(class_2960 id) {
        public class_9154 {
            Objects.requireNonNull(id, "id");
        }

        /** The wrapped identifier, under the record component's intermediary name (used by the Fabric networking stand-in). */
        public class_2960 comp_2242() { return id; }

        @Override public String toString() { return id.toString(); }
    }
}
