/*
 * Gives a blessed stack its blessing's name in place of the curse item's name. A stack with a
 * custom name, or one that is no blessing, keeps the very name instance it came with, which is how
 * ItemStackBlessingNameMixin knows to leave vanilla's result alone.
 */
package com.taltalio;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class BlessingNames {
	private BlessingNames() {
	}

	public static Component resolveDefaultName(ItemStack stack, Component name) {
		if (stack.has(DataComponents.CUSTOM_NAME)) return name;
		BlessingDefinitions blessing = BlessingNbt.getBlessing(stack);
		return blessing == null ? name : Component.translatable(blessing.nameKey());
	}
}
