/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.state.BlockState: only air exists in the stand-in
 * levels, so every state is air with an empty collision shape.
 */
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    public boolean isAir() { return true; }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return Shapes.empty(); }
}
