/*
 * Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredRegister: collects a mod's entries
 * for one registry; register(bus) puts them into that registry (later entries go in at once), after
 * which their DeferredHolders resolve.
 */
package net.neoforged.neoforge.registries;

import java.util.*;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private Registry<T> registry;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry.key(), namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        DeferredHolder<T, I> holder = DeferredHolder.create(registryKey, ResourceLocation.fromNamespaceAndPath(namespace, name));
        if (entries.putIfAbsent(holder, supplier) != null) throw new IllegalArgumentException("Duplicate registration " + name);
        if (registry != null) add(holder, supplier);
        return holder;
    }

    public void register(IEventBus bus) {
        if (registry != null) throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        // Ignores the bus and puts every entry in at once, and later register(name, supplier)
        // calls add theirs directly; NeoForge waits for the bus's RegisterEvent and rejects
        // entries added after it with IllegalStateException.
        registry = DeferredHolder.registry(registryKey);
        entries.forEach(this::add);
    }

    private void add(DeferredHolder<T, ? extends T> holder, Supplier<? extends T> supplier) {
        registry.register(holder.getKey(), supplier.get());
    }

    public Collection<DeferredHolder<T, ? extends T>> getEntries() {
        return Collections.unmodifiableSet(entries.keySet());
    }
}
