// Stand-in for Minecraft's PacketByteBuf (class_2540): a netty ByteBuf with the game's packet encodings. A stand-in, not the game's code.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A view over another ByteBuf ("parent") that shares its bytes and its reader and writer
 * indices: every ByteBuf method is passed to the parent. (netty's WrappedByteBuf, which does the
 * same, is package-private, so the passing on is written out at the end of this class.) On top of
 * that come the game's encodings: VarInt, UTF-8 strings with a VarInt byte-length prefix, UUIDs as
 * two longs, block positions as one packed long, NBT as an unnamed tag (type id + payload, in
 * {@link class_2507}'s layout; a lone 0 byte for null), and the write methods that return this
 * class so calls can be chained.
 */
public class class_2540 extends ByteBuf {
    /** Default longest string, in chars, for writeString/readString without a limit. */
    public static final int DEFAULT_MAX_STRING_LENGTH = 32767;
    /** Largest NBT a packet may carry (bytes counted by {@link class_2505}). */
    public static final long MAX_NBT_BYTES = 0x200000L;

    private final ByteBuf parent;

    public class_2540(ByteBuf parent) {
        if (parent == null) throw new NullPointerException("parent");
        this.parent = parent;
    }

    // ── Chaining writes (the game's overrides of ByteBuf's write methods) ──

    /** writeInt */
    public class_2540 method_53002(int value) { parent.writeInt(value); return this; }

    /** writeBoolean */
    public class_2540 method_52964(boolean value) { parent.writeBoolean(value); return this; }

    /** writeFloat */
    public class_2540 method_52941(float value) { parent.writeFloat(value); return this; }

    /** writeDouble */
    public class_2540 method_52940(double value) { parent.writeDouble(value); return this; }

    /** writeLong */
    public class_2540 method_52974(long value) { parent.writeLong(value); return this; }

    /** writeByte (low 8 bits of value) */
    public class_2540 method_52997(int value) { parent.writeByte(value); return this; }

    /** writeBytes(src, srcIndex, length): copies bytes of src without moving src's reader index. */
    public class_2540 method_52977(ByteBuf src, int srcIndex, int length) { parent.writeBytes(src, srcIndex, length); return this; }

    // ── VarInt ───────────────────────────────────────────────────────

    /** Writes value in 7-bit groups, low group first, high bit set on all but the last byte (1 to 5 bytes). */
    public class_2540 writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            parent.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        parent.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int result = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = parent.readByte();
            result |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return result;
        }
        throw new IllegalStateException("VarInt too big");
    }

    // ── Strings ──────────────────────────────────────────────────────

    /** writeString with the default limit of 32767 chars. */
    public class_2540 method_10814(String string) { return method_10788(string, DEFAULT_MAX_STRING_LENGTH); }

    /** writeString: VarInt byte length then UTF-8 bytes; fails over maxLength chars (or 3 bytes per allowed char). */
    public class_2540 method_10788(String string, int maxLength) {
        // A string over maxLength chars, or over three bytes per allowed char once encoded, raises
        // IllegalArgumentException in this stub, whereas the game's PacketByteBuf raises netty's
        // EncoderException, so a handler that catches EncoderException will not see these failures
        // here.
        if (string.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + string.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        long maxBytes = (long) maxLength * 3;
        if (bytes.length > maxBytes) {
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxBytes + ")");
        }
        writeVarInt(bytes.length);
        parent.writeBytes(bytes);
        return this;
    }

    /** readString with the default limit of 32767 chars. */
    public String method_19772() { return method_10800(DEFAULT_MAX_STRING_LENGTH); }

    /** readString: reads what writeString wrote; fails when the string is longer than maxLength. */
    public String method_10800(int maxLength) {
        long maxBytes = (long) maxLength * 3;
        int length = readVarInt();
        // A negative or oversized length, too few readable bytes, or too many decoded chars raises
        // IllegalStateException or IndexOutOfBoundsException in this stub; the game's readString
        // raises netty's DecoderException in each of these cases.
        if (length < 0) throw new IllegalStateException("Negative string length " + length);
        if (length > maxBytes) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxBytes + ")");
        }
        if (length > parent.readableBytes()) {
            throw new IndexOutOfBoundsException("String length " + length + " is more than the " + parent.readableBytes() + " readable bytes");
        }
        String s = parent.toString(parent.readerIndex(), length, StandardCharsets.UTF_8);
        parent.skipBytes(length);
        if (s.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        }
        return s;
    }

    // ── UUID, BlockPos ───────────────────────────────────────────────

    /** writeUuid: most significant long, then least significant. */
    public class_2540 method_10797(UUID uuid) {
        parent.writeLong(uuid.getMostSignificantBits());
        parent.writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    /** readUuid */
    public UUID method_10790() { return new UUID(parent.readLong(), parent.readLong()); }

    /** writeBlockPos: the position packed into one long (BlockPos.asLong). */
    public class_2540 method_10807(class_2338 pos) {
        parent.writeLong(pos.method_10063());
        return this;
    }

    /** readBlockPos: BlockPos.fromLong of the next long. */
    public class_2338 method_10811() { return class_2338.method_10092(parent.readLong()); }

    // ── NBT ──────────────────────────────────────────────────────────

    /** writeNbt: the tag's type id then its payload; null is a single 0 byte. */
    public class_2540 method_10794(class_2520 nbt) {
        try {
            class_2507.writeElement(nbt, new ByteBufOutputStream(this));
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to write NBT", e);
        }
        return this;
    }

    /** readNbt: the compound written by writeNbt, or null when a null was written. */
    public class_2487 method_10798() {
        class_2520 e;
        try {
            e = class_2507.readElement(new ByteBufInputStream(this), new class_2505(MAX_NBT_BYTES, class_2505.DEFAULT_MAX_DEPTH));
        } catch (IOException ex) {
            throw new UncheckedIOException("Failed to read NBT", ex);
        }
        if (e == null || e instanceof class_2487) return (class_2487) e;
        throw new IllegalStateException("Expected an NBT compound but got tag type " + e.getType());
    }

    // ── ByteBuf, passed on to the parent ─────────────────────────────

    /** Results that are the parent itself become this view, so chained calls stay on it. */
    private ByteBuf self(ByteBuf result) { return result == parent ? this : result; }

    @Override public ByteBuf unwrap() { return parent; }
    @Override public boolean equals(Object o) { return parent.equals(o); }
    @Override public int hashCode() { return parent.hashCode(); }
    /**
     * This stub wraps the parent's text in its own class name, unlike the game's PacketByteBuf,
     * whose toString gives the parent's toString unchanged, so logs or tests that match that text
     * differ.
     */
    @Override public String toString() { return "class_2540(" + parent + ")"; }
    @Override public ByteBufAllocator alloc() { return parent.alloc(); }
    @Override public byte[] array() { return parent.array(); }
    @Override public int arrayOffset() { return parent.arrayOffset(); }
    @Override public ByteBuf asReadOnly() { return self(parent.asReadOnly()); }
    @Override public int bytesBefore(byte a0) { return parent.bytesBefore(a0); }
    @Override public int bytesBefore(int a0, byte a1) { return parent.bytesBefore(a0, a1); }
    @Override public int bytesBefore(int a0, int a1, byte a2) { return parent.bytesBefore(a0, a1, a2); }
    @Override public int capacity() { return parent.capacity(); }
    @Override public ByteBuf capacity(int a0) { return self(parent.capacity(a0)); }
    @Override public ByteBuf clear() { return self(parent.clear()); }
    @Override public int compareTo(ByteBuf a0) { return parent.compareTo(a0); }
    @Override public ByteBuf copy() { return self(parent.copy()); }
    @Override public ByteBuf copy(int a0, int a1) { return self(parent.copy(a0, a1)); }
    @Override public ByteBuf discardReadBytes() { return self(parent.discardReadBytes()); }
    @Override public ByteBuf discardSomeReadBytes() { return self(parent.discardSomeReadBytes()); }
    @Override public ByteBuf duplicate() { return self(parent.duplicate()); }
    @Override public int ensureWritable(int a0, boolean a1) { return parent.ensureWritable(a0, a1); }
    @Override public ByteBuf ensureWritable(int a0) { return self(parent.ensureWritable(a0)); }
    @Override public int forEachByte(int a0, int a1, io.netty.util.ByteProcessor a2) { return parent.forEachByte(a0, a1, a2); }
    @Override public int forEachByte(io.netty.util.ByteProcessor a0) { return parent.forEachByte(a0); }
    @Override public int forEachByteDesc(int a0, int a1, io.netty.util.ByteProcessor a2) { return parent.forEachByteDesc(a0, a1, a2); }
    @Override public int forEachByteDesc(io.netty.util.ByteProcessor a0) { return parent.forEachByteDesc(a0); }
    @Override public boolean getBoolean(int a0) { return parent.getBoolean(a0); }
    @Override public byte getByte(int a0) { return parent.getByte(a0); }
    @Override public ByteBuf getBytes(int a0, byte[] a1, int a2, int a3) { return self(parent.getBytes(a0, a1, a2, a3)); }
    @Override public ByteBuf getBytes(int a0, byte[] a1) { return self(parent.getBytes(a0, a1)); }
    @Override public ByteBuf getBytes(int a0, ByteBuf a1, int a2, int a3) { return self(parent.getBytes(a0, a1, a2, a3)); }
    @Override public ByteBuf getBytes(int a0, ByteBuf a1, int a2) { return self(parent.getBytes(a0, a1, a2)); }
    @Override public ByteBuf getBytes(int a0, ByteBuf a1) { return self(parent.getBytes(a0, a1)); }
    @Override public ByteBuf getBytes(int a0, java.io.OutputStream a1, int a2) throws java.io.IOException { return self(parent.getBytes(a0, a1, a2)); }
    @Override public ByteBuf getBytes(int a0, java.nio.ByteBuffer a1) { return self(parent.getBytes(a0, a1)); }
    @Override public int getBytes(int a0, java.nio.channels.FileChannel a1, long a2, int a3) throws java.io.IOException { return parent.getBytes(a0, a1, a2, a3); }
    @Override public int getBytes(int a0, java.nio.channels.GatheringByteChannel a1, int a2) throws java.io.IOException { return parent.getBytes(a0, a1, a2); }
    @Override public char getChar(int a0) { return parent.getChar(a0); }
    @Override public CharSequence getCharSequence(int a0, int a1, java.nio.charset.Charset a2) { return parent.getCharSequence(a0, a1, a2); }
    @Override public double getDouble(int a0) { return parent.getDouble(a0); }
    @Override public float getFloat(int a0) { return parent.getFloat(a0); }
    @Override public int getInt(int a0) { return parent.getInt(a0); }
    @Override public int getIntLE(int a0) { return parent.getIntLE(a0); }
    @Override public long getLong(int a0) { return parent.getLong(a0); }
    @Override public long getLongLE(int a0) { return parent.getLongLE(a0); }
    @Override public int getMedium(int a0) { return parent.getMedium(a0); }
    @Override public int getMediumLE(int a0) { return parent.getMediumLE(a0); }
    @Override public short getShort(int a0) { return parent.getShort(a0); }
    @Override public short getShortLE(int a0) { return parent.getShortLE(a0); }
    @Override public short getUnsignedByte(int a0) { return parent.getUnsignedByte(a0); }
    @Override public long getUnsignedInt(int a0) { return parent.getUnsignedInt(a0); }
    @Override public long getUnsignedIntLE(int a0) { return parent.getUnsignedIntLE(a0); }
    @Override public int getUnsignedMedium(int a0) { return parent.getUnsignedMedium(a0); }
    @Override public int getUnsignedMediumLE(int a0) { return parent.getUnsignedMediumLE(a0); }
    @Override public int getUnsignedShort(int a0) { return parent.getUnsignedShort(a0); }
    @Override public int getUnsignedShortLE(int a0) { return parent.getUnsignedShortLE(a0); }
    @Override public boolean hasArray() { return parent.hasArray(); }
    @Override public boolean hasMemoryAddress() { return parent.hasMemoryAddress(); }
    @Override public int indexOf(int a0, int a1, byte a2) { return parent.indexOf(a0, a1, a2); }
    @Override public java.nio.ByteBuffer internalNioBuffer(int a0, int a1) { return parent.internalNioBuffer(a0, a1); }
    @Override public boolean isDirect() { return parent.isDirect(); }
    @Override public boolean isReadOnly() { return parent.isReadOnly(); }
    @Override public boolean isReadable() { return parent.isReadable(); }
    @Override public boolean isReadable(int a0) { return parent.isReadable(a0); }
    @Override public boolean isWritable() { return parent.isWritable(); }
    @Override public boolean isWritable(int a0) { return parent.isWritable(a0); }
    @Override public ByteBuf markReaderIndex() { return self(parent.markReaderIndex()); }
    @Override public ByteBuf markWriterIndex() { return self(parent.markWriterIndex()); }
    @Override public int maxCapacity() { return parent.maxCapacity(); }
    @Override public int maxWritableBytes() { return parent.maxWritableBytes(); }
    @Override public long memoryAddress() { return parent.memoryAddress(); }
    @Override public java.nio.ByteBuffer nioBuffer() { return parent.nioBuffer(); }
    @Override public java.nio.ByteBuffer nioBuffer(int a0, int a1) { return parent.nioBuffer(a0, a1); }
    @Override public int nioBufferCount() { return parent.nioBufferCount(); }
    @Override public java.nio.ByteBuffer[] nioBuffers() { return parent.nioBuffers(); }
    @Override public java.nio.ByteBuffer[] nioBuffers(int a0, int a1) { return parent.nioBuffers(a0, a1); }
    @SuppressWarnings("deprecation") @Override public java.nio.ByteOrder order() { return parent.order(); }
    @SuppressWarnings("deprecation") @Override public ByteBuf order(java.nio.ByteOrder a0) { return self(parent.order(a0)); }
    @Override public boolean readBoolean() { return parent.readBoolean(); }
    @Override public byte readByte() { return parent.readByte(); }
    @Override public ByteBuf readBytes(byte[] a0, int a1, int a2) { return self(parent.readBytes(a0, a1, a2)); }
    @Override public ByteBuf readBytes(byte[] a0) { return self(parent.readBytes(a0)); }
    @Override public ByteBuf readBytes(ByteBuf a0, int a1, int a2) { return self(parent.readBytes(a0, a1, a2)); }
    @Override public ByteBuf readBytes(ByteBuf a0, int a1) { return self(parent.readBytes(a0, a1)); }
    @Override public ByteBuf readBytes(ByteBuf a0) { return self(parent.readBytes(a0)); }
    @Override public ByteBuf readBytes(java.io.OutputStream a0, int a1) throws java.io.IOException { return self(parent.readBytes(a0, a1)); }
    @Override public ByteBuf readBytes(java.nio.ByteBuffer a0) { return self(parent.readBytes(a0)); }
    @Override public int readBytes(java.nio.channels.FileChannel a0, long a1, int a2) throws java.io.IOException { return parent.readBytes(a0, a1, a2); }
    @Override public ByteBuf readBytes(int a0) { return self(parent.readBytes(a0)); }
    @Override public int readBytes(java.nio.channels.GatheringByteChannel a0, int a1) throws java.io.IOException { return parent.readBytes(a0, a1); }
    @Override public char readChar() { return parent.readChar(); }
    @Override public CharSequence readCharSequence(int a0, java.nio.charset.Charset a1) { return parent.readCharSequence(a0, a1); }
    @Override public double readDouble() { return parent.readDouble(); }
    @Override public float readFloat() { return parent.readFloat(); }
    @Override public int readInt() { return parent.readInt(); }
    @Override public int readIntLE() { return parent.readIntLE(); }
    @Override public long readLong() { return parent.readLong(); }
    @Override public long readLongLE() { return parent.readLongLE(); }
    @Override public int readMedium() { return parent.readMedium(); }
    @Override public int readMediumLE() { return parent.readMediumLE(); }
    @Override public ByteBuf readRetainedSlice(int a0) { return self(parent.readRetainedSlice(a0)); }
    @Override public short readShort() { return parent.readShort(); }
    @Override public short readShortLE() { return parent.readShortLE(); }
    @Override public ByteBuf readSlice(int a0) { return self(parent.readSlice(a0)); }
    @Override public short readUnsignedByte() { return parent.readUnsignedByte(); }
    @Override public long readUnsignedInt() { return parent.readUnsignedInt(); }
    @Override public long readUnsignedIntLE() { return parent.readUnsignedIntLE(); }
    @Override public int readUnsignedMedium() { return parent.readUnsignedMedium(); }
    @Override public int readUnsignedMediumLE() { return parent.readUnsignedMediumLE(); }
    @Override public int readUnsignedShort() { return parent.readUnsignedShort(); }
    @Override public int readUnsignedShortLE() { return parent.readUnsignedShortLE(); }
    @Override public int readableBytes() { return parent.readableBytes(); }
    @Override public int readerIndex() { return parent.readerIndex(); }
    @Override public ByteBuf readerIndex(int a0) { return self(parent.readerIndex(a0)); }
    @Override public int refCnt() { return parent.refCnt(); }
    @Override public boolean release() { return parent.release(); }
    @Override public boolean release(int a0) { return parent.release(a0); }
    @Override public ByteBuf resetReaderIndex() { return self(parent.resetReaderIndex()); }
    @Override public ByteBuf resetWriterIndex() { return self(parent.resetWriterIndex()); }
    @Override public ByteBuf retain() { return self(parent.retain()); }
    @Override public ByteBuf retain(int a0) { return self(parent.retain(a0)); }
    @Override public ByteBuf retainedDuplicate() { return self(parent.retainedDuplicate()); }
    @Override public ByteBuf retainedSlice() { return self(parent.retainedSlice()); }
    @Override public ByteBuf retainedSlice(int a0, int a1) { return self(parent.retainedSlice(a0, a1)); }
    @Override public ByteBuf setBoolean(int a0, boolean a1) { return self(parent.setBoolean(a0, a1)); }
    @Override public ByteBuf setByte(int a0, int a1) { return self(parent.setByte(a0, a1)); }
    @Override public ByteBuf setBytes(int a0, byte[] a1, int a2, int a3) { return self(parent.setBytes(a0, a1, a2, a3)); }
    @Override public ByteBuf setBytes(int a0, byte[] a1) { return self(parent.setBytes(a0, a1)); }
    @Override public ByteBuf setBytes(int a0, ByteBuf a1, int a2, int a3) { return self(parent.setBytes(a0, a1, a2, a3)); }
    @Override public ByteBuf setBytes(int a0, ByteBuf a1, int a2) { return self(parent.setBytes(a0, a1, a2)); }
    @Override public ByteBuf setBytes(int a0, ByteBuf a1) { return self(parent.setBytes(a0, a1)); }
    @Override public int setBytes(int a0, java.io.InputStream a1, int a2) throws java.io.IOException { return parent.setBytes(a0, a1, a2); }
    @Override public ByteBuf setBytes(int a0, java.nio.ByteBuffer a1) { return self(parent.setBytes(a0, a1)); }
    @Override public int setBytes(int a0, java.nio.channels.FileChannel a1, long a2, int a3) throws java.io.IOException { return parent.setBytes(a0, a1, a2, a3); }
    @Override public int setBytes(int a0, java.nio.channels.ScatteringByteChannel a1, int a2) throws java.io.IOException { return parent.setBytes(a0, a1, a2); }
    @Override public ByteBuf setChar(int a0, int a1) { return self(parent.setChar(a0, a1)); }
    @Override public int setCharSequence(int a0, CharSequence a1, java.nio.charset.Charset a2) { return parent.setCharSequence(a0, a1, a2); }
    @Override public ByteBuf setDouble(int a0, double a1) { return self(parent.setDouble(a0, a1)); }
    @Override public ByteBuf setFloat(int a0, float a1) { return self(parent.setFloat(a0, a1)); }
    @Override public ByteBuf setIndex(int a0, int a1) { return self(parent.setIndex(a0, a1)); }
    @Override public ByteBuf setInt(int a0, int a1) { return self(parent.setInt(a0, a1)); }
    @Override public ByteBuf setIntLE(int a0, int a1) { return self(parent.setIntLE(a0, a1)); }
    @Override public ByteBuf setLong(int a0, long a1) { return self(parent.setLong(a0, a1)); }
    @Override public ByteBuf setLongLE(int a0, long a1) { return self(parent.setLongLE(a0, a1)); }
    @Override public ByteBuf setMedium(int a0, int a1) { return self(parent.setMedium(a0, a1)); }
    @Override public ByteBuf setMediumLE(int a0, int a1) { return self(parent.setMediumLE(a0, a1)); }
    @Override public ByteBuf setShort(int a0, int a1) { return self(parent.setShort(a0, a1)); }
    @Override public ByteBuf setShortLE(int a0, int a1) { return self(parent.setShortLE(a0, a1)); }
    @Override public ByteBuf setZero(int a0, int a1) { return self(parent.setZero(a0, a1)); }
    @Override public ByteBuf skipBytes(int a0) { return self(parent.skipBytes(a0)); }
    @Override public ByteBuf slice() { return self(parent.slice()); }
    @Override public ByteBuf slice(int a0, int a1) { return self(parent.slice(a0, a1)); }
    @Override public String toString(java.nio.charset.Charset a0) { return parent.toString(a0); }
    @Override public String toString(int a0, int a1, java.nio.charset.Charset a2) { return parent.toString(a0, a1, a2); }
    @Override public ByteBuf touch() { return self(parent.touch()); }
    @Override public ByteBuf touch(Object a0) { return self(parent.touch(a0)); }
    @Override public int writableBytes() { return parent.writableBytes(); }
    @Override public ByteBuf writeBoolean(boolean a0) { return self(parent.writeBoolean(a0)); }
    @Override public ByteBuf writeByte(int a0) { return self(parent.writeByte(a0)); }
    @Override public ByteBuf writeBytes(byte[] a0, int a1, int a2) { return self(parent.writeBytes(a0, a1, a2)); }
    @Override public ByteBuf writeBytes(byte[] a0) { return self(parent.writeBytes(a0)); }
    @Override public ByteBuf writeBytes(ByteBuf a0, int a1, int a2) { return self(parent.writeBytes(a0, a1, a2)); }
    @Override public ByteBuf writeBytes(ByteBuf a0, int a1) { return self(parent.writeBytes(a0, a1)); }
    @Override public ByteBuf writeBytes(ByteBuf a0) { return self(parent.writeBytes(a0)); }
    @Override public int writeBytes(java.io.InputStream a0, int a1) throws java.io.IOException { return parent.writeBytes(a0, a1); }
    @Override public ByteBuf writeBytes(java.nio.ByteBuffer a0) { return self(parent.writeBytes(a0)); }
    @Override public int writeBytes(java.nio.channels.FileChannel a0, long a1, int a2) throws java.io.IOException { return parent.writeBytes(a0, a1, a2); }
    @Override public int writeBytes(java.nio.channels.ScatteringByteChannel a0, int a1) throws java.io.IOException { return parent.writeBytes(a0, a1); }
    @Override public ByteBuf writeChar(int a0) { return self(parent.writeChar(a0)); }
    @Override public int writeCharSequence(CharSequence a0, java.nio.charset.Charset a1) { return parent.writeCharSequence(a0, a1); }
    @Override public ByteBuf writeDouble(double a0) { return self(parent.writeDouble(a0)); }
    @Override public ByteBuf writeFloat(float a0) { return self(parent.writeFloat(a0)); }
    @Override public ByteBuf writeInt(int a0) { return self(parent.writeInt(a0)); }
    @Override public ByteBuf writeIntLE(int a0) { return self(parent.writeIntLE(a0)); }
    @Override public ByteBuf writeLong(long a0) { return self(parent.writeLong(a0)); }
    @Override public ByteBuf writeLongLE(long a0) { return self(parent.writeLongLE(a0)); }
    @Override public ByteBuf writeMedium(int a0) { return self(parent.writeMedium(a0)); }
    @Override public ByteBuf writeMediumLE(int a0) { return self(parent.writeMediumLE(a0)); }
    @Override public ByteBuf writeShort(int a0) { return self(parent.writeShort(a0)); }
    @Override public ByteBuf writeShortLE(int a0) { return self(parent.writeShortLE(a0)); }
    @Override public ByteBuf writeZero(int a0) { return self(parent.writeZero(a0)); }
    @Override public int writerIndex() { return parent.writerIndex(); }
    @Override public ByteBuf writerIndex(int a0) { return self(parent.writerIndex(a0)); }
}
