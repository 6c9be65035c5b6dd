// Stand-in for Minecraft's MobEntity (class_1308): AI on/off, persistence, a target, and a plain AI that
// attacks its target when in reach. Not the game's code.
package net.minecraft;

public abstract class class_1308 extends class_1309 implements class_8152 {
    /** goalSelector */ protected class_1355 field_6201 = new class_1355();
    /** targetSelector */ protected class_1355 field_6185 = new class_1355();
    /** persistent */ private boolean field_6200;
    private boolean aiDisabled;
    private class_1309 target;
    private int attackCooldown;

    public class_1308(class_1299<? extends class_1308> type, class_1937 world) { super(type, world); }

    /** setAiDisabled */ public void method_5977(boolean disabled) { this.aiDisabled = disabled; }
    /** setPersistent */ public void method_5971() { field_6200 = true; }
    /** setTarget */ public void method_5980(class_1309 target) { this.target = target; }
    /** getTarget */ @Override public class_1309 method_5968() { return target; }

    /** initialize: nothing to roll in the stand-in */
    public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 reason, class_1315 data) { return data; }

    @Override public void method_5773() {
        super.method_5773();
        if (!aiDisabled && !method_37908().method_8608() && method_5805()) method_5958();
    }

    /** mobTick: attack the target once a second while it is within reach */
    protected void method_5958() {
        if (attackCooldown > 0) attackCooldown--;
        if (target == null || !target.method_5805() || target.method_37908() != method_37908()) return;
        // The game's mobs attack only through goals; this stub hits any target within 2 blocks
        // (squared distance 4) every 20 ticks.
        if (attackCooldown == 0 && method_5858(target) <= 4.0) {
            attackCooldown = 20;
            target.method_5643(method_48923().method_48812(this), (float) method_45325(class_5134.field_23721));
        }
    }

    @Override protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10556("PersistenceRequired", field_6200);
        nbt.method_10556("NoAI", aiDisabled);
    }

    @Override protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        field_6200 = nbt.method_10577("PersistenceRequired");
        aiDisabled = nbt.method_10577("NoAI");
    }
}
