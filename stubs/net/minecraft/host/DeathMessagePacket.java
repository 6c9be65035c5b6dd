// Part of the stand-in host, not the game's code: the game's death message packet, sent to a player's client when the
// player dies; the client opens the death screen for its own player.
package net.minecraft.host;

import net.minecraft.class_2561;
import net.minecraft.class_2596;

public record DeathMessagePacket(int entityId, class_2561 message) implements class_2596 {}
