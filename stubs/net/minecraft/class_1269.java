// Stand-in for Minecraft's ActionResult (class_1269). Not the game's code.
package net.minecraft;

public enum class_1269 {
    /** SUCCESS */ field_5812,
    /** CONSUME */ field_21466,
    /** PASS */ field_5811,
    /** FAIL */ field_5814;

    /** isAccepted */
    public boolean method_23665() { return this == field_5812 || this == field_21466; }
}
