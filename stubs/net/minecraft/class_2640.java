// Stand-in for Minecraft's EndPortalBlockEntity (class_2640). Not the game's code.
package net.minecraft;

public class class_2640 extends class_2586 {
    protected class_2640(class_2591<?> type, class_2338 pos, class_2680 state) {}
}
