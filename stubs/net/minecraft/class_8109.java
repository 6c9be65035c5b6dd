// Stand-in for Minecraft's DamageSources (class_8109): makes damage sources of the known types. Not the game's code.
package net.minecraft;

public class class_8109 {
    private static class_6880<class_8110> entry(class_5321<class_8110> key) {
        // Unlike the game, there is no registry lookup here: each call makes a new type named by
        // the key's path.
        return new class_6880.Reference<>(key, new class_8110(key.method_29177().method_12832()));
    }

    /** create(key) */
    public class_1282 method_48795(class_5321<class_8110> key) { return new class_1282(entry(key)); }

    /** create(key, attacker) */
    public class_1282 method_48796(class_5321<class_8110> key, class_1297 attacker) {
        return new class_1282(entry(key), attacker);
    }

    /** playerAttack */
    public class_1282 method_48802(class_1657 attacker) { return method_48796(class_8111.PLAYER_ATTACK, attacker); }

    /** mobAttack */
    public class_1282 method_48812(class_1309 attacker) { return method_48796(class_8111.MOB_ATTACK, attacker); }

    /** generic */
    public class_1282 method_48830() { return method_48795(class_8111.GENERIC); }

    /** inWall (suffocation) */
    public class_1282 inWall() { return method_48795(class_8111.field_42340); }

    /** magic */
    public class_1282 method_48831() { return method_48795(class_8111.MAGIC); }
}
