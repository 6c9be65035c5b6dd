// Stand-in for Minecraft's NoiseConfig (class_7138): the stand-in's terrain has no noise. Not the game's code.
package net.minecraft;

public class class_7138 {
}
