// Part of the stand-in host, not the game's code: what the client is told about the entities in its player's world
// each tick (the game's spawn, move, data and remove packets in one).
package net.minecraft.host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2596;
import net.minecraft.class_2940;
import net.minecraft.class_2960;
import net.minecraft.class_1299;
import net.minecraft.class_5321;

public record EntitySnapshot(class_5321<class_1937> world, long time, List<Entry> entities) implements class_2596 {

    public record Entry(int id, UUID uuid, class_2960 type, String name, String customName, double x, double y, double z,
                        float yaw, float pitch, float health, boolean glowing, boolean player, Map<class_2940<?>, Object> tracked) {}

    public static EntitySnapshot of(class_1937 world) {
        List<Entry> out = new ArrayList<>();
        // Every entity in the world is sent, with no tracking range as in the game.
        for (class_1297 e : world.allEntities()) {
            out.add(new Entry(e.method_5628(), e.method_5667(), class_1299.method_5890(e.method_5864()), e.method_5477().getString(),
                    e.method_5797() == null ? null : e.method_5797().getString(), e.method_23317(), e.method_23318(), e.method_23321(),
                    e.method_36454(), e.method_36455(), e instanceof class_1309 l ? l.method_6032() : 0f, e.method_5851(),
                    e instanceof class_1657, e.method_5841() == null ? Map.of() : e.method_5841().entries()));
        }
        return new EntitySnapshot(world.method_27983(), world.method_8510(), out);
    }
}
