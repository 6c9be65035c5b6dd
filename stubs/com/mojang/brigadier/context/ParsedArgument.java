// Stand-in for Brigadier's ParsedArgument (com.mojang.brigadier.context): written for the stand-in host, not Mojang's code.
package com.mojang.brigadier.context;

/** The value an argument node read. */
public class ParsedArgument<S, T> {
    private final T result;

    /**
     * Brigadier's ParsedArgument also holds the start and end cursor.
     */
    public ParsedArgument(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
