// Stand-in for Fabric API's ClientCommandManager: a stand-in, not Fabric's code.
// Builders for client commands, the active client dispatcher, and how a typed command line runs
// (class_634.sendChatCommand calls executeCommand first; lines no client command knows go to the server).
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_7157;

public final class ClientCommandManager {
    private static CommandDispatcher<FabricClientCommandSource> activeDispatcher;

    private ClientCommandManager() {}

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** The dispatcher of the current session (built on first use if the client has not built it yet). */
    public static synchronized CommandDispatcher<FabricClientCommandSource> getActiveDispatcher() {
        // Real Fabric API returns null when no dispatcher is active; this stub builds one instead.
        if (activeDispatcher == null) rebuildDispatcher();
        return activeDispatcher;
    }

    /** A new dispatcher, filled by ClientCommandRegistrationCallback (the client calls this when it joins a world). */
    public static synchronized CommandDispatcher<FabricClientCommandSource> rebuildDispatcher() {
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157());
        activeDispatcher = dispatcher;
        return dispatcher;
    }

    /** The source commands typed on this client run as. */
    public static FabricClientCommandSource source(class_310 client) {
        return new FabricClientCommandSource() {
            @Override public void sendError(class_2561 message) {
                client.field_1705.addChatMessage(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061));
            }
        };
    }

    /**
     * Runs a typed command line (with or without its leading slash) as a client command. Returns false when no client
     * command takes it (unknown command word), so the caller sends it to the server; true when it ran or failed with an
     * error, which then goes to the chat in red.
     */
    public static boolean executeCommand(String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        class_310 client = class_310.method_1551();
        FabricClientCommandSource source = source(client);
        try {
            getActiveDispatcher().execute(command, source);
            return true;
        } catch (CommandSyntaxException e) {
            if (e.getType() == BuiltInExceptions.DISPATCHER_UNKNOWN_COMMAND
                    || e.getType() == BuiltInExceptions.DISPATCHER_UNKNOWN_ARGUMENT && e.getCursor() <= 0) {
                return false;
            }
            source.sendError(class_2561.method_43470(e.getMessage()));
            return true;
        } catch (RuntimeException e) {
            source.sendError(class_2561.method_43470("Command failed: " + e));
            return true;
        }
    }
}
