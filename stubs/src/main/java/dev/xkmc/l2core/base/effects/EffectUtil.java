/*
 * Stand-in for L2Core's dev.xkmc.l2core.base.effects.EffectUtil: effect helpers.
 */
package dev.xkmc.l2core.base.effects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class EffectUtil {
    private EffectUtil() {
    }

    public static void addEffect(LivingEntity entity, MobEffectInstance ins, Entity source) {
        entity.addEffect(ins, source);
    }
}
