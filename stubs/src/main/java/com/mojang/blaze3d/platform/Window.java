/*
 * Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.platform.Window: framebuffer size and GUI scale,
 * from which the GUI-scaled size is computed (rounded up, as the game does). No real window exists.
 */
package com.mojang.blaze3d.platform;

public class Window {
    private int width;
    private int height;
    private double guiScale = 1.0;
    private int guiScaledWidth;
    private int guiScaledHeight;

    public Window(int width, int height) { setSize(width, height); }

    public long getWindow() { return 1L; }

    /** Host side: resizes the framebuffer, keeping the GUI scale. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        setGuiScale(guiScale);
    }

    public void setGuiScale(double scale) {
        guiScale = scale;
        guiScaledWidth = (int) Math.ceil(width / scale);
        guiScaledHeight = (int) Math.ceil(height / scale);
    }

    public double getGuiScale() { return guiScale; }
    public int getScreenWidth() { return width; }
    public int getScreenHeight() { return height; }
    public int getGuiScaledWidth() { return guiScaledWidth; }
    public int getGuiScaledHeight() { return guiScaledHeight; }
}
