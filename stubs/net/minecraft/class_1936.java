// Stand-in for Minecraft's WorldAccess (class_1936). Not the game's code.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public interface class_1936 extends class_1945, class_4538, class_1924 {
    /** playSound */ void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch);
    /** getLocalDifficulty */ class_1266 method_8404(class_2338 pos);
    /** getServer */ MinecraftServer method_8503();
}
