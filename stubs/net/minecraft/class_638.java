// Stand-in for Minecraft's ClientWorld (class_638): a stand-in, not the game's code.
// The client's copy of a world; its players are client players.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;

public class class_638 extends class_1937 {
    public class_638(class_5321<class_1937> key) { super(key, true, class_2246.field_10340.method_9564()); }

    /** getEntities */ public Iterable<class_1297> method_18112() { return allEntities(); }

    /** getPlayers: the client players in this world */
    @Override public List<class_742> method_18456() {
        List<class_742> out = new ArrayList<>();
        for (class_1297 e : allEntities()) if (e instanceof class_742 p) out.add(p);
        return out;
    }

    /** The client has no server. */
    @Override public MinecraftServer method_8503() { return null; }

    /**
     * Empty registries; the game's come from the server connection.
     */
    @Override public class_5455 method_30349() { return class_5455.field_40585; }

    public void setTime(long time) { this.time = time; }
}
