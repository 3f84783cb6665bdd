/*
 * Stand-in for L2DamageTracker's dev.xkmc.l2damagetracker.contents.damage.DamageTypeRoot: the vanilla damage type a
 * created source starts from.
 */
package dev.xkmc.l2damagetracker.contents.damage;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

public record DamageTypeRoot(ResourceKey<DamageType> type) {
    public DamageTypeRoot toRoot() { return this; }
}
