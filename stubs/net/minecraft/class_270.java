// Stand-in for Minecraft's AbstractTeam (class_270). Not the game's code.
package net.minecraft;

import java.util.Collection;

public abstract class class_270 {
    /** getName */ public abstract String method_1197();
    /** getPlayerList */ public abstract Collection<String> method_1204();
}
