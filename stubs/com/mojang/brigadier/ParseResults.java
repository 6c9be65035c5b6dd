// Stand-in for Brigadier's ParseResults (com.mojang.brigadier): written for the stand-in host, not Mojang's code.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The outcome of {@link CommandDispatcher#parse}: how far the line was read, what was found on
 * the way, and, if the line was not read to its end, why the next token was refused.
 */
public class ParseResults<S> {
    private final CommandContextBuilder<S> context;
    private final StringReader reader;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;

    public ParseResults(CommandContextBuilder<S> context, StringReader reader,
                        Map<CommandNode<S>, CommandSyntaxException> exceptions) {
        this.context = context;
        this.reader = reader;
        this.exceptions = Collections.unmodifiableMap(new LinkedHashMap<>(exceptions));
    }

    public CommandContextBuilder<S> getContext() {
        return context;
    }

    /** A reader whose cursor is where parsing stopped. */
    public StringReader getReader() {
        return reader;
    }

    /** The refusal that got furthest into the line (the first one on a tie), or null. */
    public CommandSyntaxException getError() {
        CommandSyntaxException best = null;
        for (CommandSyntaxException e : exceptions.values()) {
            if (best == null || e.getCursor() > best.getCursor()) {
                best = e;
            }
        }
        return best;
    }

    /** How far this parse got: the reader's cursor, or a refusal further in. */
    int getProgress() {
        CommandSyntaxException error = getError();
        return error == null ? reader.getCursor() : Math.max(reader.getCursor(), error.getCursor());
    }
}
