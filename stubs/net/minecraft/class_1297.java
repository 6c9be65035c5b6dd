// Stand-in for Minecraft's Entity (class_1297): id, UUID, type, world, position, rotation, velocity,
// name, flags, command tags and custom data. Not the game's code.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.server.MinecraftServer;

/**
 * Imitates the game's base entity with plain fields, so ids, UUIDs, position, names, flags, tags
 * and removal are kept here directly, and only the NBT hooks and data-tracker setup are left to
 * subclasses.
 */
public abstract class class_1297 implements class_5568, class_1275, class_9015 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final class_1299<?> type;
    private int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    private class_1937 world;
    private double x, y, z;
    private float yaw, pitch;
    private class_243 velocity = class_243.field_1353;
    private class_2561 customName;
    private boolean glowing, noGravity, invulnerable, sneaking, removed;
    private class_5529 removalReason;
    private final Set<String> commandTags = new HashSet<>();
    private final class_2945 dataTracker;

    /** noClip */ public boolean field_5960;
    /** prevX */ public double field_6014;
    /** prevY */ public double field_6036;
    /** prevZ */ public double field_5969;
    /** ignoreCameraFrustum */ public boolean field_5985;
    /** age */ public int field_6012;
    /** fallDistance */ public float field_6017;
    /** velocityModified */ public boolean field_6037;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        method_5693(builder);
        this.dataTracker = builder.method_56914();
    }

    // ── identity ──
    /** getId */ @Override public int method_5628() { return id; }
    /** setId */ public void method_5838(int id) { this.id = id; }
    /** getUuid */ @Override public UUID method_5667() { return uuid; }
    /** setUuid */ public void method_5826(UUID uuid) { this.uuid = uuid; }
    /** getUuidAsString */ public String method_5845() { return uuid.toString(); }
    /** getType */ public class_1299<?> method_5864() { return type; }
    /** getDataTracker */ public class_2945 method_5841() { return dataTracker; }
    /** initDataTracker */ protected void method_5693(class_2945.class_9222 builder) {}

    // ── world ──
    /** getWorld */ public class_1937 method_37908() { return world; }
    public void setWorld(class_1937 world) { this.world = world; }
    /** getServer */ public MinecraftServer method_5682() { return world == null ? null : world.method_8503(); }
    /** getDamageSources */ public class_8109 method_48923() { return world.method_48963(); }

    // ── position ──
    /** getX */ public double method_23317() { return x; }
    /** getY */ public double method_23318() { return y; }
    /** getZ */ public double method_23321() { return z; }
    /** getPos */ public class_243 method_19538() { return new class_243(x, y, z); }
    /** getBlockPos */ @Override public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }
    /** getBlockX */ public int method_31477() { return class_3532.method_15357(x); }
    /** getBlockY */ public int method_31478() { return class_3532.method_15357(y); }
    /** getBlockZ */ public int method_31479() { return class_3532.method_15357(z); }
    /** setPosition */ public void method_5814(double x, double y, double z) {
        // Unlike Minecraft, which refreshes prevX/Y/Z once per tick, this stub copies the old
        // position into them on every setPosition call.
        this.field_6014 = this.x; this.field_6036 = this.y; this.field_5969 = this.z;
        this.x = x; this.y = y; this.z = z;
    }
    /** refreshPositionAndAngles */ public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }
    /** getYaw */ public float method_36454() { return yaw; }
    /** getPitch */ public float method_36455() { return pitch; }
    /** setYaw */ public void method_36456(float yaw) { this.yaw = yaw; }
    /** setPitch */ public void method_36457(float pitch) { this.pitch = pitch; }
    /** changeLookDirection */ public void method_5872(double cursorDeltaX, double cursorDeltaY) {
        // Unlike Minecraft, this stub does not also shift a previous yaw and pitch by the same
        // amounts.
        this.yaw += (float) cursorDeltaX * 0.15f;
        this.pitch = class_3532.method_15363(this.pitch + (float) cursorDeltaY * 0.15f, -90f, 90f);
    }
    /** setVelocity */ public void method_18799(class_243 v) { this.velocity = v; }
    /** setVelocity */ public void method_18800(double vx, double vy, double vz) { this.velocity = new class_243(vx, vy, vz); }
    /** squaredDistanceTo */ public double method_5858(class_1297 o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }
    /** squaredDistanceTo */ public double method_5649(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }
    /** getHeight */ public float method_17682() { return type == null ? 1.8f : type.method_17686(); }
    /** getWidth */ public float method_17681() { return type == null ? 0.6f : type.method_17685(); }
    /** getBoundingBox */ public class_238 method_5829() {
        double hw = method_17681() / 2.0;
        return new class_238(x - hw, y, z - hw, x + hw, y + method_17682(), z + hw);
    }

    // ── name ──
    /** getName */ @Override public class_2561 method_5477() { return customName != null ? customName : getDefaultName(); }
    protected class_2561 getDefaultName() { return type == null ? class_2561.method_43470("entity") : type.method_5897(); }
    /** getDisplayName */ @Override public class_2561 method_5476() { return method_5477(); }
    /** hasCustomName */ @Override public boolean method_16914() { return customName != null; }
    /** getCustomName */ public class_2561 method_5797() { return customName; }
    /** setCustomName */ public void method_5665(class_2561 name) { this.customName = name; }
    /** setCustomNameVisible */ public void method_5880(boolean visible) {}

    // ── flags ──
    /** setGlowing */ public void method_5834(boolean glowing) { this.glowing = glowing; }
    /** isGlowing */ public boolean method_5851() { return glowing; }
    /** setNoGravity */ public void method_5875(boolean noGravity) { this.noGravity = noGravity; }
    /** setInvulnerable */ public void method_5684(boolean invulnerable) { this.invulnerable = invulnerable; }
    /** isInvulnerable */ public boolean method_5655() { return invulnerable; }
    /** isInvulnerableTo */ public boolean method_5679(class_1282 source) {
        return removed || invulnerable && !source.method_48789(class_8103.field_42242);
    }
    /** isImmuneToExplosion */ public boolean method_5659(class_1927 explosion) { return false; }
    /** setSneaking */ public void method_5660(boolean sneaking) { this.sneaking = sneaking; }
    /** isSneaking */ public boolean method_5715() { return sneaking; }
    /** isPushable */ public boolean method_5810() { return true; }
    /** isCollidable */ public boolean method_30948() { return false; }
    /** canHit */ public boolean method_5863() { return !removed; }
    /** shouldRender */ public boolean method_5640(double distance) { return true; }
    /** doesRenderOnFire */ public boolean method_5862() { return false; }
    /** getCommandTags */ public Set<String> method_5752() { return commandTags; }
    /** hasPermissionLevel */ public boolean method_5687(int level) { return false; }

    // ── life ──
    /** isAlive */ public boolean method_5805() { return !removed; }
    /** isRemoved */ public boolean method_31481() { return removed; }
    /** getRemovalReason */ public class_5529 method_35049() { return removalReason; }
    /** discard */ public void method_31472() { removalReason = class_5529.field_26999; remove(); }
    /** kill */ public void method_5768() { remove(); }
    protected void remove() {
        removed = true;
        if (removalReason == null) removalReason = class_5529.field_26998;
        if (world != null) world.removeEntity(this);
    }
    /** tick */ public void method_5773() {
        field_6012++;
        // Only vertical velocity moves the entity here, with no drag, collision or x/z motion, all
        // of which Minecraft's movement code applies.
        if (!noGravity && !field_5960 && velocity.field_1351 != 0) method_5814(x, y + velocity.field_1351, z);
    }
    /** damage: plain entities take no damage */ public boolean method_5643(class_1282 source, float amount) {
        return !method_5679(source) && false;
    }
    /** interact */ public class_1269 method_5688(class_1657 player, class_1268 hand) { return class_1269.field_5811; }
    /** playSound */ public void method_5783(class_3414 sound, float volume, float pitch) {
        if (world != null) world.method_43128(null, x, y, z, sound, class_3419.field_15254, volume, pitch);
    }

    // ── NBT ──
    /** writeNbt */ public class_2487 method_5647(class_2487 nbt) {
        // Position and rotation are written as flat X, Y, Z, Yaw and Pitch keys, unlike
        // Minecraft's Pos and Rotation lists, and velocity is not saved.
        nbt.method_10549("X", x);
        nbt.method_10549("Y", y);
        nbt.method_10549("Z", z);
        nbt.method_25927("UUID", uuid);
        nbt.method_10548("Yaw", yaw);
        nbt.method_10548("Pitch", pitch);
        if (customName != null) nbt.method_10582("CustomName", customName.getString());
        if (glowing) nbt.method_10556("Glowing", true);
        if (noGravity) nbt.method_10556("NoGravity", true);
        if (invulnerable) nbt.method_10556("Invulnerable", true);
        if (!commandTags.isEmpty()) {
            class_2499 tags = new class_2499();
            for (String t : commandTags) tags.add(class_2519.method_23256(t));
            nbt.method_10566("Tags", tags);
        }
        method_5652(nbt);
        return nbt;
    }
    /** readNbt */ public void method_5651(class_2487 nbt) {
        if (nbt.method_10545("X")) method_5814(nbt.method_10574("X"), nbt.method_10574("Y"), nbt.method_10574("Z"));
        if (nbt.method_25928("UUID")) uuid = nbt.method_25926("UUID");
        yaw = nbt.method_10583("Yaw");
        pitch = nbt.method_10583("Pitch");
        // The name is kept as plain literal text, whereas Minecraft stores and parses it as a
        // serialized text component.
        customName = nbt.method_10545("CustomName") ? class_2561.method_43470(nbt.method_10558("CustomName")) : null;
        glowing = nbt.method_10577("Glowing");
        noGravity = nbt.method_10577("NoGravity");
        invulnerable = nbt.method_10577("Invulnerable");
        commandTags.clear();
        class_2499 tags = nbt.method_10554("Tags", 8);
        for (int i = 0; i < tags.size(); i++) commandTags.add(tags.method_10608(i));
        method_5749(nbt);
    }
    /** writeCustomDataToNbt */ protected void method_5652(class_2487 nbt) {}
    /** readCustomDataFromNbt */ protected void method_5749(class_2487 nbt) {}

    @Override public String toString() {
        // Minecraft's toString also includes the world and labels the coordinates with two
        // decimals; this stub prints only name, id and one-decimal coordinates.
        return getClass().getSimpleName() + "['" + method_5477().getString() + "'/" + id + ", " + String.format("%.1f, %.1f, %.1f", x, y, z) + "]";
    }

    /** RemovalReason: killed or discarded; the stand-in unloads no chunk and moves no entity between worlds, so both destroy. */
    public enum class_5529 {
        /** KILLED */ field_26998, /** DISCARDED */ field_26999;
        /** shouldDestroy */ public boolean method_31486() { return true; }
    }
}
