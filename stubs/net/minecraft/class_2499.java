// Stand-in for Minecraft's NbtList (class_2499): an NBT list whose elements all have one type. A stand-in, not the game's code.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A list tag (type 9). All elements have the same type id, the "held type": it is taken from the
 * first element added and goes back to 0 (END) when the list becomes empty. Adding an element of
 * another type throws UnsupportedOperationException, as in the game. The typed getters return
 * a default (empty compound, "", 0) when the index is out of range or the element has another type.
 */
public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> elements;
    private byte heldType;

    public class_2499() {
        this(new ArrayList<>(), END_TYPE);
    }

    private class_2499(List<class_2520> elements, byte heldType) {
        this.elements = elements;
        this.heldType = heldType;
    }

    /** The type id every element has (0 while the list is empty). */
    public byte getHeldType() { return heldType; }

    // ── AbstractList ──────────────────────────────────────────────────

    @Override public int size() { return elements.size(); }

    @Override public class_2520 get(int index) { return elements.get(index); }

    @Override public class_2520 set(int index, class_2520 element) {
        checkType(element, true);
        class_2520 old = elements.set(index, element);
        heldType = element.getType();
        return old;
    }

    @Override public void add(int index, class_2520 element) {
        checkType(element, false);
        elements.add(index, element);
        heldType = element.getType();
    }

    @Override public class_2520 remove(int index) {
        class_2520 old = elements.remove(index);
        if (elements.isEmpty()) heldType = END_TYPE;
        return old;
    }

    @Override public void clear() {
        elements.clear();
        heldType = END_TYPE;
    }

    private void checkType(class_2520 element, boolean replacing) {
        Objects.requireNonNull(element, "Null NBT element");
        byte t = element.getType();
        if (t == END_TYPE) throw new UnsupportedOperationException("An END tag cannot be a list element");
        boolean free = heldType == END_TYPE || (replacing && elements.size() == 1);
        if (!free && t != heldType) {
            throw new UnsupportedOperationException("Trying to add tag of type " + t + " to list of " + heldType);
        }
    }

    // ── Typed access ──────────────────────────────────────────────────

    /** Element at index as a tag; null when out of range. */
    public class_2520 method_10534(int index) {
        return index >= 0 && index < elements.size() ? elements.get(index) : null;
    }

    /** getCompound: the live compound at index, or a new empty compound. */
    public class_2487 method_10602(int index) {
        return method_10534(index) instanceof class_2487 c ? c : new class_2487();
    }

    /** getString: the string at index, "" when out of range or not a string. */
    public String method_10608(int index) {
        return method_10534(index) instanceof class_2519 s ? s.asString() : "";
    }

    // ── NbtElement ────────────────────────────────────────────────────

    @Override public byte getType() { return LIST_TYPE; }

    @Override public class_2499 copy() {
        List<class_2520> copied = new ArrayList<>(elements.size());
        for (class_2520 e : elements) copied.add(e.copy());
        return new class_2499(copied, heldType);
    }

    @Override public boolean equals(Object o) {
        return o == this || (o instanceof class_2499 l && l.elements.equals(elements));
    }

    @Override public int hashCode() { return elements.hashCode(); }

    @Override public String toString() { return elements.toString(); }
}
