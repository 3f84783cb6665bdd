/*
 * Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredHolder: a Holder naming a registry
 * entry by key; the value is looked up in the registry once it has been registered. Equal to any
 * holder with the same key.
 */
package net.neoforged.neoforge.registries;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private Holder.Reference<R> bound;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    @SuppressWarnings("unchecked")
    static <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        Objects.requireNonNull(NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS);
        Registry<T> registry = (Registry<T>) BuiltInRegistries.REGISTRY.get(key.location());
        if (registry == null) throw new IllegalArgumentException("Unknown registry " + key.location());
        return registry;
    }

    private Holder.Reference<R> bound() {
        if (bound == null) {
            Registry<R> registry = registry(ResourceKey.createRegistryKey(key.registry()));
            // A key that is not in the registry throws IllegalStateException here, at first use;
            // NeoForge's DeferredHolder instead throws NullPointerException when value() is read
            // while the holder is unbound.
            bound = registry.getHolder(key).orElseThrow(() -> new IllegalStateException("Registry object not present: " + key.location()));
        }
        return bound;
    }

    public boolean isBound() {
        return bound != null || registry(ResourceKey.<R>createRegistryKey(key.registry())).containsKey(key.location());
    }

    @Override
    public R value() {
        return bound().value();
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) value();
    }

    public ResourceLocation getId() {
        return key.location();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public boolean is(TagKey<R> tag) {
        return bound().is(tag);
    }

    @Override
    public Stream<TagKey<R>> tags() {
        return bound().tags();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof Holder<?> h && h.unwrapKey().filter(key::equals).isPresent();
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
