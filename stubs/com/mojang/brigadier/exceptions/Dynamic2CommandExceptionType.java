// Stand-in for Brigadier's Dynamic2CommandExceptionType (com.mojang.brigadier.exceptions): written for the stand-in host, not Mojang's code.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

/** An error kind whose message is made from two values. */
public class Dynamic2CommandExceptionType implements CommandExceptionType {
    private final Function function;

    public Dynamic2CommandExceptionType(Function function) {
        this.function = function;
    }

    public CommandSyntaxException createWithContext(StringReader reader, Object a, Object b) {
        return new CommandSyntaxException(this, function.apply(a, b), reader.getString(), reader.getCursor());
    }

    /** Makes the message from the two values. */
    @FunctionalInterface
    public interface Function {
        Message apply(Object a, Object b);
    }
}
