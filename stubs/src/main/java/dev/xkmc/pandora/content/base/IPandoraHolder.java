/*
 * Stand-in for Pandora's dev.xkmc.pandora.content.base.IPandoraHolder: an item holding a fixed number of stacks in
 * its PandoraItems.DC_ITEMS container component.
 */
package dev.xkmc.pandora.content.base;

import dev.xkmc.pandora.init.registrate.PandoraItems;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.common.inventory.DynamicStackHandler;

public interface IPandoraHolder {
    int getSlots(ItemStack stack);

    static List<ItemStack> getItems(ItemStack stack) {
        List<ItemStack> items = new ArrayList<>();
        if (stack.getItem() instanceof IPandoraHolder holder) {
            int size = holder.getSlots(stack);
            stack.getOrDefault(PandoraItems.DC_ITEMS.get(), ItemContainerContents.EMPTY).stream().limit(size).forEach(items::add);
            while (items.size() < size) items.add(ItemStack.EMPTY);
        }
        return items;
    }

    /** A handler over the stack's stored items; every write stores the whole list back into the stack. */
    default Optional<IItemHandlerModifiable> getCap(ItemStack stack) {
        return Optional.of(new DynamicStackHandler(getItems(stack)) {
            @Override
            protected void onContentsChanged(int slot, ItemStack old) {
                stack.set(PandoraItems.DC_ITEMS.get(), ItemContainerContents.fromItems(stacks));
            }
        });
    }
}
