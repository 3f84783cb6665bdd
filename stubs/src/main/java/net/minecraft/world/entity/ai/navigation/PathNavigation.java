/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.navigation.PathNavigation: straight-line paths to the
 * nearest requested target, followed by feeding the mob's move control.
 */
package net.minecraft.world.entity.ai.navigation;

import java.util.Comparator;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Each path here is one target node reached in a straight line, while vanilla searches for a route
 * around blocks.
 */
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public void setCanFloat(boolean canFloat) {}

    /**
     * The follow range is fixed at 16 here, while vanilla reads the mob's FOLLOW_RANGE attribute.
     */
    public Path createPath(BlockPos pos, int accuracy) { return createPath(Set.of(pos), 8, false, accuracy, 16.0F); }

    protected Path createPath(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int accuracy, float followRange) {
        BlockPos start = mob.blockPosition();
        return targets.stream().filter(this::isStableDestination)
                .min(Comparator.comparingDouble(t -> t.distSqr(start)))
                .filter(t -> t.distSqr(start) <= (double) followRange * followRange * 4)
                .map(t -> new Path(t, accuracy)).orElse(null);
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(BlockPos.containing(x, y, z), 1), speed);
    }

    public boolean moveTo(Path path, double speed) {
        this.path = path;
        speedModifier = speed;
        return path != null;
    }

    public Path getPath() { return path; }
    public boolean isDone() { return path == null || path.isDone(); }
    public void stop() { path = null; }
    /**
     * This always returns true here, while vanilla needs a solid block beneath.
     */
    public boolean isStableDestination(BlockPos pos) { return true; }

    public void tick() {
        if (isDone()) return;
        BlockPos target = path.getTarget();
        if (mob.blockPosition().distManhattan(target) <= path.getAccuracy()) {
            path.markDone();
            return;
        }
        mob.getMoveControl().setWantedPosition(target.getX() + 0.5, target.getY(), target.getZ() + 0.5, speedModifier);
    }
}
