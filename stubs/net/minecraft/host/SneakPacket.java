// Part of the stand-in host, not the game's code: the client's ClientCommandC2SPacket for the sneak key (pressed or
// released); the server sets its player sneaking, as the game does.
package net.minecraft.host;

import net.minecraft.class_2596;

public record SneakPacket(boolean pressed) implements class_2596 {}
