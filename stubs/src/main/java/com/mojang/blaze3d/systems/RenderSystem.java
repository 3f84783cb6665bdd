/*
 * Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.systems.RenderSystem: only remembers the shader
 * last set; nothing is rendered.
 */
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

public final class RenderSystem {
    private static ShaderInstance shader;

    private RenderSystem() {}

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }

    public static ShaderInstance getShader() { return shader; }
}
