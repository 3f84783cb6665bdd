/*
 * Turns one starting necklace into the stacks that replace it, based on two flags. With
 * giveNecklace set, a copy of the necklace is returned, stripped of its stored item container when
 * curses are not wanted. Otherwise the result is copies of the non-empty stacks stored in the
 * necklace, or an empty list when neither flag is set.
 */
package com.taltalio;

import dev.xkmc.pandora.init.registrate.PandoraItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * Decides which items replace a starting necklace: the necklace itself (with or without its stored
 * curses), or only its non-empty stored curses.
 */
public final class StartingGiftContents {
	private StartingGiftContents() {
	}

	public static List<ItemStack> configure(ItemStack necklace, boolean giveNecklace, boolean giveCurses) {
		if (giveNecklace) {
			ItemStack result = necklace.copy();
			if (!giveCurses) {
				// Only the copy loses its stored curses, so the input stack is left unchanged.
				result.remove(PandoraItems.DC_ITEMS.get());
			}
			return List.of(result);
		}

		List<ItemStack> result = new ArrayList<>();
		if (giveCurses) {
			// A necklace without the container component yields nothing, because the empty default
			// is used.
			necklace.getOrDefault(PandoraItems.DC_ITEMS.get(), ItemContainerContents.EMPTY)
					.stream()
					.filter(stack -> !stack.isEmpty())
					.map(ItemStack::copy)
					.forEach(result::add);
		}
		return result;
	}
}
