/*
 * A blessing is its curse item carrying the blessing's id (and, once earned, its owner's UUID) in
 * custom data. Stacks of another item, or with an unknown id, are no blessing. Conversion and
 * revert edit the given stack in place; createStack builds an unowned blessed stack, the icon of
 * screens and JEI. The wearing checks walk EquippedPandora, and a curse counts only while unblessed.
 */
package com.taltalio;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class BlessingNbt {
	private static final String BLESSING = "taltalio:blessing";

	private BlessingNbt() {
	}

	/** Null when the stack is no blessing. */
	public static BlessingDefinitions getBlessing(ItemStack stack) {
		if (stack.isEmpty() || !ItemData.has(stack)) return null;
		String id = ItemData.string(stack, BLESSING);
		for (BlessingDefinitions definition : BlessingDefinitions.values()) {
			if (!definition.id().equals(id)) continue;
			Item curse = definition.curseItem();
			return curse != null && stack.is(curse) ? definition : null;
		}
		return null;
	}

	/** Null unless BlessingOwners lets the entity use the blessing. */
	public static BlessingDefinitions getUsableBlessing(ItemStack stack, LivingEntity entity) {
		BlessingDefinitions blessing = getBlessing(stack);
		return blessing != null && BlessingOwners.isUsableBy(stack, entity) ? blessing : null;
	}

	public static boolean isBlessing(ItemStack stack) {
		return getBlessing(stack) != null;
	}

	public static boolean isBlessing(ItemStack stack, BlessingDefinitions definition) {
		return getBlessing(stack) == definition;
	}

	/** A null owner leaves the blessing unstamped. */
	public static void convertToBlessing(ItemStack stack, BlessingDefinitions definition, UUID owner) {
		CompoundTag tag = ItemData.read(stack);
		tag.putString(BLESSING, definition.id());
		if (owner != null) tag.putUUID(BlessingOwners.OWNER, owner);
		else tag.remove(BlessingOwners.OWNER);
		ItemData.write(stack, tag);
	}

	public static void revertToCurse(ItemStack stack) {
		CompoundTag tag = ItemData.read(stack);
		tag.remove(BLESSING);
		tag.remove(BlessingOwners.OWNER);
		ItemData.write(stack, tag);
	}

	/** Empty when the curse item is not registered. */
	public static ItemStack createStack(BlessingDefinitions definition) {
		Item curse = definition.curseItem();
		if (curse == null) return ItemStack.EMPTY;
		ItemStack stack = new ItemStack(curse);
		convertToBlessing(stack, definition, null);
		return stack;
	}

	public static boolean isWearingCurse(Player player, Item curse) {
		return !BlessingReversals.findWornCurseStack(player, curse).isEmpty();
	}

	public static boolean isWearingBlessing(Player player, BlessingDefinitions definition) {
		return !EquippedPandora.find(player, stack -> isBlessing(stack, definition)).isEmpty();
	}
}
