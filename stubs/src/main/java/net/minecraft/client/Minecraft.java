/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.client.Minecraft: the client singleton with the local
 * player, client level, current screen, font, mouse and window (1920x1080 at GUI scale 3, so screens
 * are 640x360). setScreen closes the old screen (posting NeoForge's ScreenEvent.Closing, then
 * removed()) and inits the new one at the GUI-scaled size; the NeoForge GUI layer stack
 * (pushGuiLayer/popGuiLayer) lives here too. Tasks passed to execute run at
 * once on the caller's thread, which stands in for the client thread. tick() is one client tick,
 * between NeoForge's ClientTickEvent.Pre and Post.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler();
    private final Window window = new Window(1920, 1080);
    private final Deque<Screen> guiLayers = new ArrayDeque<>();
    private boolean windowActive = true;

    private Minecraft() { window.setGuiScale(3); }

    public static Minecraft getInstance() { return INSTANCE; }

    public Window getWindow() { return window; }
    public boolean isWindowActive() { return windowActive; }
    public void setWindowActive(boolean active) { windowActive = active; }

    /** The local player's connection, or null when there is no player. */
    public ClientPacketListener getConnection() { return player == null ? null : player.connection; }

    public void execute(Runnable task) { task.run(); }

    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Drops every GUI layer, removes the old screen and inits the new one (null closes). */
    public void setScreen(Screen next) {
        while (!guiLayers.isEmpty()) close(guiLayers.pop());
        if (screen != null && screen != next) close(screen);
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Opens next above the current screen, which stays underneath. */
    public void pushGuiLayer(Screen next) {
        if (screen == null) {
            setScreen(next);
            return;
        }
        guiLayers.push(screen);
        screen = next;
        next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Removes the top screen and shows the one beneath, or closes the screen if there is none. */
    public void popGuiLayer() {
        if (guiLayers.isEmpty()) {
            setScreen(null);
            return;
        }
        if (screen != null) close(screen);
        screen = guiLayers.pop();
    }

    private static void close(Screen closing) {
        NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(closing));
        closing.removed();
    }

    /** Re-lays out every open screen after the window's size or GUI scale changed. */
    public void resizeDisplay() {
        int width = window.getGuiScaledWidth();
        int height = window.getGuiScaledHeight();
        if (screen != null) screen.resize(this, width, height);
        for (Screen layer : guiLayers) layer.resize(this, width, height);
    }
}
