/*
 * Walks every non-empty stack in an entity's Curios slots and, for stacks whose item is an
 * IPandoraHolder, the items stored inside them, one level deep. contents picks where those inner
 * items are read from. forEach and find share one traversal order, each worn stack before its
 * contents. visitMutable repeats the same walk but hands over the handler and slot index, so a
 * visitor can replace stacks in place.
 */
package com.taltalio;

import dev.xkmc.pandora.content.base.IPandoraHolder;
import dev.xkmc.pandora.init.registrate.PandoraItems;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class EquippedPandora {
	private EquippedPandora() {
	}

	/**
	 * Non-holder items yield an empty list. The stored data component is used only when it is
	 * present and its slot count does not exceed what the holder reports for this stack. For
	 * example, 6 stored slots on a 9-slot holder are used, while 12 stored slots on a 9-slot
	 * holder fall back to IPandoraHolder.getItems.
	 */
	public static Iterable<ItemStack> contents(ItemStack holder) {
		if (!(holder.getItem() instanceof IPandoraHolder pandoraHolder)) return List.of();
		var codecContents = holder.get(PandoraItems.DC_ITEMS.get());
		if (codecContents != null && codecContents.getSlots() <= pandoraHolder.getSlots(holder))
			return codecContents.nonEmptyItems();
		return IPandoraHolder.getItems(holder);
	}

	public static void forEach(LivingEntity wearer, Consumer<ItemStack> action) {
		// Does nothing when the entity has no Curios inventory.
		CuriosApi.getCuriosInventory(wearer).ifPresent(inventory -> forEach(inventory, action));
	}

	public static void forEach(ICuriosItemHandler inventory, Consumer<ItemStack> action) {
		for (ICurioStacksHandler slots : inventory.getCurios().values()) {
			IDynamicStackHandler stacks = slots.getStacks();
			for (int i = 0; i < stacks.getSlots(); i++) {
				ItemStack stack = stacks.getStackInSlot(i);
				if (stack.isEmpty()) continue;
				action.accept(stack);
				// Inner stacks are not expanded further, so a holder inside a holder is visited
				// only as a stack.
				for (ItemStack child : contents(stack))
					if (!child.isEmpty()) action.accept(child);
			}
		}
	}

	public static ItemStack find(LivingEntity wearer, Predicate<ItemStack> predicate) {
		var inventory = CuriosApi.getCuriosInventory(wearer).orElse(null);
		if (inventory == null) return ItemStack.EMPTY;
		for (ICurioStacksHandler slots : inventory.getCurios().values()) {
			IDynamicStackHandler stacks = slots.getStacks();
			for (int i = 0; i < stacks.getSlots(); i++) {
				ItemStack stack = stacks.getStackInSlot(i);
				if (stack.isEmpty()) continue;
				// The worn stack is tested before its contents, so a matching holder wins over a
				// matching item inside it.
				if (predicate.test(stack)) return stack;
				for (ItemStack child : contents(stack))
					if (!child.isEmpty() && predicate.test(child)) return child;
			}
		}
		return ItemStack.EMPTY;
	}

	/**
	 * Returns true only when the visitor asked to stop; false means every slot was seen or there
	 * was no Curios inventory.
	 */
	public static boolean visitMutable(LivingEntity wearer, MutableSlotVisitor action) {
		var inventory = CuriosApi.getCuriosInventory(wearer).orElse(null);
		if (inventory == null) return false;
		for (ICurioStacksHandler slots : inventory.getCurios().values()) {
			IDynamicStackHandler stacks = slots.getStacks();
			for (int i = 0; i < stacks.getSlots(); i++) {
				ItemStack stack = stacks.getStackInSlot(i);
				if (stack.isEmpty()) continue;
				if (action.visit(stacks, i, stack)) return true;
				// Read again, since the visitor may have replaced the stack in its slot.
				stack = stacks.getStackInSlot(i);
				if (stack.getItem() instanceof IPandoraHolder holder) {
					// Unlike contents, this reads the holder's capability handler, so a visitor's
					// writes reach its slots. A holder with no handler gets no child visits.
					IItemHandlerModifiable items = (IItemHandlerModifiable) holder.getCap(stack).orElse(null);
					if (items == null) continue;
					for (int j = 0; j < items.getSlots(); j++) {
						ItemStack child = items.getStackInSlot(j);
						if (!child.isEmpty() && action.visit(items, j, child)) return true;
					}
				}
			}
		}
		return false;
	}

	@FunctionalInterface
	public interface MutableSlotVisitor {
		/** Return true to stop visiting. */
		boolean visit(IItemHandlerModifiable handler, int slot, ItemStack stack);
	}
}
