// Stand-in for Minecraft's WorldView (class_4538). Not the game's code.
package net.minecraft;

public interface class_4538 extends class_1922, class_5539 {
    /** isChunkLoaded */ boolean method_8393(int chunkX, int chunkZ);
    /** isClient */ boolean method_8608();
    /** getBiome */ class_6880<class_1959> method_23753(class_2338 pos);
    /** getRegistryManager */ class_5455 method_30349();
}
