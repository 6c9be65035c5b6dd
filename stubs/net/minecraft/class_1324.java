// Stand-in for Minecraft's EntityAttributeInstance (class_1324): a base value and modifiers by id. Not the game's code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1324 {
    private final class_6880<class_1320> attribute;
    private double baseValue;
    private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();
    private final Runnable onUpdate;

    public class_1324(class_6880<class_1320> attribute, Runnable onUpdate) {
        this.attribute = attribute;
        this.baseValue = attribute.comp_349().method_6228();
        this.onUpdate = onUpdate;
    }

    /** getBaseValue */ public double method_6201() { return baseValue; }
    /** setBaseValue */ public void method_6192(double v) { baseValue = v; onUpdate.run(); }

    /** addPersistentModifier: an id may only be added once */
    public void method_26837(class_1322 modifier) {
        if (modifiers.putIfAbsent(modifier.comp_2447(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        onUpdate.run();
    }

    /** removeModifier */
    public boolean method_6200(class_2960 id) {
        boolean removed = modifiers.remove(id) != null;
        if (removed) onUpdate.run();
        return removed;
    }

    /** getValue: base plus added values, then the multipliers, clamped by the attribute */
    public double method_6194() {
        double v = baseValue;
        for (class_1322 m : modifiers.values()) if (m.comp_2450() == class_1322.class_1323.field_6328) v += m.comp_2449();
        double result = v;
        for (class_1322 m : modifiers.values()) if (m.comp_2450() == class_1322.class_1323.field_6330) result += v * m.comp_2449();
        for (class_1322 m : modifiers.values()) if (m.comp_2450() == class_1322.class_1323.field_6331) result *= 1.0 + m.comp_2449();
        return attribute.comp_349().method_6165(result);
    }
}
