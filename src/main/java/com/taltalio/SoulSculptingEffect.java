/*
 * A mob effect with no per-tick behaviour of its own: shouldApplyEffectTickThisTick always returns
 * false, so its health and damage changes come from SoulSculptingHandler instead.
 */
package com.taltalio;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class SoulSculptingEffect extends MobEffect {

	public SoulSculptingEffect(MobEffectCategory category, int color) {
		super(category, color);
	}

	@Override
	public boolean applyEffectTick(LivingEntity livingEntity, int amplifier) {
		return true;
	}

	@Override
	public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
		return false;
	}
}
