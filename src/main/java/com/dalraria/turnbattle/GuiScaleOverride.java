package com.dalraria.turnbattle;

/**
 * Hooks around HUD rendering for overriding the GUI scale; currently no-ops.
 */
public final class GuiScaleOverride {
    private GuiScaleOverride() {}
    /**
     * Empty hooks; push and pop do nothing, so calling them is a no-op.
     */
    public static void push() {}
    public static void pop() {}
}
