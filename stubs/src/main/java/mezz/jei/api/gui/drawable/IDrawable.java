/*
 * Stand-in for the JEI API's mezz.jei.api.gui.drawable.IDrawable: something sized JEI can draw.
 */
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphics;

public interface IDrawable {
    int getWidth();

    int getHeight();

    void draw(GuiGraphics graphics, int x, int y);
}
