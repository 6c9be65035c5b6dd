// Stand-in for Minecraft's DamageSource (class_1282): a damage type and the attacker. Not the game's code.
package net.minecraft;

public class class_1282 {
    private final class_6880<class_8110> type;
    private final class_1297 attacker;

    public class_1282(class_6880<class_8110> type, class_1297 attacker) {
        this.type = type;
        this.attacker = attacker;
    }

    public class_1282(class_6880<class_8110> type) { this(type, null); }

    /** getAttacker */
    public class_1297 method_5529() { return attacker; }

    /** getTypeRegistryEntry */
    public class_6880<class_8110> method_48793() { return type; }

    /** isIn */
    public boolean method_48789(class_6862<class_8110> tag) { return type.method_40220(tag); }

    /** getName */
    public String method_5525() { return type.comp_349().msgId(); }

    @Override public String toString() { return "DamageSource (" + method_5525() + ")"; }
}
