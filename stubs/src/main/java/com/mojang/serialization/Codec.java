/*
 * Stand-in for Mojang's com.mojang.serialization.Codec, reduced to plain Java values (no DynamicOps):
 * decode turns a value into an A, encode turns an A back.
 */
package com.mojang.serialization;

import java.util.Map;

public interface Codec<A> {
    A decode(Object input);

    Object encode(A value);

    static <A> Codec<A> unit(A value) {
        return new Codec<>() {
            public A decode(Object input) { return value; }

            public Object encode(A v) { return Map.of(); }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            public A decode(Map<String, ?> input) { return codec.decode(input.get(name)); }

            public void encode(A value, Map<String, Object> output) { output.put(name, codec.encode(value)); }
        };
    }
}
