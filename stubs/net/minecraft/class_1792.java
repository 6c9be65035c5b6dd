// Stand-in for Minecraft's Item (class_1792): an item kind with its settings and components. Not the game's code.
package net.minecraft;

import java.util.List;

public class class_1792 implements class_1935, class_2370.Registered {
    private final class_1792.class_1793 settings;
    private class_2960 id;

    public class_1792(class_1792.class_1793 settings) { this.settings = settings; }

    @Override public void onRegistered(class_2960 id) { this.id = id; }

    @Override public class_1792 method_8389() { return this; }

    /** use: by default the stack is passed on unchanged */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.method_22430(user.method_5998(hand));
    }

    /** getName: a translatable name from the id */
    public class_2561 method_7848() {
        return class_2561.method_43471(id == null ? "item.unregistered" : "item." + id.method_12836() + "." + id.method_12832());
    }

    /** getName(stack) */
    public class_2561 method_7864(class_1799 stack) { return method_7848(); }

    /** getComponents: the defaults every stack of this item starts with */
    public class_9323 method_57347() { return settings.components; }

    /** getMaxCount */
    public int method_7882() { return settings.maxCount; }

    /** appendTooltip */
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {}

    @Override public String toString() { return id == null ? "unregistered item" : id.toString(); }

    /** Stand-in for Item.Settings. */
    public static class class_1793 {
        int maxCount = 64;
        final class_9323.Builder components = new class_9323.Builder();

        /** maxCount */
        public class_1792.class_1793 method_7889(int maxCount) {
            // Kept beside the components here, while the game stores it as the max-stack-size
            // component.
            this.maxCount = maxCount;
            return this;
        }

        /** component */
        public <T> class_1792.class_1793 method_57349(class_9331<T> type, T value) {
            components.add(type, value);
            return this;
        }

        /** food */
        public class_1792.class_1793 method_19265(class_4174 food) { return method_57349(class_9334.field_50075, food); }
    }

    /** Stand-in for Item.TooltipContext. */
    public interface class_9635 {
        /** DEFAULT */ class_9635 field_51353 = new class_9635() {};
    }
}
