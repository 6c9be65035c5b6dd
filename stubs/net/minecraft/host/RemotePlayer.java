// Part of the stand-in host, not the game's code: another player as the client sees it.
package net.minecraft.host;

import com.mojang.authlib.GameProfile;
import net.minecraft.class_638;
import net.minecraft.class_742;

public class RemotePlayer extends class_742 {
    public RemotePlayer(class_638 world, GameProfile profile) { super(world, profile); }
}
