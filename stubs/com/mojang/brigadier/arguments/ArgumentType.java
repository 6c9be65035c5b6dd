// Stand-in for Brigadier's ArgumentType (com.mojang.brigadier.arguments): written for the stand-in host, not Mojang's code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * How an argument node reads its value: {@link #parse} starts at the reader's cursor and leaves it
 * just after the value (the dispatcher checks that a space or the end of the line follows).
 */
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
