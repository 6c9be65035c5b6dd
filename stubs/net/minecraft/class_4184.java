// Stand-in for Minecraft's Camera (class_4184): a stand-in written for the host, not the game's code. Placed at the
// eyes of the entity it follows, turned by the entity's yaw and pitch.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    private class_243 pos = class_243.field_1353;
    private final Quaternionf rotation = new Quaternionf();

    /** Follows the entity: its interpolated position plus eye height, its yaw and pitch. */
    public void update(class_1297 entity, float tickDelta) {
        if (entity == null) return;
        double x = entity.field_6014 + (entity.method_23317() - entity.field_6014) * tickDelta;
        double y = entity.field_6036 + (entity.method_23318() - entity.field_6036) * tickDelta;
        double z = entity.field_5969 + (entity.method_23321() - entity.field_5969) * tickDelta;
        // The eye is put at 0.9 of the height; the game uses each entity's own eye height.
        setPos(new class_243(x, y + entity.method_17682() * 0.9, z));
        setRotation(entity.method_36454(), entity.method_36455());
    }

    public void setPos(class_243 pos) { this.pos = pos; }

    /** The camera's rotation for a yaw and pitch, as the game builds it (yaw about -Y, then pitch about X). */
    public void setRotation(float yaw, float pitch) {
        rotation.rotationYXZ((float) Math.PI - yaw * ((float) Math.PI / 180f), -pitch * ((float) Math.PI / 180f), 0f);
    }

    /** getPos */ public class_243 method_19326() { return pos; }

    /** getRotation */ public Quaternionf method_23767() { return rotation; }
}
