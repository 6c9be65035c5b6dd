// Stand-in for Minecraft's ClickEvent (class_2558): an action and its value. Not the game's code.
package net.minecraft;

public record class_2558(class_2558.class_2559 action, String value) {
    /** Stand-in for ClickEvent.Action. The sources use one action; which one is not revealed. */
    public enum class_2559 {
        /**
         * There is one constant here, where the game's action enum has several.
         */
        field_11750
    }
}
