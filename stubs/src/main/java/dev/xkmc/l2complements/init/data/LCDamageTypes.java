/*
 * Stand-in for L2Complements' dev.xkmc.l2complements.init.data.LCDamageTypes: its damage type keys.
 */
package dev.xkmc.l2complements.init.data;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class LCDamageTypes {
    public static final ResourceKey<DamageType> SOUL_FLAME =
            ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("l2complements", "soul_flame"));

    private LCDamageTypes() {
    }
}
