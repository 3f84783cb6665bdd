/*
 * The owner stamp of a blessed stack: the UUID of the player who converted it, kept in the stack's
 * custom data. An unstamped blessing (such as the icon stacks of screens and JEI) is usable by
 * anyone; a stamped one only by its owner.
 */
package com.taltalio;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class BlessingOwners {
	static final String OWNER = "taltalio:blessing_owner";

	private BlessingOwners() {
	}

	/** Null when the stack carries no stamp. */
	public static UUID owner(ItemStack stack) {
		if (!ItemData.has(stack)) return null;
		CompoundTag tag = ItemData.read(stack);
		return tag.hasUUID(OWNER) ? tag.getUUID(OWNER) : null;
	}

	public static boolean isOwner(ItemStack stack, UUID id) {
		return id != null && id.equals(owner(stack));
	}

	public static boolean isUsableBy(ItemStack stack, Entity entity) {
		UUID owner = owner(stack);
		return owner == null || owner.equals(entity.getUUID());
	}
}
