// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command, with what permission level,
// and where its feedback goes. Not the game's code.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_8839 {
    private final MinecraftServer server;
    private final class_1297 entity;
    private final int level;
    private final Consumer<class_2561> output;

    public class_2168(MinecraftServer server, class_1297 entity, int level, Consumer<class_2561> output) {
        this.server = server;
        this.entity = entity;
        this.level = level;
        this.output = output;
    }

    /** A player's own source: its permission level and its chat. */
    public static class_2168 of(class_3222 player) {
        // Any op gets level 4 here, unlike the game, which uses the level stored with the op
        // entry.
        int level = player.method_5682().method_3760().method_14569(player.method_7334()) ? 4 : 0;
        return new class_2168(player.method_5682(), player, level, player::method_43496);
    }

    @Override public boolean method_9259(int required) { return level >= required; }
    /** getServer */ public MinecraftServer method_9211() { return server; }
    /** getPlayer: null when the source is not a player */ public class_3222 method_44023() { return entity instanceof class_3222 p ? p : null; }
    /** sendFeedback */ public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) { output.accept(feedback.get()); }
    /** sendError: shown in red */ public void method_9213(class_2561 message) { output.accept(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061)); }
    /** sendMessage */ public void method_45068(class_2561 message) { output.accept(message); }
}
