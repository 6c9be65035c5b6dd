package com.dalraria.turnbattle;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1299;
import net.minecraft.class_1309;

/**
 * Maps entity types to elements.
 * Entities not in this map get a pseudo-random element derived from their UUID or type id.
 */
public class ElementRegistry {
    /**
     * Explicit element for specific entity types. Unmapped types fall back to a seed-based
     * element.
     */
    private static final Map<class_1299<?>, Element> ELEMENT_MAP = new HashMap<>();
    
    static {
        ELEMENT_MAP.put(class_1299.field_6099, Element.FIRE);
        ELEMENT_MAP.put(class_1299.field_6102, Element.FIRE);
        ELEMENT_MAP.put(class_1299.field_6098, Element.ICE);
        ELEMENT_MAP.put(class_1299.field_6042, Element.ICE);
        ELEMENT_MAP.put(class_1299.field_6051, Element.NATURE);
        ELEMENT_MAP.put(class_1299.field_6071, Element.NATURE);
        ELEMENT_MAP.put(class_1299.field_6123, Element.ICE);
        ELEMENT_MAP.put(class_1299.field_6137, Element.DARK);
        ELEMENT_MAP.put(class_1299.field_6076, Element.DARK);
        ELEMENT_MAP.put(class_1299.field_6145, Element.DARK);
        ELEMENT_MAP.put(class_1299.field_6091, Element.DARK);
        ELEMENT_MAP.put(class_1299.field_6078, Element.DARK);
        ELEMENT_MAP.put(class_1299.field_6054, Element.LIGHT);
        ELEMENT_MAP.put(class_1299.field_6105, Element.LIGHT);
        ELEMENT_MAP.put(class_1299.field_6117, Element.LIGHT);
        ELEMENT_MAP.put(class_1299.field_6046, Element.FIRE);
        ELEMENT_MAP.put(class_1299.field_6079, Element.NATURE);
        ELEMENT_MAP.put(class_1299.field_6084, Element.DARK);
        ELEMENT_MAP.put(class_1299.field_6125, Element.DARK);
        ELEMENT_MAP.put(class_1299.field_6128, Element.DARK);
        ELEMENT_MAP.put(class_1299.field_6069, Element.NATURE);
        ELEMENT_MAP.put(class_1299.field_6107, Element.FIRE);
        ELEMENT_MAP.put(class_1299.field_6050, Element.FIRE);
        ELEMENT_MAP.put(class_1299.field_22281, Element.FIRE);
        ELEMENT_MAP.put(class_1299.field_25751, Element.FIRE);
        ELEMENT_MAP.put(class_1299.field_21973, Element.FIRE);
        ELEMENT_MAP.put(class_1299.field_23696, Element.FIRE);
        ELEMENT_MAP.put(class_1299.field_6118, Element.ICE);
        ELEMENT_MAP.put(class_1299.field_6086, Element.ICE);
        ELEMENT_MAP.put(class_1299.field_6109, Element.LIGHT);
        ELEMENT_MAP.put(class_1299.field_6059, Element.LIGHT);
        ELEMENT_MAP.put(class_1299.field_6090, Element.DARK);
        ELEMENT_MAP.put(class_1299.field_6134, Element.NATURE);
        ELEMENT_MAP.put(class_1299.field_38095, Element.DARK);
    }
    
    /**
     * Get the element for an entity.
     * Returns an element derived from the entity UUID if not explicitly mapped.
     */
    public static Element getElement(class_1309 entity) {
        if (entity == null) {
            return Element.NONE;
        }
        
        // Check explicit mapping first
        Element mapped = ELEMENT_MAP.get(entity.method_5864());
        if (mapped != null) {
            return mapped;
        }
        
        // Derive the element from the entity UUID for consistency
        return randomElement(entity.method_5667().getLeastSignificantBits());
    }
    
    /**
     * Get the element for an entity type.
     */
    public static Element getElement(class_1299<?> entityType) {
        if (entityType == null) {
            return Element.NONE;
        }
        
        Element mapped = ELEMENT_MAP.get(entityType);
        if (mapped != null) {
            return mapped;
        }
        
        // Derive the element from the entity type id hash
        return randomElement(class_1299.method_5890(entityType).toString().hashCode());
    }
    
    /**
     * Pick an element deterministically from a seed value.
     */
    private static Element randomElement(long seed) {
        Element[] elements = Element.values();
        // Modulo length - 1 leaves out the last constant, which only holds while NONE is declared
        // last. For example, seed 12 gives 12 % 5 = 2, which is NATURE.
        int index = (int) (Math.abs(seed) % (elements.length - 1)); // Exclude NONE
        return elements[index];
    }
}
