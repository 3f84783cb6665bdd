/*
 * Searches a living entity's Curios inventory for the first worn stack that matches a predicate,
 * also looking one level into stacks whose item is an IPandoraHolder. It returns the owning
 * handler, the slot index and the stack, so a caller can read or replace exactly that slot; null
 * means nothing matched.
 */
package com.taltalio;

import dev.xkmc.pandora.content.base.IPandoraHolder;
import dev.xkmc.pandora.content.core.PandoraCurioStacksHandler;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.CuriosApi;

record WornPandoraSlot(IItemHandlerModifiable handler, int index, ItemStack stack) {

    @Nullable
    static WornPandoraSlot find(LivingEntity wearer, Predicate<ItemStack> matches) {
        var inventory = CuriosApi.getCuriosInventory(wearer).orElse(null);
        // With no Curios inventory there is nothing to search, so the result is null rather than
        // an exception.
        if (inventory == null) return null;

        for (var slots : inventory.getCurios().values()) {
            // Slots backed by PandoraCurioStacksHandler are skipped entirely; holder contents are
            // searched below through the holder item's capability.
            if (slots instanceof PandoraCurioStacksHandler) continue;

            var worn = slots.getStacks();
            for (int i = 0; i < worn.getSlots(); i++) {
                var stack = worn.getStackInSlot(i);
                if (stack.isEmpty()) continue;

                // An outer stack that matches is returned before its contents are checked, so the
                // handler here is the worn curio handler.
                if (matches.test(stack)) return new WornPandoraSlot(worn, i, stack);

                if (stack.getItem() instanceof IPandoraHolder holder) {
                    var contents = holder.getCap(stack).orElse(null);
                    if (contents == null) continue;

                    for (int j = 0; j < contents.getSlots(); j++) {
                        var child = contents.getStackInSlot(j);
                        if (!child.isEmpty() && matches.test(child)) {
                            // The returned handler is the holder's capability handler, so index j
                            // addresses a slot inside that holder.
                            return new WornPandoraSlot(contents, j, child);
                        }
                    }
                }
            }
        }
        return null;
    }
}
