// Stand-in for Minecraft's ComponentHolder (class_9322). Not the game's code.
package net.minecraft;

public interface class_9322 {
    /** get */
    <T> T method_57824(class_9331<? extends T> type);

    /** contains */
    default boolean method_57826(class_9331<?> type) { return method_57824(type) != null; }
}
