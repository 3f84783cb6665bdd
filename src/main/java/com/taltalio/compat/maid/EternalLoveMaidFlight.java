/*
 * Keeps a Touhou Little Maid maid flying beside her owner while the owner flies, and restores her
 * when that stops. Each call to tick swaps in a custom air navigation and move control, teleports
 * her when she lags more than eight blocks behind or is in another dimension, then paths her to a
 * point offset from the player by the player's facing. The static FLIGHTS map holds the per-maid
 * settings that clear and clearAll put back.
 */
package com.taltalio.compat.maid;

import com.taltalio.mixin.LoveMobMoveControlAccessor;
import com.taltalio.mixin.LoveMobNavigationAccessor;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;

public final class EternalLoveMaidFlight {
    /**
     * Keyed by UUID, but each entry also pins the exact entity, since a UUID can pass to a new
     * entity after a dimension change.
     */
    private static final Map<UUID, Flight> FLIGHTS = new HashMap<>();

    private EternalLoveMaidFlight() {
    }

    /**
     * Returns the entity the caller should keep using: host when flight doesn't apply, otherwise
     * the maid or, after a cross-dimension teleport, her replacement entity.
     */
    public static LivingEntity tick(ServerPlayer player, LivingEntity host) {
        if (!(host instanceof EntityMaid maid)
                || !player.getAbilities().flying
                || maid.isOrderedToSit()
                || maid.isMaidInSittingPose()
                || maid.isSleeping()
                || maid.isPassenger()
                || maid.isVehicle()
                || maid.isLeashed()) {
            clear(host);
            return host;
        }

        // Overworld time keeps the tick deadlines on one clock even while maid and player are in
        // different dimensions.
        long now = player.server.overworld().getGameTime();
        Flight flight = FLIGHTS.get(maid.getUUID());
        // An entry for an older entity with the same UUID is restored and replaced.
        if (flight != null && flight.maid != maid) {
            clear(flight.maid);
            flight = null;
        }
        if (flight == null) {
            flight = new Flight(maid);
            FLIGHTS.put(maid.getUUID(), flight);
        }
        install(flight);
        maid.fallDistance = 0.0F;

        boolean otherDimension = maid.level() != player.level();
        // 64 is eight blocks squared; attempts are throttled to one per 10 ticks even when no spot
        // is found.
        if ((otherDimension || maid.distanceToSqr(player) > 64.0D) && now >= flight.nextTeleport) {
            flight.nextTeleport = now + 10L;
            Vec3 destination = safeNear(player, maid);
            if (destination != null && (!otherDimension
                    || maid.canChangeDimensions(maid.level(), player.serverLevel())
                    && CommonHooks.onTravelToDimension(maid, player.level().dimension()))) {
                // The old entity is restored before moving, since a cross-dimension teleport
                // yields a new entity.
                if (otherDimension) {
                    clear(maid);
                }
                if (maid.teleportTo(player.serverLevel(), destination.x, destination.y, destination.z,
                        Set.of(), maid.getYRot(), 0.0F)) {
                    Entity replacement = player.serverLevel().getEntity(maid.getUUID());
                    // The replacement is ticked at once, which registers a new Flight for it; it
                    // now shares the player's level, so the recursive call never takes the
                    // cross-dimension path again.
                    if (otherDimension && replacement instanceof LivingEntity entity) {
                        return tick(player, entity);
                    }
                    maid.setDeltaMovement(Vec3.ZERO);
                    flight.navigation.stop();
                }
            }
        }

        if (maid.level() != player.level() || maid.isRemoved()) {
            return maid;
        }
        // Degrees become radians and the offset turns with the player: at yaw 0 the goal is 2
        // blocks along +X and 0.25 up, at yaw 90 it is 2 blocks along +Z.
        Vec3 formation = new Vec3(2.0D, 0.25D, 0.0D).yRot(-player.getYRot() * 0.017453292F);
        Vec3 goal = player.position().add(formation);
        BlockPos pos = BlockPos.containing(goal);
        if (maid.distanceToSqr(goal) < 1.0D) {
            flight.navigation.stop();
            flight.control.hold();
        } else if (now >= flight.nextPath || !pos.equals(flight.target)) {
            flight.target = pos;
            flight.nextPath = now + 10L;
            if (maid.level().hasChunkAt(pos)) {
                flight.navigation.moveTo(goal.x, goal.y, goal.z, 1.0D);
            }
        }
        return maid;
    }

    /**
     * Records whatever navigation and control she has before each swap, so clear brings back the
     * latest ones, not just those seen when the Flight was made.
     */
    private static void install(Flight flight) {
        EntityMaid maid = flight.maid;
        if (maid.getNavigation() != flight.navigation) {
            flight.previousNavigation = maid.getNavigation();
            maid.getNavigation().stop();
            ((LoveMobNavigationAccessor) maid).taltalio$setNavigation(flight.navigation);
        }
        if (maid.getMoveControl() != flight.control) {
            flight.previousControl = maid.getMoveControl();
            ((LoveMobMoveControlAccessor) maid).taltalio$setMoveControl(flight.control);
        }
        maid.setNoGravity(true);
    }

    /**
     * Tries four spots two blocks out, the same one block higher, then two blocks overhead,
     * returning the first within build height, loaded, inside the world border, and with her
     * shifted bounding box in loaded chunks, collision-free and without liquid; null if none pass.
     */
    private static Vec3 safeNear(ServerPlayer player, EntityMaid maid) {
        ServerLevel level = player.serverLevel();
        int[][] candidates = {
                {2, 0, 0}, {-2, 0, 0}, {0, 0, 2}, {0, 0, -2},
                {2, 1, 0}, {-2, 1, 0}, {0, 1, 2}, {0, 1, -2}, {0, 2, 0}
        };
        for (int[] offset : candidates) {
            Vec3 target = player.position().add(offset[0], offset[1], offset[2]);
            BlockPos pos = BlockPos.containing(target);
            if (pos.getY() < level.getMinBuildHeight()
                    || target.y + maid.getBbHeight() >= level.getMaxBuildHeight()
                    || !level.hasChunkAt(pos)
                    || !level.getWorldBorder().isWithinBounds(pos)) {
                continue;
            }
            AABB box = maid.getBoundingBox().move(target.subtract(maid.position()));
            if (level.hasChunksAt(BlockPos.containing(box.minX, target.y, box.minZ),
                    BlockPos.containing(box.maxX, target.y, box.maxZ))
                    && level.noCollision(maid, box)
                    && !level.containsAnyLiquid(box)) {
                return target;
            }
        }
        return null;
    }

    /**
     * Acts only for the entry's own instance, so clearing a stale entity never undoes a newer one;
     * navigation and control go back only if still the flight's own, while the gravity flag is
     * always restored.
     */
    public static void clear(LivingEntity host) {
        Flight flight = FLIGHTS.get(host.getUUID());
        if (flight == null || flight.maid != host) {
            return;
        }
        FLIGHTS.remove(host.getUUID());
        EntityMaid maid = flight.maid;
        if (maid.getNavigation() == flight.navigation) {
            flight.navigation.stop();
            ((LoveMobNavigationAccessor) maid).taltalio$setNavigation(flight.previousNavigation);
        }
        if (maid.getMoveControl() == flight.control) {
            ((LoveMobMoveControlAccessor) maid).taltalio$setMoveControl(flight.previousControl);
        }
        maid.setNoGravity(flight.previousNoGravity);
        maid.getPersistentData().remove("taltalio:eternal_previous_gravity");
        maid.fallDistance = 0.0F;
    }

    public static void clearAll() {
        // Copied because clear removes from FLIGHTS while iterating.
        for (Flight flight : List.copyOf(FLIGHTS.values())) {
            clear(flight.maid);
        }
    }

    /**
     * Pre-flight settings to restore, the replacement navigation and control, and the tick
     * deadlines for repathing and teleporting.
     */
    private static final class Flight {
        private final EntityMaid maid;
        private PathNavigation previousNavigation;
        private MoveControl previousControl;
        private final AirNavigation navigation;
        private final AirMoveControl control;
        private final boolean previousNoGravity;
        private long nextPath;
        private long nextTeleport;
        private BlockPos target;

        private Flight(EntityMaid maid) {
            this.maid = maid;
            this.previousNavigation = maid.getNavigation();
            this.previousControl = maid.getMoveControl();
            this.previousNoGravity = maid.isNoGravity();
            this.navigation = new AirNavigation(maid, maid.level());
            this.control = new AirMoveControl(maid);
            maid.getPersistentData().putBoolean("taltalio:eternal_previous_gravity", previousNoGravity);
        }
    }

    private static final class AirNavigation extends FlyingPathNavigation {
        private AirNavigation(Mob maid, Level level) {
            super(maid, level);
            setCanOpenDoors(false);
            setCanFloat(true);
        }

        @Override
        protected Path createPath(Set<BlockPos> targets, int range, boolean reach,
                                  int regionOffset, float maxDistance) {
            // No path unless chunks 14 blocks out each way are loaded; the search then uses range
            // 2 and a 12-block cap whatever the caller asked.
            BlockPos center = mob.blockPosition();
            if (!level.hasChunksAt(center.offset(-14, 0, -14), center.offset(14, 0, 14))) {
                return null;
            }
            return super.createPath(targets, 2, reach, regionOffset, 12.0F);
        }

        @Override
        public boolean isStableDestination(BlockPos pos) {
            // Any loaded block with an empty collision shape counts, so open air qualifies.
            return level.hasChunkAt(pos) && level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
        }
    }

    private static final class AirMoveControl extends MoveControl {
        private AirMoveControl(Mob maid) {
            super(maid);
        }

        private void hold() {
            operation = Operation.WAIT;
            mob.setDeltaMovement(mob.getDeltaMovement().scale(0.5D));
        }

        @Override
        public void tick() {
            // Gravity is reasserted and walking inputs zeroed each tick, so only velocity set here
            // moves her.
            mob.setNoGravity(true);
            mob.setYya(0.0F);
            mob.setZza(0.0F);
            mob.setXxa(0.0F);
            if (operation != Operation.MOVE_TO) {
                mob.setDeltaMovement(mob.getDeltaMovement().scale(0.6D));
                return;
            }

            // The target is consumed after one tick; steering continues only while MOVE_TO keeps
            // being set anew.
            operation = Operation.WAIT;
            Vec3 delta = new Vec3(wantedX - mob.getX(), wantedY - mob.getY(), wantedZ - mob.getZ());
            double distance = delta.length();
            if (distance < 0.1D) {
                hold();
                return;
            }
            // Top speed is 1.4 times the movement speed attribute clamped to 0.15–0.55 (0.3 gives
            // 0.42); near the goal the step is 35% of the distance, so 0.28 at 0.8 blocks.
            double maxSpeed = Math.min(0.55D, Math.max(0.15D,
                    mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * 1.4D));
            Vec3 desired = delta.scale(Math.min(maxSpeed, distance * 0.35D) / distance);
            // Blends 35% of the old velocity with 65% of the desired one, and the yaw turns at
            // most 45 degrees per tick.
            mob.setDeltaMovement(mob.getDeltaMovement().scale(0.35D).add(desired.scale(0.65D)));
            mob.setYRot(rotlerp(mob.getYRot(),
                    (float) (Mth.atan2(delta.z, delta.x) * 57.2957763671875D) - 90.0F, 45.0F));
            mob.yBodyRot = mob.getYRot();
        }
    }
}
