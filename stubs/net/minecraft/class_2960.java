// Stand-in for Minecraft's Identifier (class_2960): a namespace:path pair. Not the game's code.
package net.minecraft;

public final class class_2960 implements Comparable<class_2960> {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** of(namespace, path); throws on a character an identifier may not hold, as the game does. */
    public static class_2960 method_60655(String namespace, String path) {
        if (!valid(namespace, path)) throw new IllegalArgumentException("Non [a-z0-9/._-] character in identifier: " + namespace + ":" + path);
        return new class_2960(namespace, path);
    }

    /** tryParse("ns:path"); a missing namespace means "minecraft"; null when malformed. */
    public static class_2960 method_12829(String id) {
        if (id == null) return null;
        int colon = id.indexOf(':');
        String ns = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = colon < 0 ? id : id.substring(colon + 1);
        return valid(ns, path) ? new class_2960(ns, path) : null;
    }

    private static final java.util.regex.Pattern NAMESPACE = java.util.regex.Pattern.compile("[a-z0-9_.-]+");
    private static final java.util.regex.Pattern PATH = java.util.regex.Pattern.compile("[a-z0-9_./-]+");

    private static boolean valid(String namespace, String path) {
        return NAMESPACE.matcher(namespace).matches() && PATH.matcher(path).matches();
    }

    /** ofVanilla(path) */
    public static class_2960 method_60656(String path) {
        // Unlike the game, which checks the path here and throws on a bad character, this stub
        // accepts any path.
        return new class_2960("minecraft", path);
    }

    /** getPath */
    public String method_12832() { return path; }

    /** getNamespace */
    public String method_12836() { return namespace; }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) {
        return o instanceof class_2960 other && namespace.equals(other.namespace) && path.equals(other.path);
    }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    /**
     * This stub orders identifiers by the whole "namespace:path" string, while the game compares
     * paths first and compares namespaces only on a tie.
     */
    @Override public int compareTo(class_2960 o) { return toString().compareTo(o.toString()); }
}
