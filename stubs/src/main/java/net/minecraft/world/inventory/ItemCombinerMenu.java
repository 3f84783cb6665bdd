/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.inventory.ItemCombinerMenu: two input slots
 * (0, 1) and a result slot (2) that createResult fills.
 */
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public abstract class ItemCombinerMenu extends AbstractContainerMenu {
    protected final ContainerLevelAccess access;

    public ItemCombinerMenu(MenuType<?> menuType, int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(menuType, containerId);
        this.access = access;
        for (int i = 0; i < 3; i++) addSlot(new Slot());
    }

    public abstract void createResult();
}
