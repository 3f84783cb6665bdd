/*
 * Stand-in for Curios API's top.theillusivec4.curios.api.SlotResult: a found curio stack and its slot.
 */
package top.theillusivec4.curios.api;

import net.minecraft.world.item.ItemStack;

public record SlotResult(SlotContext slotContext, ItemStack stack) {
}
