// Stand-in for Fabric API's FabricClientCommandSource: who runs a client command. Not Fabric's code.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2561;

/**
 * Real interface also has sendFeedback, getClient and getPlayer; this stub keeps only sendError.
 */
public interface FabricClientCommandSource {
    /** An error message (red) to the player's chat. */
    void sendError(class_2561 message);
}
