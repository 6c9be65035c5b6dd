/*
 * A marker entity that removes itself if nobody uses it. On the server, its tick counts whole
 * seconds while everUsed is false and discards the entity at 300; markUsed ends that countdown for
 * good. The point name is kept in tracked entity data, and the used flag, second count and name
 * are written to and read from NBT. Interacting with it on the server sends that player a packet
 * carrying this entity's id.
 */
package com.dalraria.turnbattle;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3222;

/**
 * Save point marker entity.
 * Despawns 5 minutes after placement if it was never used.
 */
public class SavePointEntity extends class_1297 {
    private static final int DESPAWN_SECONDS = 300;
    /**
     * A tracked string whose default, registered in method_5693, is the empty string.
     */
    private static final class_2940<String> CUSTOM_POINT_NAME = class_2945.method_12791(SavePointEntity.class, class_2943.field_13326);

    private int  unusedSeconds = 0; // seconds since placement without use
    private boolean everUsed = false;

    public SavePointEntity(class_1299<?> type, class_1937 world) {
        super(type, world);
        method_5684(true);
        field_5960 = true;
        field_5985 = true;
    }

    public String getPointName() {
        return method_5841().method_12789(CUSTOM_POINT_NAME);
    }

    public void setPointName(String name) {
        // Null is stored as the empty string, so a name set through here never reads back as null.
        method_5841().method_12778(CUSTOM_POINT_NAME, name == null ? "" : name);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Counts only on the server and only on every 20th tick of the entity's age, so 300
        // seconds is 6000 ticks. Once the entity has been used, the count never resumes.
        if (!method_37908().method_8608() && !everUsed && field_6012 % 20 == 0) {
            unusedSeconds++;
            if (unusedSeconds >= DESPAWN_SECONDS) {
                // The discard happens on the same tick that reaches the limit.
                method_31472();
            }
        }
    }

    public void markUsed() {
        everUsed = true;
        // Resetting the count only changes the saved value, since everUsed alone already stops the
        // countdown.
        unusedSeconds = 0;
    }

    @Override public boolean method_5655() { return true; }
    @Override public boolean method_5679(class_1282 s) { return true; }
    @Override public boolean method_5863() { return false; }
    @Override public boolean method_30948() { return false; }
    @Override public boolean method_5810() { return false; }
    @Override public boolean method_5640(double d) { return true; }
    @Override public boolean method_5862() { return false; }
    @Override public boolean method_5659(class_1927 e) { return true; }

    @Override
    protected void method_5693(class_2945.class_9222 b) {
        b.method_56912(CUSTOM_POINT_NAME, "");
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10556("EverUsed", everUsed);
        nbt.method_10569("UnusedSeconds", unusedSeconds);
        nbt.method_10582("PointName", getPointName());
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        everUsed = nbt.method_10577("EverUsed");
        // The seconds key is preferred. A tick count stored under UnusedTicks is divided by 20, so
        // 2400 becomes 120 seconds.
        if (nbt.method_10545("UnusedSeconds")) {
            unusedSeconds = nbt.method_10550("UnusedSeconds");
        } else if (nbt.method_10545("UnusedTicks")) {
            unusedSeconds = nbt.method_10550("UnusedTicks") / 20;
        }
        // A missing name key leaves the tracked name as it was.
        if (nbt.method_10545("PointName")) {
            setPointName(nbt.method_10558("PointName"));
        }
    }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        if (!method_37908().method_8608() && player instanceof class_3222 sp) {
            // Open the save point menu on the client
            class_2540 buf = PacketByteBufs.create();
            // The packet carries only this entity's id, so the client can look the entity up.
            buf.method_53002(method_5628());
            Net121.sendToClient(sp, TurnBattleMod.SAVE_POINT_OPEN, buf);
        }
        // Reported as handled on both sides, although only the server sends anything.
        return class_1269.field_5812;
    }
}
