/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.inventory.tooltip.TooltipComponent: marker for
 * extra tooltip data.
 */
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
