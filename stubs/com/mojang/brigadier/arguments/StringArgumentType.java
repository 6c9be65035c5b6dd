// Stand-in for Brigadier's StringArgumentType (com.mojang.brigadier.arguments): written for the stand-in host, not Mojang's code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Text: one unquoted word ({@link #word()}), a word or a quoted phrase ({@link #string()}),
 * or everything left on the line ({@link #greedyString()}).
 */
public class StringArgumentType implements ArgumentType<String> {
    public enum StringType {
        SINGLE_WORD,
        QUOTABLE_PHRASE,
        GREEDY_PHRASE
    }

    private final StringType type;

    private StringArgumentType(StringType type) {
        this.type = type;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(StringType.SINGLE_WORD);
    }

    public static StringArgumentType string() {
        return new StringArgumentType(StringType.QUOTABLE_PHRASE);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(StringType.GREEDY_PHRASE);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        switch (type) {
            case GREEDY_PHRASE: {
                String text = reader.getRemaining();
                reader.setCursor(reader.getTotalLength());
                return text;
            }
            case QUOTABLE_PHRASE: {
                if (reader.canRead() && StringReader.isQuotedStringStart(reader.peek())) {
                    return reader.readQuotedString();
                }
                // An empty unquoted read throws here, while Brigadier's string() returns the empty
                // string.
                String text = reader.readUnquotedString();
                if (text.isEmpty()) {
                    throw BuiltInExceptions.READER_EXPECTED_STRING.createWithContext(reader);
                }
                return text;
            }
            default: {
                // The same holds for word(): Brigadier returns an empty word rather than throwing.
                String text = reader.readUnquotedString();
                if (text.isEmpty()) {
                    throw BuiltInExceptions.READER_EXPECTED_WORD.createWithContext(reader);
                }
                return text;
            }
        }
    }

    @Override
    public String toString() {
        // Brigadier prints "string()" with no type in it.
        return "string(" + type + ")";
    }
}
