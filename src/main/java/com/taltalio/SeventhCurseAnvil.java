/*
 * Handles anvil updates at the lowest priority when the left slot holds the liberation curse item
 * and the right slot holds an enchanted book. Only the book's curse-tagged enchantments are merged
 * onto a copy of the item, with anvil-style level combining. The rename field is honoured, and the
 * result costs a fixed price.
 */
package com.taltalio;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

/**
 * Lets the seventh curse item take curse-tagged enchantments from an enchanted book in an ordinary anvil.
 */
@EventBusSubscriber(modid = "taltalio")
public final class SeventhCurseAnvil {
	private SeventhCurseAnvil() {
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onAnvilUpdate(AnvilUpdateEvent event) {
		ItemStack left = event.getLeft();
		// Stacks marked as blessings, an unregistered curse item and any right-slot item other
		// than an enchanted book are ignored.
		if (left.isEmpty()
				|| BlessingNbt.isBlessing(left)
				|| BlessingDefinitions.LIBERATION.curseItem() == null
				|| !left.is(BlessingDefinitions.LIBERATION.curseItem())
				|| !event.getRight().is(Items.ENCHANTED_BOOK)) {
			return;
		}

		// Works on a mutable copy of the left item's enchantments, so the left stack itself is
		// never modified.
		ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(EnchantmentHelper.getEnchantmentsForCrafting(left));
		boolean changed = false;
		for (Object2IntMap.Entry<Holder<Enchantment>> entry : EnchantmentHelper.getEnchantmentsForCrafting(event.getRight()).entrySet()) {
			Holder<Enchantment> enchantment = entry.getKey();
			int incoming = entry.getIntValue();
			if (enchantment == null || !enchantment.is(EnchantmentTags.CURSE) || incoming <= 0) {
				continue;
			}

			// Equal levels combine to the next level, capped at the enchantment's maximum.
			int old = enchantments.getLevel(enchantment);
			// For example, old 1 and incoming 1 give 2, subject to the maximum level. Old 2 and
			// incoming 1 stay at 2, so nothing changes. Old 0 and incoming 3 take level 3 if the
			// maximum allows it.
			int level = Math.min(enchantment.value().getMaxLevel(), old == incoming ? incoming + 1 : Math.max(old, incoming));
			if (level > old) {
				enchantments.set(enchantment, level);
				changed = true;
			}
		}
		// No output is set unless at least one curse level rose.
		if (!changed) {
			return;
		}

		ItemStack output = left.copy();
		EnchantmentHelper.setEnchantments(output, enchantments.toImmutable());
		String name = event.getName();
		// A null name keeps any existing custom name, while a blank name removes it.
		if (name != null) {
			if (name.isBlank()) {
				output.remove(DataComponents.CUSTOM_NAME);
			} else {
				output.set(DataComponents.CUSTOM_NAME, Component.literal(name));
			}
		}
		event.setOutput(output);
		// The price is one experience level, and one item is consumed from the right slot.
		event.setCost(1L);
		event.setMaterialCost(1);
	}
}
