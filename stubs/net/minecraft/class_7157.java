// Stand-in for Minecraft's CommandRegistryAccess (class_7157): nothing the mod's commands read. Not the game's code.
package net.minecraft;

public class class_7157 {
}
