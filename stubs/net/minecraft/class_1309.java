// Stand-in for Minecraft's LivingEntity (class_1309): health, attributes, equipment, damage and death.
// Death fires Fabric's ServerLivingEntityEvents as the game does. Not the game's code.
package net.minecraft;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

public abstract class class_1309 extends class_1297 implements class_9460 {
    private final Map<class_6880<class_1320>, class_1324> attributes = new HashMap<>();
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private float health;
    private boolean dead;
    private class_1268 activeHand;

    /** deathTime */ public int field_6213;
    /** lastHandSwingProgress */ public float field_6229;
    /** hurtTime */ public int field_6235;
    /** headYaw */ public float field_6241;
    /** handSwingProgress */ public float field_6251;
    /** preferredHand */ public class_1268 field_6266 = class_1268.field_5808;
    /** handSwingTicks */ public int field_6279;
    /** bodyYaw */ public float field_6283;

    public class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        this.health = method_6063();
    }

    // ── attributes ──
    /** getAttributeInstance */
    public class_1324 method_5996(class_6880<class_1320> attribute) {
        return attributes.computeIfAbsent(attribute, a -> new class_1324(a, this::onAttributeUpdate));
    }
    /** getAttributeValue */
    public double method_45325(class_6880<class_1320> attribute) { return method_5996(attribute).method_6194(); }
    private void onAttributeUpdate() { if (health > method_6063()) method_6033(method_6063()); }

    // ── health ──
    /** getHealth */ public float method_6032() { return health; }
    /** setHealth */ public void method_6033(float health) { this.health = class_3532.method_15363(health, 0.0f, method_6063()); }
    /** getMaxHealth */ public float method_6063() { return (float) method_45325(class_5134.field_23716); }
    /** heal */ public void method_6025(float amount) { if (health > 0) method_6033(health + amount); }
    /** isDead */ public boolean method_29504() { return health <= 0.0f; }
    @Override public boolean method_5805() { return super.method_5805() && !method_29504(); }

    /** damage: hurts the entity, and kills it at zero health */
    @Override public boolean method_5643(class_1282 source, float amount) {
        // Unlike the game's damage, this stub has no invulnerability window after a hit and no
        // armor or resistance reduction: every accepted hit takes the full amount straight off
        // health.
        if (method_5679(source) || method_37908().method_8608() || dead || method_29504()) return false;
        field_6235 = 10;
        method_6033(health - amount);
        if (method_29504()) onDeathCheck(source, amount);
        return true;
    }

    private void onDeathCheck(class_1282 source, float amount) {
        if (!ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) {
            if (method_29504()) method_6033(1.0f);
            return;
        }
        method_6078(source);
    }

    /** onDeath */
    public void method_6078(class_1282 source) {
        if (dead) return;
        dead = true;
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        onDied(source);
    }

    /** What happens after death: a mob is removed; a player waits to respawn. */
    protected void onDied(class_1282 source) { remove(); }

    /** travel: moves by the velocity */
    public void method_6091(class_243 movement) {
        // Unlike the game's travel, which turns movement input into motion with gravity, friction
        // and collision, this stub just adds the vector to the position.
        method_5814(method_23317() + movement.field_1352, method_23318() + movement.field_1351, method_23321() + movement.field_1350);
    }

    /** tick; on the server a living entity whose eyes are in a solid block suffocates (baseTick's in-wall damage) */
    @Override public void method_5773() {
        super.method_5773();
        if (field_6235 > 0) field_6235--;
        if (method_29504()) field_6213++;
        else if (!method_37908().method_8608() && isInsideWall()) method_5643(method_48923().inWall(), 1.0f);
    }

    /** isInsideWall: the eyes are in a solid block (never for a spectator) */
    public boolean isInsideWall() {
        if (this instanceof class_1657 p && p.method_7325()) return false;
        // This stub tests a single block at 85% of the entity's height; the game instead tests a
        // small box around the eye position against the block shapes there.
        class_2338 eyes = class_2338.method_49637(method_23317(), method_23318() + method_17682() * 0.85, method_23321());
        return method_37908().method_8320(eyes).method_26212(method_37908(), eyes);
    }

    // ── equipment ──
    /** getEquippedStack */ public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }
    /** equipStack */ public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack); }
    /** getMainHandStack */ public class_1799 method_6047() { return method_6118(class_1304.field_6173); }
    /** getOffHandStack */ public class_1799 method_6079() { return method_6118(class_1304.field_6171); }
    /** getStackInHand */ public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? method_6047() : method_6079();
    }
    /** setStackInHand */ public void method_6122(class_1268 hand, class_1799 stack) {
        method_5673(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171, stack);
    }
    /** setEquipmentDropChance */ @Override public void method_5946(class_1304 slot, float chance) {}
    /** setCurrentHand */ public void method_6019(class_1268 hand) { activeHand = hand; }
    /** clearActiveItem */ public void method_6021() { activeHand = null; }
    /** getActiveHand */ public class_1268 method_6058() { return activeHand == null ? class_1268.field_5808 : activeHand; }
    /** isUsingItem */ public boolean method_6115() { return activeHand != null; }
    /** isBlocking */ public boolean method_6039() { return method_6115() && method_5998(activeHand).method_31574(class_1802.field_8255); }

    /** getLootTable */
    public class_5321<class_52> method_5989() {
        class_2960 id = class_1299.method_5890(method_5864());
        return class_5321.method_29179(class_7924.field_50079, class_2960.method_60655(id.method_12836(), "entities/" + id.method_12832()));
    }

    @Override public class_2487 method_5647(class_2487 nbt) {
        nbt.method_10548("Health", health);
        return super.method_5647(nbt);
    }

    @Override public void method_5651(class_2487 nbt) {
        if (nbt.method_10545("Health")) health = nbt.method_10583("Health");
        super.method_5651(nbt);
    }
}
