/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.level.pathfinder.Path: a straight path to a target block.
 */
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public final class Path {
    private final BlockPos target;
    private final int accuracy;
    private boolean done;

    public Path(BlockPos target, int accuracy) {
        this.target = target;
        this.accuracy = accuracy;
    }

    public BlockPos getTarget() { return target; }
    public int getAccuracy() { return accuracy; }
    public boolean isDone() { return done; }
    public void markDone() { done = true; }
}
