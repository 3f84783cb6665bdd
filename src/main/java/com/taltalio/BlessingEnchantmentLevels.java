/*
 * Sums levels in a fixed order: shared levels first, then every equipment slot, then equipped
 * Pandora items. Each count receives the remaining budget, so the running total stops exactly at
 * the cap. Slots return early once it is reached; the Pandora pass keeps iterating, but each count
 * then returns 0.
 */
package com.taltalio;

import com.taltalio.compat.love.LoveSharing;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Counts the enchantment levels on shared sources, equipment slots and equipped Pandora items,
 * capped at {@link #MAX_USEFUL_LEVELS}.
 */
public final class BlessingEnchantmentLevels {
    public static final int MAX_USEFUL_LEVELS = 400;

    private BlessingEnchantmentLevels() {
    }

    public static int total(LivingEntity entity) {
        int total = LoveSharing.enchantmentLevels(entity);
        if (total >= MAX_USEFUL_LEVELS) return MAX_USEFUL_LEVELS;
        for (ItemStack stack : entity.getAllSlots()) {
            total += count(stack, MAX_USEFUL_LEVELS - total, entity.registryAccess());
            if (total == MAX_USEFUL_LEVELS) return total;
        }
        int[] coreTotal = new int[]{total};
        EquippedPandora.forEach(entity, stack ->
                coreTotal[0] += count(stack, MAX_USEFUL_LEVELS - coreTotal[0], entity.registryAccess()));
        return coreTotal[0];
    }

    /**
     * Non-positive levels are skipped. Example: remaining 5 with levels 3 and 4 gives 3, then
     * min(4, 2) = 2, then stops at 5.
     */
    private static int count(ItemStack stack, int remaining, HolderLookup.Provider registries) {
        if (stack.isEmpty() || remaining <= 0) return 0;
        int result = 0;
        for (Object2IntMap.Entry<Holder<Enchantment>> enchantment
                : stack.getAllEnchantments(registries.lookupOrThrow(Registries.ENCHANTMENT)).entrySet()) {
            if (enchantment.getIntValue() <= 0) continue;
            result += Math.min(enchantment.getIntValue(), remaining - result);
            if (result == remaining) break;
        }
        return result;
    }
}
