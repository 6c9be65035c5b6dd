// Stand-in for DataFixerUpper's RecordCodecBuilder (com.mojang.serialization.codecs): written for the stand-in host, not Mojang's code.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Builds a codec for a record type {@code O} from codecs of its fields. A builder of type
 * {@code RecordCodecBuilder<O, F>} reads an {@code F} from a record's fields and writes the
 * fields of an {@code O}. Fields come from {@code MapCodec.forGetter}; they are grouped with
 * {@link Instance#group} and combined with {@code apply(instance, constructor)}:
 * <pre>
 * MapCodec&lt;Pt&gt; c = RecordCodecBuilder.mapCodec(i -&gt; i.group(
 *     Codec.INT.fieldOf("x").forGetter(Pt::x),
 *     Codec.INT.fieldOf("y").forGetter(Pt::y)).apply(i, Pt::new));
 * </pre>
 */
public final class RecordCodecBuilder<O, F> {
    private final Function<Map<String, ?>, F> decoder;
    private final BiConsumer<O, Map<String, Object>> encoder;

    private RecordCodecBuilder(Function<Map<String, ?>, F> decoder, BiConsumer<O, Map<String, Object>> encoder) {
        this.decoder = decoder;
        this.encoder = encoder;
    }

    /** One field: read with {@code codec}, written from {@code getter(record)}. */
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(codec::decode, (record, out) -> codec.encode(getter.apply(record), out));
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> built = builder.apply(new Instance<>());
        return new MapCodec<O>() {
            @Override
            public O decode(Map<String, ?> input) {
                return built.decoder.apply(input);
            }

            @Override
            public void encode(O value, Map<String, Object> output) {
                built.encoder.accept(value, output);
            }
        };
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    @SafeVarargs
    private static <O> BiConsumer<O, Map<String, Object>> all(RecordCodecBuilder<O, ?>... fields) {
        return (record, out) -> {
            for (RecordCodecBuilder<O, ?> field : fields) {
                field.encoder.accept(record, out);
            }
        };
    }

    /** Groups the fields of a record of type {@code O}. */
    public static final class Instance<O> {
        public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) {
            return new P1<>(f1);
        }

        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(f1, f2);
        }

        public <F1, F2, F3> P3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
                                                    RecordCodecBuilder<O, F3> f3) {
            return new P3<>(f1, f2, f3);
        }

        public <F1, F2, F3, F4> P4<O, F1, F2, F3, F4> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
                                                            RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4) {
            return new P4<>(f1, f2, f3, f4);
        }
    }

    public static final class P1<O, F1> {
        private final RecordCodecBuilder<O, F1> f1;

        P1(RecordCodecBuilder<O, F1> f1) {
            this.f1 = f1;
        }

        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function<? super F1, ? extends R> function) {
            return new RecordCodecBuilder<>(in -> function.apply(f1.decoder.apply(in)), all(f1));
        }
    }

    public static final class P2<O, F1, F2> {
        private final RecordCodecBuilder<O, F1> f1;
        private final RecordCodecBuilder<O, F2> f2;

        P2(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            this.f1 = f1;
            this.f2 = f2;
        }

        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance,
                                                  BiFunction<? super F1, ? super F2, ? extends R> function) {
            return new RecordCodecBuilder<>(
                in -> function.apply(f1.decoder.apply(in), f2.decoder.apply(in)), all(f1, f2));
        }
    }

    public static final class P3<O, F1, F2, F3> {
        private final RecordCodecBuilder<O, F1> f1;
        private final RecordCodecBuilder<O, F2> f2;
        private final RecordCodecBuilder<O, F3> f3;

        P3(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
        }

        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function3<F1, F2, F3, R> function) {
            return new RecordCodecBuilder<>(
                in -> function.apply(f1.decoder.apply(in), f2.decoder.apply(in), f3.decoder.apply(in)),
                all(f1, f2, f3));
        }
    }

    public static final class P4<O, F1, F2, F3, F4> {
        private final RecordCodecBuilder<O, F1> f1;
        private final RecordCodecBuilder<O, F2> f2;
        private final RecordCodecBuilder<O, F3> f3;
        private final RecordCodecBuilder<O, F4> f4;

        P4(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3,
           RecordCodecBuilder<O, F4> f4) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
            this.f4 = f4;
        }

        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function4<F1, F2, F3, F4, R> function) {
            return new RecordCodecBuilder<>(
                in -> function.apply(f1.decoder.apply(in), f2.decoder.apply(in), f3.decoder.apply(in),
                    f4.decoder.apply(in)),
                all(f1, f2, f3, f4));
        }
    }

    @FunctionalInterface
    public interface Function3<A, B, C, R> {
        R apply(A a, B b, C c);
    }

    @FunctionalInterface
    public interface Function4<A, B, C, D, R> {
        R apply(A a, B b, C c, D d);
    }
}
