/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.Monster (PathfinderMob folded in): a hostile
 * mob; concrete here so vanilla monster types (wither, warden, zombie) can be spawned.
 */
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Monster extends Mob implements Enemy {
    public Monster(EntityType<? extends Monster> type, Level level) { super(type, level); }
}
