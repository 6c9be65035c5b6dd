// Stand-in for Minecraft's DamageTypes (class_8111): the keys of the damage types the mod names. Not the game's code.
package net.minecraft;

public class class_8111 {
    /** IN_WALL */ public static final class_5321<class_8110> field_42340 = of("in_wall");
    /** DROWN */ public static final class_5321<class_8110> field_42342 = of("drown");
    /** CACTUS */ public static final class_5321<class_8110> field_42344 = of("cactus");
    /** OUT_OF_WORLD */ public static final class_5321<class_8110> field_42347 = of("out_of_world");
    /** SWEET_BERRY_BUSH */ public static final class_5321<class_8110> field_42353 = of("sweet_berry_bush");
    /** FALLING_BLOCK */ public static final class_5321<class_8110> field_42356 = of("falling_block");
    /** FALLING_ANVIL */ public static final class_5321<class_8110> field_42357 = of("falling_anvil");
    /** FALLING_STALACTITE */ public static final class_5321<class_8110> field_42358 = of("falling_stalactite");
    /** GENERIC_KILL */ public static final class_5321<class_8110> field_44869 = of("generic_kill");
    // Types the sources reach only through DamageSources; the stand-in names them plainly.
    public static final class_5321<class_8110> GENERIC = of("generic");
    public static final class_5321<class_8110> PLAYER_ATTACK = of("player_attack");
    public static final class_5321<class_8110> MOB_ATTACK = of("mob_attack");
    public static final class_5321<class_8110> MAGIC = of("magic");

    private static class_5321<class_8110> of(String path) {
        return class_5321.method_29179(class_7924.field_42534, class_2960.method_60656(path));
    }
}
