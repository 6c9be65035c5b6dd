// Stand-in for DataFixerUpper's Codec (com.mojang.serialization): written for the stand-in host, not Mojang's code.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Turns values of type {@code A} into a plain data tree and back. The tree is made of
 * {@code Map<String, Object>} (records), {@code List<Object>}, {@code String}, {@code Number} and
 * {@code Boolean}. Decoding data of the wrong shape throws IllegalArgumentException.
 */
public interface Codec<A> {
    /**
     * DataFixerUpper codecs go through DynamicOps and return a DataResult on failure rather than
     * throwing.
     */
    Object encode(A value);

    A decode(Object data);

    Codec<String> STRING = of(value -> value, data -> {
        if (data instanceof String) {
            return (String) data;
        }
        throw new IllegalArgumentException("Not a string: " + data);
    });

    /** A codec from a pair of functions. */
    static <A> Codec<A> of(Function<? super A, ?> encoder, Function<Object, ? extends A> decoder) {
        return new Codec<A>() {
            @Override
            public Object encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(Object data) {
                return decoder.apply(data);
            }
        };
    }

    /** This codec as the value of the record field {@code name}, which must be present. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<A>() {
            @Override
            public A decode(Map<String, ?> input) {
                if (!input.containsKey(name)) {
                    throw new IllegalArgumentException("Missing field '" + name + "' in " + input);
                }
                try {
                    return self.decode(input.get(name));
                } catch (IllegalArgumentException e) {
                    throw new IllegalArgumentException("Field '" + name + "': " + e.getMessage(), e);
                }
            }

            @Override
            public void encode(A value, Map<String, Object> output) {
                output.put(name, self.encode(value));
            }
        };
    }

    /** Like {@link #fieldOf}, but a missing field decodes to {@code defaultValue}. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        MapCodec<A> field = fieldOf(name);
        return new MapCodec<A>() {
            @Override
            public A decode(Map<String, ?> input) {
                return input.containsKey(name) ? field.decode(input) : defaultValue;
            }

            @Override
            public void encode(A value, Map<String, Object> output) {
                // Always writes the field; DataFixerUpper's version leaves it out when the value
                // equals the default.
                field.encode(value, output);
            }
        };
    }

    /** A codec for lists whose elements use this codec. */
    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return of(values -> {
            List<Object> out = new ArrayList<>();
            for (A value : values) {
                out.add(self.encode(value));
            }
            return out;
        }, data -> {
            if (!(data instanceof List)) {
                throw new IllegalArgumentException("Not a list: " + data);
            }
            List<A> out = new ArrayList<>();
            for (Object element : (List<?>) data) {
                out.add(self.decode(element));
            }
            return out;
        });
    }
}
