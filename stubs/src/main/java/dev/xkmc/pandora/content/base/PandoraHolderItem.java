/*
 * Stand-in for Pandora's necklace and bracelet items: a curio holding a fixed number of stacks.
 */
package dev.xkmc.pandora.content.base;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class PandoraHolderItem extends Item implements IPandoraHolder, ICurioItem {
    private final int slots;

    public PandoraHolderItem(Properties properties, int slots) {
        super(properties);
        this.slots = slots;
    }

    @Override
    public int getSlots(ItemStack stack) { return slots; }
}
