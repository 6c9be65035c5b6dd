// Stand-in for Minecraft's NoiseRouter (class_6953): the stand-in's terrain has no noise. Not the game's code.
package net.minecraft;

public class class_6953 {
}
