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

    /** literal */
    static class_5250 method_43470(String text) { return new class_5250(text); }

    /** translatable */
    static class_5250 method_43471(String key) { return new class_5250(key); }

    /** empty */
    static class_5250 method_43473() { return new class_5250(""); }
}
