// Stand-in for Minecraft's PlayerInventory (class_1661): 36 main slots, 4 armour slots and the off hand. Not the game's code.
package net.minecraft;

import java.util.List;
import java.util.function.Predicate;

public class class_1661 implements class_1263 {
    /** main */ public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037);
    /** armor */ public final class_2371<class_1799> field_7548 = class_2371.method_10213(4, class_1799.field_8037);
    /** offHand */ public final class_2371<class_1799> field_7544 = class_2371.method_10213(1, class_1799.field_8037);
    /** selectedSlot */ public int field_7545;
    private final List<class_2371<class_1799>> combined = List.of(field_7547, field_7548, field_7544);

    @Override public int method_5439() { return 41; }

    @Override public class_1799 method_5438(int slot) {
        for (class_2371<class_1799> list : combined) {
            if (slot < list.size()) return list.get(slot);
            slot -= list.size();
        }
        return class_1799.field_8037;
    }

    @Override public void method_5447(int slot, class_1799 stack) {
        for (class_2371<class_1799> list : combined) {
            if (slot < list.size()) { list.set(slot, stack); return; }
            slot -= list.size();
        }
    }

    @Override public class_1799 method_5441(int slot) {
        class_1799 old = method_5438(slot);
        method_5447(slot, class_1799.field_8037);
        return old;
    }

    /** getMainHandStack */
    public class_1799 method_7391() { return field_7547.get(field_7545); }

    /** getEmptySlot: the first empty main slot, or -1 */
    public int method_7376() {
        for (int i = 0; i < field_7547.size(); i++) if (field_7547.get(i).method_7960()) return i;
        return -1;
    }

    /** insertStack: merges into equal stacks, then the first empty slot; what fits is taken from the stack */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        // Merging tries only the main slots, in index order, while the game's PlayerInventory
        // first tries the selected slot and the off hand.
        for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
            class_1799 s = field_7547.get(i);
            if (!s.method_7960() && class_1799.method_31577(s, stack) && s.method_7947() < s.method_7914()) {
                int move = Math.min(stack.method_7947(), s.method_7914() - s.method_7947());
                s.method_7933(move);
                stack.method_7934(move);
            }
        }
        while (!stack.method_7960()) {
            int slot = method_7376();
            if (slot < 0) return false;
            int move = Math.min(stack.method_7947(), stack.method_7914());
            field_7547.set(slot, stack.method_46651(move));
            stack.method_7934(move);
        }
        return true;
    }

    /** contains(predicate) */
    public boolean method_55753(Predicate<class_1799> predicate) {
        for (int i = 0; i < method_5439(); i++) if (predicate.test(method_5438(i))) return true;
        return false;
    }

    /** remove(predicate, maxCount, craftingInventory): removes up to maxCount matching items and returns how many */
    public int method_29280(Predicate<class_1799> predicate, int maxCount, class_1263 craftingInventory) {
        int removed = 0;
        // The crafting inventory argument is ignored here, while the game also removes matching
        // items from it and from the cursor stack. A maxCount of 0 returns 0 here, while the game
        // then only counts the matches.
        for (int i = 0; i < method_5439() && (maxCount < 0 || removed < maxCount); i++) {
            class_1799 s = method_5438(i);
            if (s.method_7960() || !predicate.test(s)) continue;
            int take = maxCount < 0 ? s.method_7947() : Math.min(s.method_7947(), maxCount - removed);
            s.method_7934(take);
            removed += take;
            if (s.method_7960()) method_5447(i, class_1799.field_8037);
        }
        return removed;
    }
}
