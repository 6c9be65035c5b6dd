// Stand-in for Minecraft's LocalDifficulty (class_1266). Not the game's code.
package net.minecraft;

public record class_1266(float localDifficulty) {
}
