/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.core.component.DataComponentPatch: component values
 * set on a stack (Optional.empty() marks a removed one).
 */
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    private final Map<DataComponentType<?>, Optional<?>> entries;

    public DataComponentPatch(Map<DataComponentType<?>, Optional<?>> entries) {
        this.entries = new LinkedHashMap<>(entries);
    }

    public Map<DataComponentType<?>, Optional<?>> entries() { return java.util.Collections.unmodifiableMap(entries); }

    public boolean isEmpty() { return entries.isEmpty(); }
}
