/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.core.component.DataComponentType: a typed key for an
 * item stack's data components (identity-compared; named by BuiltInRegistries.DATA_COMPONENT_TYPE).
 */
package net.minecraft.core.component;

import net.minecraft.core.registries.BuiltInRegistries;

public final class DataComponentType<T> {
    private DataComponentType() {}

    public static <T> Builder<T> builder() { return new Builder<>(); }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this)); }

    public static final class Builder<T> {
        public DataComponentType<T> build() { return new DataComponentType<>(); }
    }
}
