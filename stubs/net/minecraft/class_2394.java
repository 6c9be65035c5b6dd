// Stand-in for Minecraft's ParticleEffect (class_2394). Not the game's code.
package net.minecraft;

public interface class_2394 {
}
