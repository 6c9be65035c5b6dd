// Stand-in for Minecraft's BlockEntityProvider (class_2343). Not the game's code.
package net.minecraft;

public interface class_2343 {
    /** createBlockEntity */
    class_2586 method_10123(class_2338 pos, class_2680 state);
}
