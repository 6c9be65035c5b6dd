// Stand-in for Minecraft's WorldListWidget (class_528): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for WorldListWidget. */
public class class_528 {
    /** Stand-in for WorldListWidget.WorldEntry. */
    public static class class_4272 {
        /** level */ public class_34 field_19138;
    }
}
