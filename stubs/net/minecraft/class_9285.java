// Stand-in for Minecraft's AttributeModifiersComponent (class_9285): the attribute modifiers an item gives. Not the game's code.
package net.minecraft;

import java.util.List;

/** comp_2393 modifiers */
public record class_9285(List<class_9285.class_9287> comp_2393) {
    /** Stand-in for AttributeModifiersComponent.Entry: comp_2395 attribute, comp_2396 modifier. */
    public record class_9287(class_6880<class_1320> comp_2395, class_1322 comp_2396) {
    }
}
