// Stand-in for Minecraft's DeathScreen (class_418): a stand-in written for the host, not the game's code. "You Died!"
// with the death message and Respawn / Title Screen buttons.
package net.minecraft;

public class class_418 extends class_437 {
    private final class_2561 message;
    private final boolean isHardcore;

    public class_418(class_2561 message, boolean isHardcore) {
        super(class_2561.method_43470(isHardcore ? "Game Over!" : "You Died!"));
        this.message = message;
        this.isHardcore = isHardcore;
    }

    @Override protected void method_25426() {
        // Both buttons are active as soon as the screen opens here, whereas the game's death
        // screen keeps them disabled for a short delay after it opens.
        method_37063(class_4185.method_46430(class_2561.method_43470(isHardcore ? "Spectate World" : "Respawn"), b -> {
            if (field_22787.field_1724 != null) field_22787.requestRespawn();
            field_22787.method_1507(null);
        }).method_46434(field_22789 / 2 - 100, field_22790 / 4 + 72, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Title Screen"), b -> {
            field_22787.method_18099();
            field_22787.method_1507(new class_442());
        }).method_46434(field_22789 / 2 - 100, field_22790 / 4 + 96, 200, 20).method_46431());
    }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_51448().method_22903();
        context.method_51448().method_22905(2f, 2f, 2f);
        context.method_27534(field_22793, title, field_22789 / 2 / 2, 30, 0xFFFFFF);
        context.method_51448().method_22909();
        if (message != null) context.method_27534(field_22793, message, field_22789 / 2, 85, 0xFFFFFF);
    }

    @Override public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25296(0, 0, field_22789, field_22790, 0x60500000, 0xA0803030);
    }

    @Override public boolean method_25422() { return false; }

    @Override public boolean method_25421() { return false; }
}
