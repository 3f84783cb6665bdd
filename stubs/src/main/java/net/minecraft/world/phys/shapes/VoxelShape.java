/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.phys.shapes.VoxelShape: a collision shape made
 * of boxes (stand-in levels only use the empty one).
 */
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }
}
