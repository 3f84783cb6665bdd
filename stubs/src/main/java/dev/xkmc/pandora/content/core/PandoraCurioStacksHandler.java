/*
 * Stand-in for Pandora's dev.xkmc.pandora.content.core.PandoraCurioStacksHandler: the "pandora" slot's handler,
 * kept in its own PandoraDynamicStackHandler. A host puts it into an inventory's getCurios() map.
 */
package dev.xkmc.pandora.content.core;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;
import top.theillusivec4.curios.common.inventory.CurioStacksHandler;

public class PandoraCurioStacksHandler extends CurioStacksHandler {
    private IDynamicStackHandler stackHandler;

    public PandoraCurioStacksHandler(LivingEntity entity, String identifier, int baseSize) {
        super(entity, identifier, baseSize);
    }

    @Override
    protected IDynamicStackHandler createStacks(int size) {
        return stackHandler = new PandoraDynamicStackHandler(size) {
            @Override
            protected void onContentsChanged(int slot, ItemStack old) { changed(slot, old, getStackInSlot(slot)); }
        };
    }

    @Override
    public IDynamicStackHandler getStacks() { return stackHandler; }
}
