/*
 * Stand-in for NeoForge's net.neoforged.neoforge.client.ClientHooks: opens and closes GUI layers on
 * the client's screen stack (kept by the stand-in Minecraft).
 */
package net.neoforged.neoforge.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class ClientHooks {
    private ClientHooks() {
    }

    public static void pushGuiLayer(Minecraft minecraft, Screen screen) {
        minecraft.pushGuiLayer(screen);
    }

    public static void popGuiLayer(Minecraft minecraft) {
        minecraft.popGuiLayer();
    }
}
