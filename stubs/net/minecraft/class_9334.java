// Stand-in for Minecraft's DataComponentTypes (class_9334): the component keys the mod reads and writes. Not the game's code.
package net.minecraft;

public class class_9334 {
    /** CUSTOM_DATA */ public static final class_9331<class_9279> field_49628 = new class_9331.Simple<>("minecraft:custom_data");
    /** CUSTOM_NAME */ public static final class_9331<class_2561> field_49631 = new class_9331.Simple<>("minecraft:custom_name");
    /** ATTRIBUTE_MODIFIERS */ public static final class_9331<class_9285> field_49636 = new class_9331.Simple<>("minecraft:attribute_modifiers");
    /** FOOD */ public static final class_9331<class_4174> field_50075 = new class_9331.Simple<>("minecraft:food");
}
