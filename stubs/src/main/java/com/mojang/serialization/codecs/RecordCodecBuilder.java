/*
 * Stand-in for Mojang's com.mojang.serialization.codecs.RecordCodecBuilder: builds a MapCodec for a record-like
 * type from fields (each a MapCodec plus the getter that reads it from the object) and a constructor.
 */
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Works on plain maps rather than DynamicOps and returns decoded values directly, with no
 * DataResult, so a missing or bad field cannot report an error; Instance offers only a one-field
 * group, unlike the real builder's many-field overloads.
 */
public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final Function<Map<String, ?>, F> decoder;
    private final BiConsumer<O, Map<String, Object>> encoder;

    private RecordCodecBuilder(Function<Map<String, ?>, F> decoder, BiConsumer<O, Map<String, Object>> encoder) {
        this.decoder = decoder;
        this.encoder = encoder;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(codec::decode, (o, out) -> codec.encode(getter.apply(o), out));
    }

    private static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> app) { return (RecordCodecBuilder<O, F>) app; }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> built = unbox(builder.apply(new Instance<>()));
        return new MapCodec<>() {
            public O decode(Map<String, ?> input) { return built.decoder.apply(input); }

            public void encode(O value, Map<String, Object> output) { built.encoder.accept(value, output); }
        };
    }

    public static final class Mu<O> implements K1 {
    }

    public static final class Instance<O> implements Applicative<RecordCodecBuilder.Mu<O>, Instance.Mu<O>> {
        public <T1> Products.P1<RecordCodecBuilder.Mu<O>, T1> group(App<RecordCodecBuilder.Mu<O>, T1> t1) { return new Products.P1<>(t1); }

        @Override
        public <T, R> App<RecordCodecBuilder.Mu<O>, R> map(Function<? super T, ? extends R> function, App<RecordCodecBuilder.Mu<O>, T> value) {
            RecordCodecBuilder<O, T> b = unbox(value);
            return new RecordCodecBuilder<>(in -> function.apply(b.decoder.apply(in)), b.encoder);
        }

        public static final class Mu<O> implements Applicative.Mu {
        }
    }
}
