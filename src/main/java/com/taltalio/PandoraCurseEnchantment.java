/*
 * Finds the Pandora curse enchantment in two ways: through a registry lookup that yields its
 * holder, or by scanning a stack's own enchantments for a holder with the curse key. Both use the
 * same key, `TaltaLio.PANDORA_CURSE`.
 */
package com.taltalio;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class PandoraCurseEnchantment {

    private PandoraCurseEnchantment() {}

    public static Holder<Enchantment> resolve(HolderLookup.Provider registries) {
        // Throws instead of returning null if the enchantment registry or the curse key is missing
        // from the provider.
        return registries.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(TaltaLio.PANDORA_CURSE);
    }

    public static Holder<Enchantment> stored(ItemStack stack) {
        ItemEnchantments enchantments = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.entrySet()) {
            // Only entries with a level above zero count. The first match is returned, and a stack
            // with no enchantments component falls back to `EMPTY`, so it yields null.
            if (entry.getIntValue() > 0 && entry.getKey().is(TaltaLio.PANDORA_CURSE)) {
                return entry.getKey();
            }
        }
        return null;
    }
}
