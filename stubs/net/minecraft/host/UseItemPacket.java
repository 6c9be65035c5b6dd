// Part of the stand-in host, not the game's code: the client asks the server to use the item in a hand.
package net.minecraft.host;

import net.minecraft.class_1268;
import net.minecraft.class_2596;

public record UseItemPacket(class_1268 hand) implements class_2596 {}
