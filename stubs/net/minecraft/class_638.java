// Stand-in for Minecraft's ClientWorld (class_638): the client's copy of a world. Not the game's code.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_638 extends class_1937 {
    public class_638(class_5321<class_1937> key) { super(key, true, class_2246.field_10340); }

    /** getEntities */ public Iterable<class_1297> method_18112() { return allEntities(); }

    /** The client has no server. */
    @Override public MinecraftServer method_8503() { return null; }

    @Override public class_5455 method_30349() { return class_5455.field_40585; }

    public void setTime(long time) { this.time = time; }
}
