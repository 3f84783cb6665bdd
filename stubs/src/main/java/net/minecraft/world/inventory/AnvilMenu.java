/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.inventory.AnvilMenu: keeps the level cost; its
 * own combining is not rebuilt, only the empty-input case clears the result.
 */
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class AnvilMenu extends ItemCombinerMenu {
    private final DataSlot cost = DataSlot.standalone();

    public AnvilMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.ANVIL, containerId, inventory, access);
    }

    @Override
    public void createResult() {
        if (getSlot(0).getItem().isEmpty()) {
            getSlot(2).set(ItemStack.EMPTY);
            cost.set(0);
        }
    }

    public int getCost() { return cost.get(); }
}
