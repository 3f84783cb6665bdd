/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.MultiBufferSource: hands out a
 * vertex sink per render type.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);
}
