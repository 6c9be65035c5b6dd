// Stand-in for Brigadier's Message (com.mojang.brigadier): written for the stand-in host, not Mojang's code.
package com.mojang.brigadier;

/** A text that can be shown to the one who typed a command, such as an error message. */
public interface Message {
    String getString();
}
