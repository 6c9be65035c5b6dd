// Stand-in for Minecraft's CampfireBlock (class_3922). Not the game's code.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/**
 * Defines a campfire block whose method_10123 always gives null, unlike Minecraft's, which creates
 * a campfire block entity.
 */
public class class_3922 extends class_2237 {
    /** LIT */ public static final class_2746 field_17352 = class_2746.of("lit", true);

    public class_3922(class_4970.class_2251 settings) { super(settings); }

    @Override protected MapCodec<? extends class_2248> method_53969() { return method_54094(class_3922::new); }

    @Override public class_2586 method_10123(class_2338 pos, class_2680 state) { return null; }
}
