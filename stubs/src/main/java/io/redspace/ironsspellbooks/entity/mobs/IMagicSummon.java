/*
 * Stand-in for Iron's Spellbooks' io.redspace.ironsspellbooks.entity.mobs.IMagicSummon: a summoned creature.
 */
package io.redspace.ironsspellbooks.entity.mobs;

import net.minecraft.world.entity.Entity;

public interface IMagicSummon {
    Entity getSummoner();
}
