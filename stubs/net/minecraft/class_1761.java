// Stand-in for Minecraft's ItemGroup (class_1761). Not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1761 {
    /** Stand-in for ItemGroup.Entries. */
    public interface class_7704 {
        /** add */ void method_45421(class_1935 item);
    }

    /** The entries of one tab, in order. */
    public static final class Entries implements class_7704 {
        private final List<class_1799> stacks = new ArrayList<>();

        /**
         * Duplicates are kept here; the game throws when the same stack is added to a tab twice.
         */
        @Override public void method_45421(class_1935 item) { stacks.add(new class_1799(item)); }
    }
}
