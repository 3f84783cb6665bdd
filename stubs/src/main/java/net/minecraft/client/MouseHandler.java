/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.client.MouseHandler: the pointer position in window
 * pixels, which a host sets with setPos.
 */
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() { return xpos; }
    public double ypos() { return ypos; }

    /** Host side: moves the pointer (window pixels). */
    public void setPos(double x, double y) {
        xpos = x;
        ypos = y;
    }
}
