// Stand-in for Fabric API's FabricClientCommandSource: who runs a client command. Not Fabric's code.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;

public interface FabricClientCommandSource {
    /** A message to the player's chat. */
    void sendFeedback(class_2561 message);

    /** An error message (red) to the player's chat. */
    void sendError(class_2561 message);

    class_310 getClient();

    class_746 getPlayer();

    class_638 getWorld();
}
