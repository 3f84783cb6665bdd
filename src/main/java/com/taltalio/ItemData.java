/*
 * Reads and writes a stack's custom data component as a CompoundTag. read hands out a copy, so
 * edits reach the stack only through write, which drops the component when the tag is empty.
 */
package com.taltalio;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class ItemData {
	private ItemData() {
	}

	/** An empty tag when the stack has no custom data. */
	public static CompoundTag read(ItemStack stack) {
		return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
	}

	public static void write(ItemStack stack, CompoundTag tag) {
		CustomData.set(DataComponents.CUSTOM_DATA, stack, tag);
	}

	public static boolean has(ItemStack stack) {
		return stack.has(DataComponents.CUSTOM_DATA);
	}

	/** "" when the key is absent or holds no string. */
	public static String string(ItemStack stack, String key) {
		return read(stack).getString(key);
	}
}
