// Stand-in for Minecraft's MutableText (class_5250). Not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final String content;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String content) { this.content = content; }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(content);
        for (class_2561 s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override public class_2583 method_10866() { return style; }

    /** append */ public class_5250 method_10852(class_2561 text) { siblings.add(text); return this; }
    /** setStyle */ public class_5250 method_10862(class_2583 style) { this.style = style; return this; }
    /** styled */ public class_5250 method_27694(UnaryOperator<class_2583> op) { return method_10862(op.apply(style)); }
    /** formatted */ public class_5250 method_27692(class_124 f) { return method_10862(style.method_10949(f)); }
    /** formatted */ public class_5250 method_27695(class_124... fs) { for (class_124 f : fs) method_27692(f); return this; }

    @Override public class_5250 method_27661() {
        class_5250 copy = new class_5250(content);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_5250 t && t.content.equals(content) && t.style.equals(style) && t.siblings.equals(siblings);
    }
    /**
     * Only the content is hashed here, unlike Minecraft, which also hashes style and siblings;
     * texts that are equal still hash alike.
     */
    @Override public int hashCode() { return content.hashCode(); }
    @Override public String toString() { return getString(); }
}
