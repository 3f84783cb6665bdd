/*
 * Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.DefaultVertexFormat: the format the mod
 * names.
 */
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR_TEX_LIGHTMAP = new VertexFormat();

    private DefaultVertexFormat() {}
}
