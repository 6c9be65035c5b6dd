// Stand-in for Minecraft's PlayerListS2CPacket (class_2703): a player-list update for one player. Not the game's code.
package net.minecraft;

import java.util.UUID;

public record class_2703(class_2703.class_5893 action, UUID playerId, String displayName) implements class_2596 {
    public class_2703(class_2703.class_5893 action, class_3222 player) {
        this(action, player.method_5667(), player.method_5476().getString());
    }

    /** Stand-in for PlayerListS2CPacket.Action. The sources send one action; which one is not revealed. */
    public enum class_5893 {
        field_29139
    }
}
