// Stand-in for DataFixerUpper's MapCodec (com.mojang.serialization): written for the stand-in host, not Mojang's code.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Turns values of type {@code A} into some fields of a record ({@code Map<String, Object>}) and
 * back; see {@link Codec} for the data tree. Decoding bad data throws IllegalArgumentException.
 */
public abstract class MapCodec<A> {
    /** Reads the value from the fields of {@code input}. */
    public abstract A decode(Map<String, ?> input);

    /** Writes the value's fields into {@code output}. */
    public abstract void encode(A value, Map<String, Object> output);

    /** A field of a record of type {@code O}, read back from a record with {@code getter}; see RecordCodecBuilder. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** A map codec for {@code B} that converts through this one. */
    public <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<B>() {
            @Override
            public B decode(Map<String, ?> input) {
                return to.apply(self.decode(input));
            }

            @Override
            public void encode(B value, Map<String, Object> output) {
                self.encode(from.apply(value), output);
            }
        };
    }

    /** Reads and writes no fields; decoding gives a fresh {@code value.get()}. */
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<A>() {
            @Override
            public A decode(Map<String, ?> input) {
                return value.get();
            }

            @Override
            public void encode(A ignored, Map<String, Object> output) {
            }
        };
    }
}
