/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.ShaderInstance: keeps its name
 * (the location it was loaded from); nothing is compiled and every uniform is a no-op.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private static final AbstractUniform DUMMY = new AbstractUniform();
    private final String name;

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        this.name = location.toString();
    }

    public String getName() { return name; }

    public AbstractUniform safeGetUniform(String uniform) { return DUMMY; }
}
