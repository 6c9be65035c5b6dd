// Stand-in for Minecraft's SelectWorldScreen (class_526): a stand-in written for the host, not the game's code. The
// world list with "Play Selected World" (handed to the client's world opener, which the host sets) and "Back".
package net.minecraft;

public class class_526 extends class_437 {
    private final class_437 parent;
    private class_528 levelList;

    public class_526(class_437 parent) {
        super(class_2561.method_43470("Select World"));
        this.parent = parent;
    }

    /**
     * Only Play and Back here; the game also offers create, edit and delete.
     */
    @Override protected void method_25426() {
        levelList = method_37063(new class_528(field_22787, 0, 32, field_22789, field_22790 - 96));
        method_37063(class_4185.method_46430(class_2561.method_43470("Play Selected World"), b -> {
            class_528.class_4272 e = levelList.getSelectedOrNull();
            if (e != null) field_22787.openWorld(e.getLevel().method_248());
        }).method_46434(field_22789 / 2 - 154, field_22790 - 52, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Back"), b -> method_25419())
                .method_46434(field_22789 / 2 + 4, field_22790 - 52, 150, 20).method_46431());
    }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, title, field_22789 / 2, 8, 0xFFFFFF);
    }

    @Override public void method_25419() { field_22787.method_1507(parent); }
}
