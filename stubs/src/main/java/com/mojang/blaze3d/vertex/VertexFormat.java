/*
 * Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.VertexFormat and its Mode: opaque
 * markers, no vertex layout is kept.
 */
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { LINES, TRIANGLES, QUADS }
}
