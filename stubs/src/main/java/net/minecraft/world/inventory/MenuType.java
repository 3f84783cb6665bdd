/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.inventory.MenuType: identifies a kind of menu.
 */
package net.minecraft.world.inventory;

public final class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<AnvilMenu> ANVIL = new MenuType<>();
}
