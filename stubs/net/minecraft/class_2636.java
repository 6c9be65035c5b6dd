// Stand-in for Minecraft's MobSpawnerBlockEntity (class_2636). Not the game's code.
package net.minecraft;

public class class_2636 extends class_2586 {
    public class_2636(class_2591<?> type, class_2338 pos, class_2680 state) {}
}
