// Stand-in for Minecraft's NbtIo (class_2507): reads and writes NBT trees as bytes. A stand-in, not the game's code.
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The usual NBT binary layout, big-endian through DataOutput: a tag is its type id byte, then
 * (when named) its name in modified UTF-8, then its payload. A compound's payload is its named
 * tags followed by an END byte (0); a list's payload is the element type byte, an int count and
 * the unnamed payloads; arrays are an int count then the values. A file holds one named root
 * compound (name ""), gzip-compressed by the *Compressed methods.
 */
public final class class_2507 {
    private class_2507() {}

    // ── Files ────────────────────────────────────────────────────────

    /** readCompressed: reads a gzip NBT file. */
    public static class_2487 method_30613(Path path, class_2505 tracker) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            return readCompressed(in, tracker);
        }
    }

    /** writeCompressed: writes root to path as a gzip NBT file, replacing any file there. */
    public static void method_30614(class_2487 root, Path path) throws IOException {
        try (OutputStream out = Files.newOutputStream(path)) {
            writeCompressed(root, out);
        }
    }

    // ── Streams ──────────────────────────────────────────────────────

    public static class_2487 readCompressed(InputStream in, class_2505 tracker) throws IOException {
        DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)));
        return read(data, tracker);
    }

    /** Writes gzip NBT to out; finishes the gzip stream but leaves out open. */
    public static void writeCompressed(class_2487 root, OutputStream out) throws IOException {
        GZIPOutputStream gzip = new GZIPOutputStream(new NonClosing(out));
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(gzip));
        write(root, data);
        data.flush();
        gzip.finish();
    }

    /** Reads one named root compound (uncompressed). */
    public static class_2487 read(DataInput in, class_2505 tracker) throws IOException {
        byte type = in.readByte();
        if (type != class_2520.COMPOUND_TYPE) throw new IOException("Root tag must be a named compound tag, found type " + type);
        in.readUTF(); // root name, not kept
        return (class_2487) readPayload(in, type, tracker == null ? class_2505.method_53898() : tracker);
    }

    /** Writes root as a named root compound with the empty name (uncompressed). */
    public static void write(class_2487 root, DataOutput out) throws IOException {
        out.writeByte(class_2520.COMPOUND_TYPE);
        out.writeUTF("");
        writePayload(root, out);
    }

    /** Writes an unnamed tag: type id then payload; null is written as a lone END byte. */
    public static void writeElement(class_2520 element, DataOutput out) throws IOException {
        if (element == null) {
            out.writeByte(class_2520.END_TYPE);
            return;
        }
        out.writeByte(element.getType());
        writePayload(element, out);
    }

    /** Reads a tag written by {@link #writeElement}; null for a lone END byte. */
    public static class_2520 readElement(DataInput in, class_2505 tracker) throws IOException {
        byte type = in.readByte();
        if (type == class_2520.END_TYPE) return null;
        return readPayload(in, type, tracker == null ? class_2505.method_53898() : tracker);
    }

    // ── Payloads ─────────────────────────────────────────────────────

    private static void writePayload(class_2520 e, DataOutput out) throws IOException {
        switch (e.getType()) {
            case class_2520.BYTE_TYPE -> out.writeByte(((class_2514) e).byteValue());
            case class_2520.SHORT_TYPE -> out.writeShort(((class_2514) e).shortValue());
            case class_2520.INT_TYPE -> out.writeInt(((class_2514) e).intValue());
            case class_2520.LONG_TYPE -> out.writeLong(((class_2514) e).method_10699());
            case class_2520.FLOAT_TYPE -> out.writeFloat(((class_2514) e).floatValue());
            case class_2520.DOUBLE_TYPE -> out.writeDouble(((class_2514) e).doubleValue());
            case class_2520.BYTE_ARRAY_TYPE -> {
                byte[] a = ((class_2520.ByteArray) e).getByteArray();
                out.writeInt(a.length);
                out.write(a);
            }
            case class_2520.STRING_TYPE -> out.writeUTF(((class_2519) e).asString());
            case class_2520.LIST_TYPE -> {
                class_2499 list = (class_2499) e;
                out.writeByte(list.getHeldType());
                out.writeInt(list.size());
                for (class_2520 child : list) writePayload(child, out);
            }
            case class_2520.COMPOUND_TYPE -> {
                class_2487 c = (class_2487) e;
                for (String key : c.method_10541()) {
                    class_2520 child = c.get(key);
                    out.writeByte(child.getType());
                    out.writeUTF(key);
                    writePayload(child, out);
                }
                out.writeByte(class_2520.END_TYPE);
            }
            case class_2520.INT_ARRAY_TYPE -> {
                int[] a = ((class_2495) e).getIntArray();
                out.writeInt(a.length);
                for (int v : a) out.writeInt(v);
            }
            case class_2520.LONG_ARRAY_TYPE -> {
                long[] a = ((class_2520.LongArray) e).getLongArray();
                out.writeInt(a.length);
                for (long v : a) out.writeLong(v);
            }
            default -> throw new IOException("Cannot write NBT tag of type " + e.getType());
        }
    }

    private static class_2520 readPayload(DataInput in, byte type, class_2505 tracker) throws IOException {
        switch (type) {
            case class_2520.BYTE_TYPE: tracker.add(9); return class_2514.Num.ofByte(in.readByte());
            case class_2520.SHORT_TYPE: tracker.add(10); return class_2514.Num.ofShort(in.readShort());
            case class_2520.INT_TYPE: tracker.add(12); return class_2514.Num.ofInt(in.readInt());
            case class_2520.LONG_TYPE: tracker.add(16); return class_2503.method_23251(in.readLong());
            case class_2520.FLOAT_TYPE: tracker.add(12); return class_2514.Num.ofFloat(in.readFloat());
            case class_2520.DOUBLE_TYPE: tracker.add(16); return class_2514.Num.ofDouble(in.readDouble());
            case class_2520.BYTE_ARRAY_TYPE: {
                int n = count(in);
                tracker.add(24 + (long) n);
                byte[] a = new byte[n];
                in.readFully(a);
                return new class_2520.ByteArray(a);
            }
            case class_2520.STRING_TYPE: {
                String s = in.readUTF();
                tracker.add(36 + 2L * s.length());
                return class_2519.method_23256(s);
            }
            case class_2520.LIST_TYPE: {
                tracker.pushStack();
                try {
                    byte elementType = in.readByte();
                    int n = count(in);
                    if (elementType == class_2520.END_TYPE && n > 0) throw new IOException("Missing type on NBT list");
                    tracker.add(37 + 4L * n);
                    class_2499 list = new class_2499();
                    for (int i = 0; i < n; i++) list.add(readPayload(in, elementType, tracker));
                    return list;
                } finally {
                    tracker.popStack();
                }
            }
            case class_2520.COMPOUND_TYPE: {
                tracker.pushStack();
                try {
                    tracker.add(48);
                    class_2487 c = new class_2487();
                    byte childType;
                    while ((childType = in.readByte()) != class_2520.END_TYPE) {
                        String key = in.readUTF();
                        tracker.add(28 + 2L * key.length());
                        c.method_10566(key, readPayload(in, childType, tracker));
                    }
                    return c;
                } finally {
                    tracker.popStack();
                }
            }
            case class_2520.INT_ARRAY_TYPE: {
                int n = count(in);
                tracker.add(24 + 4L * n);
                int[] a = new int[n];
                for (int i = 0; i < n; i++) a[i] = in.readInt();
                return new class_2495(a);
            }
            case class_2520.LONG_ARRAY_TYPE: {
                int n = count(in);
                tracker.add(24 + 8L * n);
                long[] a = new long[n];
                for (int i = 0; i < n; i++) a[i] = in.readLong();
                return new class_2520.LongArray(a);
            }
            default:
                throw new IOException("Unknown NBT tag type " + type);
        }
    }

    private static int count(DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative NBT length " + n);
        return n;
    }

    /** Lets the gzip stream be finished without closing the caller's stream. */
    private static final class NonClosing extends java.io.FilterOutputStream {
        NonClosing(OutputStream out) { super(out); }
        @Override public void write(byte[] b, int off, int len) throws IOException { out.write(b, off, len); }
        @Override public void close() throws IOException { flush(); }
    }
}
