// Stand-in for Minecraft's DamageTypeTags (class_8103). The sources don't reveal which tags these are, so the
// stand-in keeps them as tags of their own with no members, except BYPASSES_INVULNERABILITY. Not the game's code.
package net.minecraft;

public class class_8103 {
    /** BYPASSES_INVULNERABILITY */ public static final class_6862<class_8110> field_42242 =
            class_6862.method_40092(class_7924.field_42534, class_2960.method_60656("bypasses_invulnerability"))
                    .with("minecraft:out_of_world", "minecraft:generic_kill");
    public static final class_6862<class_8110> field_42246 =
            class_6862.method_40092(class_7924.field_42534, class_2960.method_60656("field_42246"));
    public static final class_6862<class_8110> field_42250 =
            class_6862.method_40092(class_7924.field_42534, class_2960.method_60656("field_42250"));
}
