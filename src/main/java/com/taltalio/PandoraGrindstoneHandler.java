/*
 * Changes the grindstone when one input is a plain book and the other is a single non-book item
 * carrying the Pandora curse. The preview output becomes an enchanted book with the curse at level
 * 1. Taking it strips every enchantment from the item, resets its repair cost and uses up one
 * book, with no XP given in either step. Both handlers work out the equipment position again from
 * the current inputs through `equipmentSlot`, so a pair that does not match leaves the event
 * unchanged.
 */
package com.taltalio;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.GrindstoneEvent;

@EventBusSubscriber(modid = "taltalio")
public final class PandoraGrindstoneHandler {

    private PandoraGrindstoneHandler() {}

    @SubscribeEvent
    public static void onPlaceItem(GrindstoneEvent.OnPlaceItem event) {
        // The value is 0 when the equipment is on top, 1 when it is on the bottom, and -1 when the
        // inputs are not a book paired with cursed equipment.
        int equipmentSlot = equipmentSlot(event.getTopItem(), event.getBottomItem());
        if (equipmentSlot < 0) {
            return;
        }

        // The result is an enchanted book carrying the curse stored on the equipment.
        event.setOutput(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(
                PandoraCurseEnchantment.stored(equipmentSlot == 0 ? event.getTopItem() : event.getBottomItem()), 1)));
        // No experience is shown for this recipe.
        event.setXp(0);
    }

    @SubscribeEvent
    public static void onTakeItem(GrindstoneEvent.OnTakeItem event) {
        int equipmentSlot = equipmentSlot(event.getTopItem(), event.getBottomItem());
        if (equipmentSlot < 0) {
            return;
        }

        // The equipment stays in its slot with all enchantments removed; one book is consumed.
        ItemStack equipment = (equipmentSlot == 0 ? event.getTopItem() : event.getBottomItem()).copy();
        ItemStack book = (equipmentSlot == 0 ? event.getBottomItem() : event.getTopItem()).copy();

        // Both the applied and the stored enchantment components are cleared, so the curse goes
        // along with everything else.
        clearEnchantments(equipment, DataComponents.ENCHANTMENTS);
        clearEnchantments(equipment, DataComponents.STORED_ENCHANTMENTS);
        // Sets the repair cost to 0, which removes any accumulated anvil penalty.
        equipment.set(DataComponents.REPAIR_COST, 0);
        // A stack of 3 books leaves 2, and a single book becomes empty.
        book.shrink(1);

        // Each stack goes back to the position it came from, which `equipmentSlot` decides.
        event.setNewTopItem(equipmentSlot == 0 ? equipment : book);
        event.setNewBottomItem(equipmentSlot == 0 ? book : equipment);
        event.setXp(0);
    }
    /**
     * Leaves the stack alone when the component is absent or already empty. Otherwise it writes
     * back an empty component rather than removing it.
     */
    private static void clearEnchantments(ItemStack equipment, DataComponentType<ItemEnchantments> component) {
        ItemEnchantments existing = equipment.get(component);
        if (existing == null || existing.isEmpty()) {
            return;
        }
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(existing);
        // The predicate matches every entry, so the mutable copy ends up empty.
        mutable.removeIf(holder -> true);
        equipment.set(component, mutable.toImmutable());
    }

    private static int equipmentSlot(ItemStack top, ItemStack bottom) {
        // The top position is checked first, so with a book on the bottom the top item wins.
        if (bottom.is(Items.BOOK) && isCursedEquipment(top)) {
            return 0;
        }

        if (top.is(Items.BOOK) && isCursedEquipment(bottom)) {
            return 1;
        }

        return -1;
    }

    private static boolean isCursedEquipment(ItemStack stack) {
        // A count of exactly one means a single item is stripped for one book. Excluding books and
        // enchanted books means two books never match.
        return !stack.isEmpty()
                && stack.getCount() == 1
                && !stack.is(Items.BOOK)
                && !stack.is(Items.ENCHANTED_BOOK)
                && PandoraCurseHandler.storedEnchantmentLevel(stack) > 0;
    }
}
