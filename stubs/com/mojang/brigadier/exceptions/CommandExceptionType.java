// Stand-in for Brigadier's CommandExceptionType (com.mojang.brigadier.exceptions): written for the stand-in host, not Mojang's code.
package com.mojang.brigadier.exceptions;

/** The kind of a {@link CommandSyntaxException}; compare with == to tell kinds apart. */
public interface CommandExceptionType {
}
