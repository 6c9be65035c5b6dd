// Stand-in for Minecraft's Team (class_268): a named team with a colour and members. Not the game's code.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class class_268 extends class_270 {
    private final String name;
    final Set<String> members = new LinkedHashSet<>();

    public class_268(String name) { this.name = name; }

    @Override public String method_1197() { return name; }
    @Override public Collection<String> method_1204() { return members; }
    /** setColor */ public void method_1141(class_124 color) {}
    /** setShowFriendlyInvisibles */ public void method_1143(boolean show) {}
}
