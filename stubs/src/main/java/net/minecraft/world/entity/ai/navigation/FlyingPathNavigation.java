/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.navigation.FlyingPathNavigation: navigation for mobs
 * that fly.
 */
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class FlyingPathNavigation extends PathNavigation {
    public FlyingPathNavigation(Mob mob, Level level) { super(mob, level); }

    public void setCanOpenDoors(boolean canOpenDoors) {}
}
