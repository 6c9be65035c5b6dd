// Stand-in for Minecraft's EntityArgumentType (class_2186): player arguments by name (or @s / @a). Not the game's code.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class class_2186 implements ArgumentType<class_2186.Selector> {
    private static final SimpleCommandExceptionType PLAYER_NOT_FOUND = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private static final SimpleCommandExceptionType TOO_MANY = new SimpleCommandExceptionType(new LiteralMessage("Only one player is allowed, but the provided selector allows more than one"));
    private final boolean single;

    private class_2186(boolean single) { this.single = single; }

    /** player */ public static class_2186 method_9305() { return new class_2186(true); }
    /** players */ public static class_2186 method_9308() { return new class_2186(false); }

    @Override public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readUnquotedString();
        if (text.isEmpty() && reader.canRead() && reader.peek() == '@') {
            reader.skip();
            text = "@" + reader.readUnquotedString();
        }
        if (single && text.equals("@a")) {
            reader.setCursor(start);
            throw TOO_MANY.createWithContext(reader);
        }
        return new Selector(text);
    }

    /** getPlayer */
    public static class_3222 method_9315(CommandContext<class_2168> ctx, String name) throws CommandSyntaxException {
        Collection<class_3222> players = ctx.getArgument(name, Selector.class).resolve(ctx.getSource());
        if (players.isEmpty()) throw PLAYER_NOT_FOUND.create();
        return players.iterator().next();
    }

    /** getPlayers */
    public static Collection<class_3222> method_9312(CommandContext<class_2168> ctx, String name) throws CommandSyntaxException {
        Collection<class_3222> players = ctx.getArgument(name, Selector.class).resolve(ctx.getSource());
        if (players.isEmpty()) throw PLAYER_NOT_FOUND.create();
        return players;
    }

    /** A parsed selector: a player name, @s or @a. */
    public record Selector(String text) {
        Collection<class_3222> resolve(class_2168 source) {
            List<class_3222> out = new ArrayList<>();
            class_3324 pm = source.method_9211().method_3760();
            // Only @s and @a are read as selectors here. @p, @r, @e, bracketed arguments and UUIDs
            // fall to the name lookup and find nobody, unlike the game.
            switch (text) {
                case "@s" -> { if (source.method_44023() != null) out.add(source.method_44023()); }
                case "@a" -> out.addAll(pm.method_14571());
                default -> { class_3222 p = pm.method_14566(text); if (p != null) out.add(p); }
            }
            return out;
        }
    }
}
