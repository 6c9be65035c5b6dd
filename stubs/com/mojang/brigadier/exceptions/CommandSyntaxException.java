// Stand-in for Brigadier's CommandSyntaxException (com.mojang.brigadier.exceptions): written for the stand-in host, not Mojang's code.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/**
 * A typed command line could not be parsed or run. When the input is known, the message ends
 * with the position and the text just before it, e.g. {@code Unknown command at position 0: <--[HERE]}.
 */
public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;

    /** How many characters of input before the cursor the message shows. */
    public static final int CONTEXT_AMOUNT = 10;

    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString());
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String text = message.getString();
        String context = getContext();
        return context == null ? text : text + " at position " + cursor + ": " + context;
    }

    /** Up to {@link #CONTEXT_AMOUNT} characters before the cursor and a marker, or null with no input. */
    public String getContext() {
        if (input == null || cursor < 0) {
            return null;
        }
        int end = Math.min(input.length(), cursor);
        int start = Math.max(0, end - CONTEXT_AMOUNT);
        return (start > 0 ? "..." : "") + input.substring(start, end) + "<--[HERE]";
    }

    public CommandExceptionType getType() {
        return type;
    }

    /** Where in the input the problem is, or -1. */
    public int getCursor() {
        return cursor;
    }
}
