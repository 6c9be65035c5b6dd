// Stand-in for Minecraft's GameMenuScreen (class_433): a stand-in written for the host, not the game's code. The pause
// menu: "Back to Game" and "Save and Quit to Title".
package net.minecraft;

public class class_433 extends class_437 {
    private final boolean showMenu;

    public class_433(boolean showMenu) {
        super(class_2561.method_43470(showMenu ? "Game Menu" : "Game Paused"));
        this.showMenu = showMenu;
    }

    public boolean shouldShowMenu() { return showMenu; }

    /** init: the menu buttons (mixins add theirs at the end). */
    @Override protected void method_25426() {
        // Only two buttons; the game's pause menu also offers Options, Advancements and
        // Statistics.
        if (!showMenu) return;
        method_37063(class_4185.method_46430(class_2561.method_43470("Back to Game"), b -> field_22787.method_1507(null))
                .method_46434(field_22789 / 2 - 102, field_22790 / 4 + 24 - 16, 204, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Save and Quit to Title"), b -> {
            field_22787.method_18099();
            field_22787.method_1507(new class_442());
        }).method_46434(field_22789 / 2 - 102, field_22790 / 4 + 120 - 16, 204, 20).method_46431());
    }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        if (showMenu) context.method_27534(field_22793, title, field_22789 / 2, 40, 0xFFFFFF);
    }
}
