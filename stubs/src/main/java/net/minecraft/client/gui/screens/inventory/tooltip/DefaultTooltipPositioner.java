/*
 * Stand-in for Minecraft 1.21.1's DefaultTooltipPositioner: places a tooltip 12 px right of and 12 px
 * above the mouse, flipping to the left at the right edge and lifting it at the bottom edge.
 */
package net.minecraft.client.gui.screens.inventory.tooltip;

import org.joml.Vector2i;
import org.joml.Vector2ic;

public class DefaultTooltipPositioner {
    public static final DefaultTooltipPositioner INSTANCE = new DefaultTooltipPositioner();

    public Vector2ic positionTooltip(int screenWidth, int screenHeight, int mouseX, int mouseY, int width, int height) {
        Vector2i at = new Vector2i(mouseX + 12, mouseY - 12);
        if (at.x + width > screenWidth) at.x = Math.max(mouseX - 12 - width, 4);
        if (at.y + height + 3 > screenHeight) at.y = screenHeight - height - 3;
        return at;
    }
}
