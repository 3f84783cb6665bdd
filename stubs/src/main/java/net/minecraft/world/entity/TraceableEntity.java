/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.TraceableEntity: an entity that knows who caused it.
 */
package net.minecraft.world.entity;

public interface TraceableEntity {
    Entity getOwner();
}
