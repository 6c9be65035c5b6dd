// Stand-in for Minecraft's Text (class_2561): a string with a style and siblings. Translatable text keeps its key
// (the stand-in has no language files). Not the game's code.
package net.minecraft;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message, class_5348 {
    /** getString: the plain text of this text and its siblings */
    @Override String getString();

    /** getStyle */
    class_2583 method_10866();

    /** copy */
    class_5250 method_27661();

    /** asOrderedText */
    default class_5481 method_30937() { return class_5481.of(getString()); }

    /** literal */
    static class_5250 method_43470(String text) { return new class_5250(text); }

    /** translatable */
    static class_5250 method_43471(String key) { return new class_5250(key); }

    /** translatable with arguments: the key followed by the arguments */
    static class_5250 method_43469(String key, Object... args) {
        StringBuilder sb = new StringBuilder(key);
        for (Object a : args) sb.append(' ').append(a instanceof class_2561 t ? t.getString() : String.valueOf(a));
        return new class_5250(sb.toString());
    }

    /** empty */
    static class_5250 method_43473() { return new class_5250(""); }

    /** of */
    static class_2561 method_30163(String text) { return new class_5250(text); }
}
