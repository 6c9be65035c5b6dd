/*
 * Declares an empty class with no members and no Mixin annotation.
 */
package com.dalraria.turnbattle.mixin;

public class ServerPlayerDeathMixin {
}
