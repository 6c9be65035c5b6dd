// Stand-in for Minecraft's InGameHud (class_329): a stand-in written for the host, not the game's code. Keeps the chat
// lines and the action-bar (overlay) message and draws them: the overlay centred above the hotbar for 60 ticks, the
// last chat lines at the bottom left for 200 ticks (all of them while a chat screen would be open is not modelled).
// After its own drawing it fires Fabric's HudRenderCallback, as Fabric does at the end of the game's HUD render.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class class_329 {
    public static final int OVERLAY_TICKS = 60;
    public static final int CHAT_TICKS = 200;
    public static final int CHAT_LINES = 10;

    /** A chat line and the tick it arrived. */
    public record ChatLine(class_2561 text, int addedAt) {
        @Override public String toString() { return text.getString(); }
    }

    private final class_310 client;
    private final List<ChatLine> chat = new ArrayList<>();
    private class_2561 overlayMessage;
    private int overlayRemaining;
    private int ticks;

    public class_329(class_310 client) { this.client = client; }

    /** Adds a chat line (newest last). */
    public synchronized void addChatMessage(class_2561 message) {
        // The list grows without limit; the game's chat keeps at most 100 messages.
        chat.add(new ChatLine(message, ticks));
    }

    /** setOverlayMessage: the action-bar message, shown for 60 ticks. */
    public synchronized void setOverlayMessage(class_2561 message) {
        overlayMessage = message;
        overlayRemaining = OVERLAY_TICKS;
    }

    /** The chat lines as strings, oldest first. */
    public synchronized List<String> chatStrings() {
        List<String> out = new ArrayList<>();
        for (ChatLine l : chat) out.add(l.text.getString());
        return out;
    }

    /** The action-bar message while it shows, or null. */
    public synchronized class_2561 getOverlayMessage() { return overlayRemaining > 0 ? overlayMessage : null; }

    public synchronized void tick() {
        ticks++;
        if (overlayRemaining > 0) overlayRemaining--;
    }

    /** render: the overlay message, the recent chat lines, then HudRenderCallback. */
    public void render(class_332 context, class_9779 tickCounter) {
        class_327 tr = client.field_1772;
        int w = context.getScaledWindowWidth();
        int h = context.getScaledWindowHeight();
        class_2561 overlay;
        List<ChatLine> recent = new ArrayList<>();
        synchronized (this) {
            overlay = getOverlayMessage();
            for (int i = chat.size() - 1; i >= 0 && recent.size() < CHAT_LINES; i--) {
                if (ticks - chat.get(i).addedAt < CHAT_TICKS) recent.add(0, chat.get(i));
            }
        }
        if (overlay != null) {
            context.method_27534(tr, overlay, w / 2, h - 68, 0xFFFFFF);
        }
        int y = h - 40;
        for (int i = recent.size() - 1; i >= 0; i--) {
            context.method_25294(0, y - 1, 4 + 320, y + 8, 0x80000000);
            context.method_27535(tr, recent.get(i).text, 4, y, 0xFFFFFF);
            y -= 9;
        }
        HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
    }
}
