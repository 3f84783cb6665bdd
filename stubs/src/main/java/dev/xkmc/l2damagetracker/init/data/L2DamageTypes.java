/*
 * Stand-in for L2DamageTracker's dev.xkmc.l2damagetracker.init.data.L2DamageTypes: its damage roots and tags.
 */
package dev.xkmc.l2damagetracker.init.data;

import dev.xkmc.l2damagetracker.contents.damage.DamageTypeRoot;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

public final class L2DamageTypes {
    public static final DamageTypeRoot MOB_ATTACK = new DamageTypeRoot(DamageTypes.MOB_ATTACK);
    public static final TagKey<DamageType> NO_SCALE =
            TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("l2damagetracker", "no_scale"));

    private L2DamageTypes() {
    }
}
