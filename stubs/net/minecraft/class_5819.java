// Stand-in for Minecraft's Random (class_5819), on java.util.Random. Not the game's code.
package net.minecraft;

public interface class_5819 {
    /** nextInt */ int method_43048(int bound);
    /** nextFloat */ float method_43057();

    /** create */
    static class_5819 method_43047() { return method_43049(System.nanoTime()); }

    /** create(seed) */
    static class_5819 method_43049(long seed) {
        java.util.Random r = new java.util.Random(seed);
        return new class_5819() {
            @Override public int method_43048(int bound) { return r.nextInt(bound); }
            @Override public float method_43057() { return r.nextFloat(); }
        };
    }
}
