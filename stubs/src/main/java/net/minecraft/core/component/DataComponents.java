/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.core.component.DataComponents: the vanilla component
 * types the mod reads and writes.
 */
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = make("custom_data");
    public static final DataComponentType<Component> CUSTOM_NAME = make("custom_name");
    public static final DataComponentType<Integer> REPAIR_COST = make("repair_cost");
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = make("enchantments");
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = make("stored_enchantments");
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = make("attribute_modifiers");
    public static final DataComponentType<ItemContainerContents> CONTAINER = make("container");

    private DataComponents() {}

    /**
     * Vanilla gives each component type a codec and a network stream codec; these types are built
     * with neither.
     */
    private static <T> DataComponentType<T> make(String name) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name),
                DataComponentType.<T>builder().build());
    }
}
