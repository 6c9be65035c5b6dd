// Stand-in for Minecraft's NbtSizeTracker (class_2505): limits on how much NBT a read may allocate. A stand-in, not the game's code.
package net.minecraft;

/**
 * Counts the bytes and nesting depth used while {@link class_2507} reads a tree, and fails the
 * read with a RuntimeException when either limit is passed.
 */
public class class_2505 {
    public static final int DEFAULT_MAX_DEPTH = 512;

    private final long maxBytes;
    private final int maxDepth;
    private long allocatedBytes;
    private int depth;

    public class_2505(long maxBytes, int maxDepth) {
        this.maxBytes = maxBytes;
        this.maxDepth = maxDepth;
    }

    /** ofUnlimitedBytes: no byte limit, the usual depth limit. */
    public static class_2505 method_53898() { return new class_2505(Long.MAX_VALUE, DEFAULT_MAX_DEPTH); }

    /** Records bytes about to be allocated; throws when the total would pass the limit. */
    public void add(long bytes) {
        if (bytes < 0) throw new IllegalArgumentException("Negative NBT size: " + bytes);
        if (allocatedBytes > maxBytes - bytes) {
            // Plain RuntimeException here; the game throws its own subclass,
            // NbtSizeValidationException.
            throw new RuntimeException("Tried to read NBT tag that was too big; tried to allocate: "
                    + allocatedBytes + " + " + bytes + " bytes where max allowed: " + maxBytes);
        }
        allocatedBytes += bytes;
    }

    /** Enters one nesting level (list or compound); throws past the depth limit. */
    public void pushStack() {
        if (depth >= maxDepth) throw new RuntimeException("Tried to read NBT tag with too high complexity, depth > " + maxDepth);
        depth++;
    }

    public void popStack() { depth--; }
}
