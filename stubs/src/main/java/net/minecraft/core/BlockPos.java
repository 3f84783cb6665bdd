/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.core.BlockPos: integer block coordinates.
 */
package net.minecraft.core;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * As a record, toString gives BlockPos[getX=1, getY=2, getZ=3], unlike the game's BlockPos{x=1,
 * y=2, z=3}.
 */
public record BlockPos(int getX, int getY, int getZ) {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public static BlockPos containing(double x, double y, double z) { return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z)); }

    public static BlockPos containing(Vec3 v) { return containing(v.x, v.y, v.z); }

    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(getX + dx, getY + dy, getZ + dz); }

    public BlockPos above() { return offset(0, 1, 0); }

    public BlockPos below() { return offset(0, -1, 0); }

    public double distSqr(BlockPos o) {
        double dx = getX - o.getX, dy = getY - o.getY, dz = getZ - o.getZ;
        return dx * dx + dy * dy + dz * dz;
    }

    public int distManhattan(BlockPos o) { return Math.abs(getX - o.getX) + Math.abs(getY - o.getY) + Math.abs(getZ - o.getZ); }

    public Vec3 getCenter() { return new Vec3(getX + 0.5, getY + 0.5, getZ + 0.5); }
}
