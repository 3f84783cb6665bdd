/*
 * Stand-in for NeoForge's net.neoforged.neoforge.items.IItemHandler: an inventory of numbered slots.
 */
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);
}
