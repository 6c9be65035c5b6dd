// Stand-in for Minecraft's StructureType (class_7151): the codec of a structure. Not the game's code.
package net.minecraft;

import com.mojang.serialization.MapCodec;

@FunctionalInterface
public interface class_7151<S extends class_3195> {
    /** codec */
    MapCodec<S> codec();
}
