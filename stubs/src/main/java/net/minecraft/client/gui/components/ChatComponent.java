/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.ChatComponent, the chat box
 * whose render draws each visible line; here only the target of the chat-line mixin.
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public class ChatComponent {
    public void render(GuiGraphics graphics, int tickCount, int mouseX, int mouseY, boolean focused) {
    }
}
