/*
 * Counts and clears the curse enchantments on a stack: those in #minecraft:curse, and the Pandora
 * curse in any case. count sees every enchantment the stack carries (through the registry lookup),
 * one per enchantment whatever its level; an empty stack counts 0.
 */
package com.taltalio;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

public final class CurseEnchantments {
	private CurseEnchantments() {
	}

	public static int count(ItemStack stack, HolderLookup.Provider registries) {
		if (stack.isEmpty()) return 0;
		int count = 0;
		for (var entry : stack.getAllEnchantments(registries.lookupOrThrow(Registries.ENCHANTMENT)).entrySet())
			if (entry.getIntValue() > 0 && isCurse(entry.getKey())) count++;
		return count;
	}

	/** Removes them from the stack itself; other enchantments stay. */
	public static void clear(ItemStack stack) {
		EnchantmentHelper.updateEnchantments(stack, enchantments -> enchantments.removeIf(CurseEnchantments::isCurse));
	}

	private static boolean isCurse(Holder<Enchantment> enchantment) {
		return enchantment.is(EnchantmentTags.CURSE) || enchantment.is(TaltaLio.PANDORA_CURSE);
	}
}
