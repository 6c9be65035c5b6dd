// Stand-in for Brigadier's CommandContext (com.mojang.brigadier.context): written for the stand-in host, not Mojang's code.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** What a command gets when it runs: the source that typed it and the parsed argument values. */
public class CommandContext<S> {
    private final S source;
    private final Map<String, ParsedArgument<S, ?>> arguments;
    private final Command<S> command;

    public CommandContext(S source, Map<String, ParsedArgument<S, ?>> arguments, Command<S> command) {
        this.source = source;
        this.arguments = Collections.unmodifiableMap(new LinkedHashMap<>(arguments));
        this.command = command;
    }

    public S getSource() {
        return source;
    }

    /**
     * The value of the argument called {@code name}; {@code clazz} may be a primitive class such as int.class.
     *
     * @throws IllegalArgumentException if the command has no such argument or its value is of another type
     */
    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        ParsedArgument<S, ?> argument = arguments.get(name);
        if (argument == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        Object result = argument.getResult();
        if (boxed(clazz).isInstance(result)) {
            return (V) result;
        }
        throw new IllegalArgumentException("Argument '" + name + "' is defined as "
            + (result == null ? "null" : result.getClass().getSimpleName()) + ", not " + clazz.getSimpleName());
    }

    private static Class<?> boxed(Class<?> clazz) {
        if (!clazz.isPrimitive()) {
            return clazz;
        }
        if (clazz == int.class) return Integer.class;
        if (clazz == boolean.class) return Boolean.class;
        if (clazz == long.class) return Long.class;
        if (clazz == double.class) return Double.class;
        if (clazz == float.class) return Float.class;
        if (clazz == short.class) return Short.class;
        if (clazz == byte.class) return Byte.class;
        if (clazz == char.class) return Character.class;
        return Void.class;
    }

    public Command<S> getCommand() {
        return command;
    }
}
