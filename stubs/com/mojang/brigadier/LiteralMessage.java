// Stand-in for Brigadier's LiteralMessage (com.mojang.brigadier): written for the stand-in host, not Mojang's code.
package com.mojang.brigadier;

/** A {@link Message} that is a fixed string. */
public class LiteralMessage implements Message {
    private final String string;

    public LiteralMessage(String string) {
        this.string = string;
    }

    @Override
    public String getString() {
        return string;
    }

    @Override
    public String toString() {
        return string;
    }
}
