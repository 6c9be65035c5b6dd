// Stand-in for Minecraft's LootContextParameters (class_181). The sources don't name them; the stand-in names
// each by what the caller passes. Not the game's code.
package net.minecraft;

public class class_181 {
    /** the entity */ public static final class_169<class_1297> field_1226 = new class_169<>("this_entity");
    /** the origin */ public static final class_169<class_243> field_24424 = new class_169<>("origin");
    /** the damage source */ public static final class_169<class_1282> field_1231 = new class_169<>("damage_source");
    /** the attacking entity */ public static final class_169<class_1297> field_1233 = new class_169<>("attacking_entity");
    /** the last damage player */ public static final class_169<class_1657> field_1230 = new class_169<>("last_damage_player");
}
