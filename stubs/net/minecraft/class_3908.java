// Stand-in for Minecraft's NamedScreenHandlerFactory (class_3908): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for NamedScreenHandlerFactory. */
public interface class_3908 {
    /** getDisplayName */ class_2561 method_5476();
}
