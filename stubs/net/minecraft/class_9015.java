// Stand-in for Minecraft's ScoreHolder (class_9015): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for ScoreHolder. */
public interface class_9015 {
    /** getDisplayName */ class_2561 method_5476();
}
