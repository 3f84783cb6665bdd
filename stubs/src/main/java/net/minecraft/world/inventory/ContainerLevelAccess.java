/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.inventory.ContainerLevelAccess: where a menu's
 * block is (NULL when nowhere).
 */
package net.minecraft.world.inventory;

public interface ContainerLevelAccess {
    ContainerLevelAccess NULL = new ContainerLevelAccess() {};
}
