package com.dalraria.turnbattle;

/**
 * Represents the elemental types in combat.
 */
public enum Element {
    /**
     * Each element has an opaque ARGB base color and a display name.
     */
    FIRE(0xFFFF4400, "Fire"),
    ICE(0xFF44CCFF, "Ice"),
    NATURE(0xFF44FF44, "Nature"),
    DARK(0xFF8844FF, "Dark"),
    LIGHT(0xFFFFFF44, "Light"),
    NONE(0xFFFFFFFF, "None");
    
    private final int color;
    private final String displayName;
    
    Element(int color, String displayName) {
        this.color = color;
        this.displayName = displayName;
    }
    
    public int getColor() {
        return color;
    }
    
    public String getDisplayName() {
        return displayName;
    }
    
    /**
     * Get the bullet color for this element.
     * Brighter than the base color for visibility.
     */
    public int getBulletColor() {
        // The bullet colors are lighter variants of the base colors.
        return switch (this) {
            case FIRE -> 0xFFFF6633;
            case ICE -> 0xFF66DDFF;
            case NATURE -> 0xFF66FF66;
            case DARK -> 0xFFAA66FF;
            case LIGHT -> 0xFFFFFF88;
            case NONE -> 0xFFFFFFFF;
        };
    }
}
