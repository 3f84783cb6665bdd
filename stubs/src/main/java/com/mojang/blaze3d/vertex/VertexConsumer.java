/*
 * Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.vertex.VertexConsumer: a sink for vertices; the
 * stand-in renders nothing, so it declares no members.
 */
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
