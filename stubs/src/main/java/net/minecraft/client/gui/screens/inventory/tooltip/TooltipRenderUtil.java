/*
 * Stand-in for Minecraft 1.21.1's TooltipRenderUtil: the tooltip background becomes one recorded
 * fill, 3 px around the content, in the vanilla background colour.
 */
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.GuiGraphics;

public final class TooltipRenderUtil {
    private TooltipRenderUtil() {}

    public static void renderTooltipBackground(GuiGraphics graphics, int x, int y, int width, int height, int z) {
        graphics.fill(x - 3, y - 3, x + width + 3, y + height + 3, 0xF0100010);
    }
}
