/*
 * Counts curse enchantments on the liberation curse item for a preview. It returns zero for a null
 * player, an unregistered curse item, or a stack that is not that item or is marked as a blessing.
 */
package com.taltalio;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Counts the curse enchantments on the seventh curse item for preview display.
 */
public final class SeventhCursePreview {
	private SeventhCursePreview() {
	}

	/**
	 * Inspects the given hand; without a hand, the worn curse stack is inspected instead.
	 */
	public static long count(Player player, InteractionHand inspectedHand) {
		if (player == null) {
			return 0L;
		}
		Item curse = BlessingDefinitions.LIBERATION.curseItem();
		if (curse == null) {
			return 0L;
		}

		ItemStack stack = inspectedHand == null
				? BlessingReversals.findWornCurseStack(player, curse)
				: player.getItemInHand(inspectedHand);
		// The count itself comes from CurseEnchantments, using the player's registry access.
		return stack.is(curse) && !BlessingNbt.isBlessing(stack)
				? CurseEnchantments.count(stack, player.registryAccess())
				: 0L;
	}
}
