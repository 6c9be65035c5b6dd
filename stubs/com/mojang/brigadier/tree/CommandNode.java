// Stand-in for Brigadier's CommandNode (com.mojang.brigadier.tree): written for the stand-in host, not Mojang's code.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * A node of the command tree: a literal word or a typed argument, with the command it runs when
 * the line ends there, a requirement on the source, and child nodes that may follow it.
 */
public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Map<String, LiteralCommandNode<S>> literals = new LinkedHashMap<>();
    private final Map<String, ArgumentCommandNode<S, ?>> arguments = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public Command<S> getCommand() {
        return command;
    }

    /** Whether {@code source} may use this node. */
    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return Collections.unmodifiableCollection(children.values());
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    /**
     * Adds {@code node} below this one. If a child of that name exists already, the two are merged:
     * the new node's command (if any) replaces the old one and its children are added in turn.
     */
    public void addChild(CommandNode<S> node) {
        if (node instanceof RootCommandNode) {
            throw new UnsupportedOperationException("Cannot add a RootCommandNode as a child to any other CommandNode");
        }
        CommandNode<S> existing = children.get(node.getName());
        if (existing != null) {
            if (node.getCommand() != null) {
                existing.command = node.getCommand();
            }
            for (CommandNode<S> grandChild : node.getChildren()) {
                existing.addChild(grandChild);
            }
            return;
        }
        children.put(node.getName(), node);
        if (node instanceof LiteralCommandNode) {
            literals.put(node.getName(), (LiteralCommandNode<S>) node);
        } else if (node instanceof ArgumentCommandNode) {
            arguments.put(node.getName(), (ArgumentCommandNode<S, ?>) node);
        }
    }

    /**
     * The children worth trying at the reader's position: the literal whose word is next on the
     * line if there is one, otherwise every argument child in the order they were added.
     */
    public Collection<? extends CommandNode<S>> getRelevantNodes(StringReader input) {
        if (!literals.isEmpty()) {
            int cursor = input.getCursor();
            int end = cursor;
            String text = input.getString();
            while (end < text.length() && text.charAt(end) != ' ') {
                end++;
            }
            LiteralCommandNode<S> literal = literals.get(text.substring(cursor, end));
            if (literal != null) {
                return List.of(literal);
            }
        }
        return arguments.values();
    }

    /** The node's name: the literal's word, or the argument's name. */
    public abstract String getName();

    /** How the node reads in a usage line: {@code word} or {@code <name>}. */
    public abstract String getUsageText();

    /** Reads this node's token at the reader's cursor and records it in {@code contextBuilder}. */
    public abstract void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getUsageText() + "}";
    }
}
