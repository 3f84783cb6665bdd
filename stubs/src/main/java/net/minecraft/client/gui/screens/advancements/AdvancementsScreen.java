/*
 * Stand-in for Minecraft 1.21.1's AdvancementsScreen: the advancements mixin's target class; nothing
 * of its own is drawn here.
 */
package net.minecraft.client.gui.screens.advancements;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class AdvancementsScreen extends Screen {
    public AdvancementsScreen() { super(Component.translatable("gui.advancements")); }
}
