// Stand-in for Minecraft's StructureWorldAccess (class_5281). Not the game's code.
package net.minecraft;

public interface class_5281 extends class_5425 {
}
