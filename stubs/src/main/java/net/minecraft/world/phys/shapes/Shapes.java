/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.phys.shapes.Shapes: shape factories.
 */
package net.minecraft.world.phys.shapes;

import java.util.List;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());

    private Shapes() {}

    public static VoxelShape empty() { return EMPTY; }
}
