// Stand-in for Minecraft's ModifiableWorld (class_1945). Not the game's code.
package net.minecraft;

public interface class_1945 {
    /** spawnEntity */ boolean method_8649(class_1297 entity);
    /** removeBlock */ boolean method_8650(class_2338 pos, boolean move);
    /** setBlockState */ boolean method_8652(class_2338 pos, class_2680 state, int flags);
}
