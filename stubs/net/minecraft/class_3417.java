// Stand-in for Minecraft's SoundEvents (class_3417): the vanilla sounds the mod names.
// A sound whose name the sources don't reveal is registered under its intermediary field name. Not the game's code.
package net.minecraft;

public class class_3417 {
    public static final class_3414 field_14703 = register("field_14703");

    private static class_3414 register(String path) {
        class_2960 id = class_2960.method_60656(path);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }
}
