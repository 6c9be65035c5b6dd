// Stand-in for Fabric API's ClientTickEvents; the stand-in client (class_310.tick) fires them. Not Fabric's code.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;

public final class ClientTickEvents {
    private ClientTickEvents() {}

    /** At the start of every client tick. */
    public static final Event<StartTick> START_CLIENT_TICK = EventFactory.createArrayBacked(StartTick.class,
            ls -> client -> { for (StartTick l : ls) l.onStartTick(client); });

    /** At the end of every client tick. */
    public static final Event<EndTick> END_CLIENT_TICK = EventFactory.createArrayBacked(EndTick.class,
            ls -> client -> { for (EndTick l : ls) l.onEndTick(client); });

    @FunctionalInterface public interface StartTick { void onStartTick(class_310 client); }
    @FunctionalInterface public interface EndTick { void onEndTick(class_310 client); }
}
