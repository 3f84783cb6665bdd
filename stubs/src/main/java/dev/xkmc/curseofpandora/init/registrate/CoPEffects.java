/*
 * Stand-in for Curse of Pandora's dev.xkmc.curseofpandora.init.registrate.CoPEffects: its effects, registered in the
 * effect registry under curseofpandora:<name>.
 */
package dev.xkmc.curseofpandora.init.registrate;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class CoPEffects {
    public static final Holder<MobEffect> AWAKENING = reg("awakening", MobEffectCategory.BENEFICIAL),
            SPIRIT_WALK = reg("spirit_walk", MobEffectCategory.BENEFICIAL),
            ABYSSAL_PROTECTION = reg("abyssal_protection", MobEffectCategory.BENEFICIAL),
            SHADOW = reg("shadow", MobEffectCategory.HARMFUL);

    private CoPEffects() {
    }

    private static Holder<MobEffect> reg(String id, MobEffectCategory category) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.fromNamespaceAndPath("curseofpandora", id),
                new MobEffect(category, 0x7f3fbf) {});
    }
}
