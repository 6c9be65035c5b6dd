// Part of the stand-in host, not the game's code: a chat line or command from a client to the server.
package net.minecraft.host;

import net.minecraft.class_2596;

public record ChatPacket(String message) implements class_2596 {}
