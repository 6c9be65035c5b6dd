// Stand-in for Brigadier's built-in error kinds (com.mojang.brigadier.exceptions): written for the stand-in host, not Mojang's code.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/** The errors the reader, the argument types and the dispatcher raise. */
public final class BuiltInExceptions {
    private BuiltInExceptions() {
    }

    /**
     * Brigadier reaches these kinds through getters on CommandSyntaxException.BUILT_IN_EXCEPTIONS,
     * whose provider can be replaced. Here they are fixed public static fields, so their messages
     * cannot be swapped.
     */
    public static final Dynamic2CommandExceptionType INTEGER_TOO_LOW = new Dynamic2CommandExceptionType(
        (found, min) -> new LiteralMessage("Integer must not be less than " + min + ", found " + found));
    public static final Dynamic2CommandExceptionType INTEGER_TOO_HIGH = new Dynamic2CommandExceptionType(
        (found, max) -> new LiteralMessage("Integer must not be more than " + max + ", found " + found));

    public static final DynamicCommandExceptionType LITERAL_INCORRECT = new DynamicCommandExceptionType(
        expected -> new LiteralMessage("Expected literal " + expected));

    public static final SimpleCommandExceptionType READER_EXPECTED_START_OF_QUOTE =
        new SimpleCommandExceptionType(new LiteralMessage("Expected quote to start a string"));
    public static final SimpleCommandExceptionType READER_EXPECTED_END_OF_QUOTE =
        new SimpleCommandExceptionType(new LiteralMessage("Unclosed quoted string"));
    public static final DynamicCommandExceptionType READER_INVALID_ESCAPE = new DynamicCommandExceptionType(
        c -> new LiteralMessage("Invalid escape sequence '\\" + c + "' in quoted string"));
    public static final SimpleCommandExceptionType READER_EXPECTED_STRING =
        new SimpleCommandExceptionType(new LiteralMessage("Expected string"));
    public static final SimpleCommandExceptionType READER_EXPECTED_WORD =
        new SimpleCommandExceptionType(new LiteralMessage("Expected a word"));
    public static final DynamicCommandExceptionType READER_INVALID_BOOL = new DynamicCommandExceptionType(
        value -> new LiteralMessage("Invalid bool, expected true or false but found '" + value + "'"));
    public static final SimpleCommandExceptionType READER_EXPECTED_BOOL =
        new SimpleCommandExceptionType(new LiteralMessage("Expected bool"));
    public static final DynamicCommandExceptionType READER_INVALID_INT = new DynamicCommandExceptionType(
        value -> new LiteralMessage("Invalid integer '" + value + "'"));
    public static final SimpleCommandExceptionType READER_EXPECTED_INT =
        new SimpleCommandExceptionType(new LiteralMessage("Expected integer"));

    public static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_COMMAND =
        new SimpleCommandExceptionType(new LiteralMessage("Unknown command"));
    public static final SimpleCommandExceptionType DISPATCHER_INCOMPLETE_COMMAND =
        new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    public static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_ARGUMENT =
        new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    public static final SimpleCommandExceptionType DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR =
        new SimpleCommandExceptionType(new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));
    public static final DynamicCommandExceptionType DISPATCHER_REQUIREMENT_NOT_MET = new DynamicCommandExceptionType(
        usage -> new LiteralMessage("You do not have permission to use '" + usage + "'"));
}
