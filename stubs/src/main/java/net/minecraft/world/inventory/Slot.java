/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.inventory.Slot: one stack position in a menu.
 */
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class Slot {
    private ItemStack item = ItemStack.EMPTY;

    public ItemStack getItem() { return item; }

    public void set(ItemStack stack) { this.item = stack; }
}
