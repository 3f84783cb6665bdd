/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.EditBox: a text field widget
 * holding its value; clicking it focuses it, as in the game.
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawString(font, Component.literal(value), getX() + 4, getY() + (height - 8) / 2, 0xFFE0E0E0);
    }
}
