// Stand-in for Fabric API's ScreenEvents: a stand-in, not Fabric's code.
// The stand-in Screen fires it from init(client, width, height).
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;
import net.minecraft.class_437;

public final class ScreenEvents {
    private ScreenEvents() {}

    /** Before a screen is initialised (on opening and on resize), with its scaled size. */
    public static final Event<BeforeInit> BEFORE_INIT = EventFactory.createArrayBacked(BeforeInit.class,
            ls -> (client, screen, w, h) -> { for (BeforeInit l : ls) l.beforeInit(client, screen, w, h); });

    @FunctionalInterface
    public interface BeforeInit { void beforeInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight); }
}
