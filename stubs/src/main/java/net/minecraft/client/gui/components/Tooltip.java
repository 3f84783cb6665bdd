/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.Tooltip: a widget's hover text.
 */
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component message;

    private Tooltip(Component message) { this.message = message; }

    public static Tooltip create(Component message) { return new Tooltip(message); }

    @Override public String toString() { return message.getString(); }
}
