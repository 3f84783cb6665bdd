/*
 * Checks whether stacks are the Pandora necklace or bracelet, and whether a living entity wears
 * either one in its Curios inventory. Both items are found by id in the item registry each time a
 * check runs, not cached. The wearing check goes through every Curios slot and stops at the first
 * holder it finds.
 */
package com.taltalio;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;

public final class PandoraItemUtil {

    private static final ResourceLocation PANDORA_NECKLACE_ID =
            ResourceLocation.parse("pandora:pandora_necklace");

    private static final ResourceLocation PANDORA_BRACELET_ID =
            ResourceLocation.parse("pandora:pandora_bracelet");

    private PandoraItemUtil() {}

    public static boolean isPandoraNecklace(ItemStack stack) {
        // The registry lookup runs on every call.
        return stack.is(item(PANDORA_NECKLACE_ID));
    }

    public static boolean isPandoraBracelet(ItemStack stack) {
        return stack.is(item(PANDORA_BRACELET_ID));
    }

    public static boolean isPandoraHolder(ItemStack stack) {
        return isPandoraNecklace(stack) || isPandoraBracelet(stack);
    }

    public static boolean isWearingPandoraHolder(LivingEntity entity) {
        // `getCuriosInventory` returns an Optional, so an entity without a Curios inventory gives
        // false.
        return CuriosApi.getCuriosInventory(entity)
                .map(inventory -> {
                    // Every slot type's stack handler is scanned index by index, and the first
                    // holder found returns true at once.
                    for (var slot : inventory.getCurios().values()) {
                        var stacks = slot.getStacks();
                        for (int i = 0; i < stacks.getSlots(); i++) {
                            if (isPandoraHolder(stacks.getStackInSlot(i))) {
                                return true;
                            }
                        }
                    }
                    return false;
                })
                .orElse(false);
    }

    private static Item item(ResourceLocation id) {
        // An id that is not registered gives an empty Optional here, which becomes null.
        return BuiltInRegistries.ITEM.getOptional(id).orElse(null);
    }
}
