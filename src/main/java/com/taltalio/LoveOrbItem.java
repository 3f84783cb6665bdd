/*
 * Curio item for the maid love integration. It can be equipped only in the "pandora" slot. Dropped
 * copies are passed to LoveProgressEvents, and carried copies are checked against LoveLedger bans.
 * The tooltip shows a summary, the bound name, the rules and the key hint.
 */
package com.taltalio;

import com.taltalio.compat.love.LoveLedger;
import com.taltalio.compat.love.LoveProgressEvents;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public final class LoveOrbItem extends Item implements ICurioItem {
	public LoveOrbItem(Properties properties) {
		super(properties);
	}

	@Override
	public boolean canEquip(SlotContext context, ItemStack stack) {
		// Only server-side players are checked with canUse; other entities pass as soon as the
		// slot is "pandora".
		return "pandora".equals(context.identifier())
				&& (!(context.entity() instanceof ServerPlayer player)
				|| LoveProgressEvents.canUse(player, stack));
	}

	@Override
	public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
		LoveProgressEvents.updateDrop(entity);
		// Returning true once the entity has been removed tells the game to skip the rest of the
		// item entity's update.
		return entity.isRemoved();
	}

	@Override
	public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
		if (entity instanceof ServerPlayer player) {
			LoveLedger ledger = LoveLedger.get(player.server);
			UUID owner = LoveProgressEvents.owner(stack);
			// Runs only on the server. The stack is emptied when the carrier or the stored owner
			// is banned; a stack without an owner is judged by the carrier alone.
			if (ledger.isBanned(player.getUUID()) || owner != null && ledger.isBanned(owner))
				stack.setCount(0);
		}
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context,
								List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.translatable(LoveOrbRegistration.isEternal(stack)
						? "tooltip.taltalio.love.eternal_summary"
						: "tooltip.taltalio.love.summary")
				.withStyle(style -> style.withColor(0xD5C5CD)));
		// The bound-name line appears only when the stack has stored data and the name is not
		// blank.
		String storedName = ItemData.has(stack) ? ItemData.string(stack, "taltalio:love_maid_name") : "";
		if (!storedName.isBlank()) {
			tooltip.add(Component.translatable("item.taltalio.love.bound", storedName)
					.withStyle(style -> style.withColor(LoveNameStyle.FALLBACK_PINK)));
		}
		tooltip.add(Component.translatable("tooltip.taltalio.love.rules")
				.withStyle(style -> style.withColor(0xB7A38B)));
		tooltip.add(Component.empty());
		tooltip.add(Component.translatable("tooltip.taltalio.love.open_hud",
						Component.literal("Alt").withStyle(style -> style.withColor(0xEDB0C8)))
				.withStyle(ChatFormatting.GRAY));
	}
}
