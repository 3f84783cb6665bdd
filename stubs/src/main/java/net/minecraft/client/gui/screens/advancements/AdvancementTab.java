/*
 * Stand-in for Minecraft 1.21.1's AdvancementTab: only its title, which the advancements mixin reads.
 */
package net.minecraft.client.gui.screens.advancements;

import net.minecraft.network.chat.Component;

public class AdvancementTab {
    private final Component title;

    public AdvancementTab(Component title) { this.title = title; }

    public Component getTitle() { return title; }
}
