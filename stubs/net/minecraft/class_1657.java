// Stand-in for Minecraft's PlayerEntity (class_1657): a profile, an inventory, hunger and messages.
// Its hands and armour are the inventory's slots. Not the game's code.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();
    private final class_1702 hungerManager = new class_1702();
    /** playerScreenHandler */ public final class_1723 field_7498 = new class_1723();
    /** currentScreenHandler */ public class_1703 field_7512 = field_7498;

    public class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    /** tick; on the server the hunger manager updates (natural regeneration) */
    @Override public void method_5773() {
        super.method_5773();
        if (!method_37908().method_8608() && method_5805()) hungerManager.update(this);
    }

    /** getGameProfile */ public GameProfile method_7334() { return profile; }
    /** getInventory */ public class_1661 method_31548() { return inventory; }
    /** getHungerManager */ public class_1702 method_7344() { return hungerManager; }
    /** isPartVisible */ public boolean method_7348(class_1664 part) { return true; }
    @Override protected class_2561 getDefaultName() { return class_2561.method_43470(profile.getName()); }

    /** sendMessage(text, overlay): a player on its own has nobody to tell */
    public void method_7353(class_2561 message, boolean overlay) {}

    /** isSpectator */ public boolean method_7325() { return false; }

    @Override public class_1799 method_6118(class_1304 slot) {
        return switch (slot) {
            case field_6173 -> inventory.method_7391();
            case field_6171 -> inventory.field_7544.get(0);
            case field_6166 -> inventory.field_7548.get(0);
            case field_6172 -> inventory.field_7548.get(1);
            case field_6174 -> inventory.field_7548.get(2);
            case field_6169 -> inventory.field_7548.get(3);
        };
    }

    @Override public void method_5673(class_1304 slot, class_1799 stack) {
        switch (slot) {
            case field_6173 -> inventory.field_7547.set(inventory.field_7545, stack);
            case field_6171 -> inventory.field_7544.set(0, stack);
            case field_6166 -> inventory.field_7548.set(0, stack);
            case field_6172 -> inventory.field_7548.set(1, stack);
            case field_6174 -> inventory.field_7548.set(2, stack);
            case field_6169 -> inventory.field_7548.set(3, stack);
        }
    }

    /** dropItem(stack, retainOwnership): the stack becomes an item entity at the player's feet */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) return null;
        // Spawned at the feet with no throw; the game drops it from eye height with a velocity and
        // a pickup delay.
        class_1542 item = new class_1542(method_37908(), method_23317(), method_23318(), method_23321(), stack);
        method_37908().method_8649(item);
        return item;
    }

    /** A dead player stays in the world until it respawns. */
    @Override protected void onDied(class_1282 source) {}

    /** requestRespawn */
    public void method_7331() {}
}
