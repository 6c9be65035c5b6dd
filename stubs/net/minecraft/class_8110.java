// Stand-in for Minecraft's DamageType (class_8110): a message id. Not the game's code.
package net.minecraft;

public record class_8110(String msgId) {
}
