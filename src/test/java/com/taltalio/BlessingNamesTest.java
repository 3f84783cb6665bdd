/*
 * Job 21: a blessed stack's hover name is its blessing's name, through the handler
 * ItemStackBlessingNameMixin calls (BlessingNames.resolveDefaultName); custom names and curses
 * keep the name they came with.
 */
package com.taltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class BlessingNamesTest {
	@Test
	void blessedStacksTakeTheBlessingName() {
		ItemStack stack = TestHost.curse(BlessingDefinitions.LIBERATION);
		Component curseName = stack.getHoverName();
		assertSame(curseName, BlessingNames.resolveDefaultName(stack, curseName));

		BlessingNbt.convertToBlessing(stack, BlessingDefinitions.LIBERATION, null);
		assertEquals("Blessing of Liberation", BlessingNames.resolveDefaultName(stack, stack.getHoverName()).getString());

		stack.set(DataComponents.CUSTOM_NAME, Component.literal("Mine"));
		Component custom = stack.getHoverName();
		assertSame(custom, BlessingNames.resolveDefaultName(stack, custom));
	}
}
