// Stand-in for DataFixerUpper's RecordCodecBuilder (com.mojang.serialization.codecs): written for the stand-in host, not Mojang's code.
package com.mojang.serialization.codecs;

import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Builds a codec for a record type {@code O} from codecs of its fields. A builder of type
 * {@code RecordCodecBuilder<O, F>} reads an {@code F} from a record's fields and writes the
 * fields of an {@code O}. Fields come from {@code MapCodec.forGetter}; they are grouped with
 * {@link Instance#group} and combined with {@code apply(instance, constructor)}:
 * <pre>
 * MapCodec&lt;Pt&gt; c = RecordCodecBuilder.mapCodec(i -&gt; i.group(
 *     Codec.STRING.fieldOf("x").forGetter(Pt::x)).apply(i, Pt::new));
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
        /**
         * Only a one-field group exists in this stub; the real Instance has group overloads for up
         * to sixteen fields.
         */
        public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) {
            return new P1<>(f1);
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
}
