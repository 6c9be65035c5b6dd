// Stand-in for Minecraft's ItemStack (class_1799): an item, a count and component values. Not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class class_1799 implements class_9322 {
    /** EMPTY */ public static final class_1799 field_8037 = new class_1799((class_1792) null, 0);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> changes = new HashMap<>();

    public class_1799(class_1935 item) { this(item, 1); }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    /** getItem */
    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }

    /** isEmpty */
    public boolean method_7960() { return item == null || item == class_1802.field_8162 || count <= 0; }

    /** getCount */
    public int method_7947() { return method_7960() ? 0 : count; }

    /** setCount */
    public void method_7939(int count) { if (this != field_8037) this.count = count; }

    /** decrement */
    public void method_7934(int amount) { method_7939(count - amount); }

    /** increment */
    public void method_7933(int amount) { method_7939(count + amount); }

    /** getMaxCount */
    public int method_7914() { return method_7960() ? 64 : item.method_7882(); }

    /** copy */
    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.changes.putAll(changes);
        return copy;
    }

    /** copyWithCount */
    public class_1799 method_46651(int count) {
        class_1799 copy = method_7972();
        copy.method_7939(count);
        return copy;
    }

    /** isOf */
    public boolean method_31574(class_1792 other) { return method_7909() == other; }

    /** getName: the custom name when set, else the item's name */
    public class_2561 method_7964() {
        class_2561 custom = method_57824(class_9334.field_49631);
        return custom != null ? custom : method_7909().method_7864(this);
    }

    /** get: the stack's own value, else the item's default */
    @SuppressWarnings("unchecked")
    @Override public <T> T method_57824(class_9331<? extends T> type) {
        if (changes.containsKey(type)) return (T) changes.get(type);
        return method_7960() ? null : item.method_57347().method_57829(type);
    }

    /** set: returns the old value */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        T old = (T) method_57824((class_9331<T>) type);
        changes.put(type, value);
        return old;
    }

    /** getTooltip: the name, then the item's lines */
    public List<class_2561> method_7950(class_1792.class_9635 context, class_1657 player, class_1836 type) {
        // Only the name and the item's own lines are listed, while the game's ItemStack also adds
        // lines such as enchantments and attribute modifiers.
        List<class_2561> lines = new ArrayList<>();
        lines.add(method_7964());
        if (!method_7960()) item.method_7851(this, context, lines, type);
        return lines;
    }

    /** areItemsAndComponentsEqual */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909() && a.changes.equals(b.changes);
    }

    /** encode: id, count, custom data and custom name */
    public class_2520 method_57358(class_7225.class_7874 registries) {
        // Only the custom data and custom name components are written, while the game's ItemStack
        // encodes every changed component. An empty stack is written here with the air id, while
        // the game throws.
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", class_7923.field_41178.method_10221(method_7909()).toString());
        nbt.method_10569("count", method_7947());
        class_9279 data = method_57824(class_9334.field_49628);
        class_2487 components = new class_2487();
        if (data != null) components.method_10566("minecraft:custom_data", data.method_57461());
        class_2561 name = changes.containsKey(class_9334.field_49631) ? (class_2561) changes.get(class_9334.field_49631) : null;
        if (name != null) components.method_10582("minecraft:custom_name", name.getString());
        if (!components.method_33133()) nbt.method_10566("components", components);
        return nbt;
    }

    /** fromNbt: empty when the id is unknown */
    public static Optional<class_1799> method_57360(class_7225.class_7874 registries, class_2520 element) {
        if (!(element instanceof class_2487 nbt)) return Optional.empty();
        class_1792 item = class_7923.field_41178.method_10223(class_2960.method_12829(nbt.method_10558("id")));
        if (item == null) return Optional.empty();
        class_1799 stack = new class_1799(item, nbt.method_10545("count") ? nbt.method_10550("count") : 1);
        // Components other than custom data and custom name are dropped here, unlike the game's
        // decoder, which reads them all.
        class_2487 components = nbt.method_10562("components");
        if (components.method_10545("minecraft:custom_data")) {
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(components.method_10562("minecraft:custom_data")));
        }
        if (components.method_10545("minecraft:custom_name")) {
            stack.method_57379(class_9334.field_49631, class_2561.method_43470(components.method_10558("minecraft:custom_name")));
        }
        return Optional.of(stack);
    }

    @Override public String toString() { return method_7947() + " " + method_7909(); }
}
