/*
 * Stand-in for L2Complements' dev.xkmc.l2complements.init.registrate.LCEffects: its effects, registered in the
 * effect registry (l2complements:flame).
 */
package dev.xkmc.l2complements.init.registrate;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class LCEffects {
    /**
     * This effect is bare and deals no damage, unlike L2Complements' flame, which hurts its bearer
     * over time.
     */
    public static final Holder<MobEffect> FLAME = Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT,
            ResourceLocation.fromNamespaceAndPath("l2complements", "flame"), new MobEffect(MobEffectCategory.HARMFUL, 0xff4f00) {});

    private LCEffects() {
    }
}
