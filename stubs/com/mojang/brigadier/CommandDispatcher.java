// Stand-in for Brigadier's CommandDispatcher (com.mojang.brigadier): written for the stand-in host, not Mojang's code.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds a tree of commands for sources of type {@code S}, parses typed lines against it and runs
 * the command a line ends at. Lines are given without a leading slash; tokens are separated by
 * single spaces.
 */
public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    /**
     * Adds a command to the tree. A command of the same name registered earlier is merged with it
     * (children added, command replaced if the new one has one); the node in the tree is returned.
     */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        // Returns the node that is in the tree, which after a merge is the earlier one. Brigadier
        // returns the newly built node.
        CommandNode<S> inTree = root.getChild(built.getName());
        return inTree instanceof LiteralCommandNode ? (LiteralCommandNode<S>) inTree : built;
    }

    /** Parses and runs {@code input} for {@code source}; returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /**
     * Runs a parsed line.
     *
     * @throws CommandSyntaxException if the line was not read to its end (unknown command, bad
     *         argument, missing permission), if it ends at a node with no command, or if the
     *         command itself throws one
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        boolean nothingMatched = parse.getContext().getNodes().isEmpty();
        if (reader.canRead()) {
            // Throws the furthest refusal even when there are several. Brigadier throws a refusal
            // only when there is exactly one.
            CommandSyntaxException error = parse.getError();
            if (error != null) {
                throw error;
            }
            if (!nothingMatched && reader.getRemaining().isBlank()) {
                throw BuiltInExceptions.DISPATCHER_INCOMPLETE_COMMAND.createWithContext(reader);
            }
            throw (nothingMatched ? BuiltInExceptions.DISPATCHER_UNKNOWN_COMMAND
                : BuiltInExceptions.DISPATCHER_UNKNOWN_ARGUMENT).createWithContext(reader);
        }
        CommandContext<S> context = parse.getContext().build();
        Command<S> command = context.getCommand();
        // Here Brigadier always reports an unknown command. This stub reports an incomplete
        // command once anything matched.
        if (command == null) {
            throw (nothingMatched ? BuiltInExceptions.DISPATCHER_UNKNOWN_COMMAND
                : BuiltInExceptions.DISPATCHER_INCOMPLETE_COMMAND).createWithContext(reader);
        }
        return command.run(context);
    }

    /** Reads {@code command} down the tree as far as it goes, trying every fitting child at each step. */
    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        return parseNodes(root, reader, new CommandContextBuilder<>(source));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> soFar) {
        S source = soFar.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            CommandContextBuilder<S> context = soFar.copy();
            StringReader reader = new StringReader(original);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR) {
                    throw BuiltInExceptions.DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR.createWithContext(reader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            // Brigadier skips such a child silently, before parsing it, and records no refusal.
            if (!child.canUse(source)) {
                errors.put(child, BuiltInExceptions.DISPATCHER_REQUIREMENT_NOT_MET
                    .createWithContext(new StringReader(original), usagePath(context)));
                continue;
            }
            context.withCommand(child.getCommand());
            ParseResults<S> result;
            if (reader.canRead(2)) {
                reader.skip();
                result = parseNodes(child, reader, context);
            } else {
                result = new ParseResults<>(context, reader, Map.of());
            }
            if (best == null || isBetter(result, best)) {
                best = result;
            }
        }
        if (best != null) {
            return best;
        }
        return new ParseResults<>(soFar, original, errors);
    }

    private static <S> boolean isBetter(ParseResults<S> a, ParseResults<S> b) {
        boolean aDone = !a.getReader().canRead();
        boolean bDone = !b.getReader().canRead();
        if (aDone != bDone) {
            return aDone;
        }
        if (aDone) {
            return a.getContext().getCommand() != null && b.getContext().getCommand() == null;
        }
        return a.getProgress() > b.getProgress();
    }

    private static <S> String usagePath(CommandContextBuilder<S> context) {
        StringBuilder path = new StringBuilder();
        for (CommandNode<S> n : context.getNodes()) {
            if (path.length() > 0) {
                path.append(ARGUMENT_SEPARATOR);
            }
            path.append(n.getUsageText());
        }
        return path.toString();
    }
}
