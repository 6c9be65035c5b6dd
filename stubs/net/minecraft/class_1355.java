// Stand-in for Minecraft's GoalSelector (class_1355): the stand-in's mobs have no goals. Not the game's code.
package net.minecraft;

public class class_1355 {
}
