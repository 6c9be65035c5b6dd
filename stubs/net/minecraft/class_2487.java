// Stand-in for Minecraft's NbtCompound (class_2487): an NBT tag holding named tags. A stand-in, not the game's code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * A compound tag (type 10): named child tags, kept in insertion order. As in the game, getters
 * return 0, false, "", an empty array, a new empty compound or a new empty list when the key is
 * missing or holds a tag of another type (numeric getters accept any numeric tag and convert).
 * getCompound and getList return the live child when it exists, so edits to it show in this tree.
 * UUIDs are stored as int arrays of four ints, most significant first.
 */
public class class_2487 implements class_2520 {
    private final Map<String, class_2520> entries;

    /**
     * Keys stay in insertion order here, so getKeys and written files follow put order. The game's
     * compound uses a HashMap, whose order is not fixed.
     */
    public class_2487() { this(new LinkedHashMap<>()); }

    private class_2487(Map<String, class_2520> entries) { this.entries = entries; }

    // ── Generic access ───────────────────────────────────────────────

    /** put: stores the tag under key; returns the tag it replaced, or null. */
    public class_2520 method_10566(String key, class_2520 element) {
        Objects.requireNonNull(key, "Null NBT key");
        Objects.requireNonNull(element, "Null NBT value for key " + key);
        return entries.put(key, element);
    }

    /** The tag under key, or null. */
    public class_2520 get(String key) { return entries.get(key); }

    /** The type id of the tag under key, or 0 when missing. */
    public byte getType(String key) {
        class_2520 e = entries.get(key);
        return e == null ? END_TYPE : e.getType();
    }

    /** contains */
    public boolean method_10545(String key) { return entries.containsKey(key); }

    /** contains(key, type): true when key holds a tag of that type; type 99 matches any number. */
    public boolean contains(String key, int type) {
        byte t = getType(key);
        if (t == type) return true;
        return type == NUMBER_TYPE && t >= BYTE_TYPE && t <= DOUBLE_TYPE;
    }

    /** getKeys: the live key set, in insertion order. */
    public Set<String> method_10541() { return entries.keySet(); }

    /** remove */
    public void method_10551(String key) { entries.remove(key); }

    public boolean isEmpty() { return entries.isEmpty(); }

    /** isEmpty, under the name the ItemStack stand-in (class_1799) calls. */
    public boolean method_33133() { return isEmpty(); }

    // ── Put ──────────────────────────────────────────────────────────

    public void putByte(String key, byte value) { method_10566(key, class_2514.Num.ofByte(value)); }

    /** putInt */
    public void method_10569(String key, int value) { method_10566(key, class_2514.Num.ofInt(value)); }

    /** putLong */
    public void method_10544(String key, long value) { method_10566(key, class_2503.method_23251(value)); }

    /** putFloat */
    public void method_10548(String key, float value) { method_10566(key, class_2514.Num.ofFloat(value)); }

    /** putDouble */
    public void method_10549(String key, double value) { method_10566(key, class_2514.Num.ofDouble(value)); }

    /** putBoolean: stored as a byte tag, 1 or 0. */
    public void method_10556(String key, boolean value) { putByte(key, (byte) (value ? 1 : 0)); }

    /** putString */
    public void method_10582(String key, String value) { method_10566(key, class_2519.method_23256(value)); }

    /** putIntArray */
    public void method_10539(String key, int[] value) { method_10566(key, new class_2495(value)); }

    /** putUuid: an int array of four ints. */
    public void method_25927(String key, UUID uuid) {
        long hi = uuid.getMostSignificantBits(), lo = uuid.getLeastSignificantBits();
        method_10539(key, new int[] { (int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo });
    }

    // ── Get ──────────────────────────────────────────────────────────

    private class_2514 number(String key) {
        return entries.get(key) instanceof class_2514 n ? n : null;
    }

    public byte getByte(String key) {
        class_2514 n = number(key);
        return n == null ? 0 : n.byteValue();
    }

    /** getInt */
    public int method_10550(String key) {
        class_2514 n = number(key);
        return n == null ? 0 : n.intValue();
    }

    /** getLong */
    public long method_10537(String key) {
        class_2514 n = number(key);
        return n == null ? 0L : n.method_10699();
    }

    /** getFloat */
    public float method_10583(String key) {
        class_2514 n = number(key);
        return n == null ? 0f : n.floatValue();
    }

    /** getDouble */
    public double method_10574(String key) {
        class_2514 n = number(key);
        return n == null ? 0.0 : n.doubleValue();
    }

    /** getBoolean: true when the number under key is not 0. */
    public boolean method_10577(String key) { return getByte(key) != 0; }

    /** getString: "" when missing or not a string. */
    public String method_10558(String key) {
        return entries.get(key) instanceof class_2519 s ? s.asString() : "";
    }

    /** getIntArray: the live array, or an empty one. */
    public int[] method_10561(String key) {
        return entries.get(key) instanceof class_2495 a ? a.getIntArray() : new int[0];
    }

    /** getCompound: the live child compound, or a new empty one (not stored). */
    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    /**
     * getList: the live child list when it holds elements of the given type (or is empty), else a
     * new empty list (not stored).
     */
    public class_2499 method_10554(String key, int type) {
        if (entries.get(key) instanceof class_2499 l && (l.isEmpty() || l.getHeldType() == type)) return l;
        return new class_2499();
    }

    /** containsUuid: key holds an int array of exactly four ints. */
    public boolean method_25928(String key) {
        return entries.get(key) instanceof class_2495 a && a.getIntArray().length == 4;
    }

    /** getUuid: as in the game, throws IllegalArgumentException when key is not a four-int array. */
    public UUID method_25926(String key) {
        if (!method_25928(key)) {
            throw new IllegalArgumentException("Expected UUID int array of length 4 under key '" + key
                    + "', found " + entries.get(key));
        }
        int[] a = method_10561(key);
        return new UUID(((long) a[0] << 32) | (a[1] & 0xFFFFFFFFL), ((long) a[2] << 32) | (a[3] & 0xFFFFFFFFL));
    }

    /** copy (deep), under the name the NbtComponent stand-in (class_9279) calls. */
    public class_2487 method_10553() { return copy(); }

    // ── NbtElement ───────────────────────────────────────────────────

    @Override public byte getType() { return COMPOUND_TYPE; }

    /** copy: a deep copy. */
    @Override public class_2487 copy() {
        Map<String, class_2520> copied = new LinkedHashMap<>();
        for (Map.Entry<String, class_2520> e : entries.entrySet()) copied.put(e.getKey(), e.getValue().copy());
        return new class_2487(copied);
    }

    /** Equal when both hold equal tags under the same keys (order does not matter). */
    @Override public boolean equals(Object o) {
        return o == this || (o instanceof class_2487 c && c.entries.equals(entries));
    }

    @Override public int hashCode() { return entries.hashCode(); }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
