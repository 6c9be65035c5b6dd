// Part of the stand-in host, not the game's code: a chat or action-bar message from the server to one client.
package net.minecraft.host;

import net.minecraft.class_2561;
import net.minecraft.class_2596;

public record GameMessagePacket(class_2561 message, boolean overlay) implements class_2596 {}
