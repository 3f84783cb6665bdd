/*
 * Stand-in for Curse of Pandora's dev.xkmc.curseofpandora.event.PandoraEvents: each player tick, ticks the token of
 * every worn ITokenProviderItem, first the worn stack's (from its SlotResult), then those stored inside a holder.
 */
package dev.xkmc.curseofpandora.event;

import dev.xkmc.curseofpandora.content.complex.ITokenProviderItem;
import dev.xkmc.pandora.content.base.IPandoraHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;

public class PandoraEvents {
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        CuriosApi.getCuriosInventory(player).ifPresent(inventory -> inventory.getCurios().forEach((id, handler) -> {
            for (int i = 0; i < handler.getSlots(); i++) {
                SlotResult slot = new SlotResult(new SlotContext(id, player, i, false, true), handler.getStacks().getStackInSlot(i));
                if (slot.stack().getItem() instanceof ITokenProviderItem<?> item) item.tickToken(player);
                for (ItemStack inner : IPandoraHolder.getItems(slot.stack()))
                    if (inner.getItem() instanceof ITokenProviderItem<?> item) item.tickToken(player);
            }
        }));
    }
}
