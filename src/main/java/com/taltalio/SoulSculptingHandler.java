/*
 * On the server, grants the soul sculpting effect to any living entity with at least ten other
 * active effects, keeps it topped up, and removes it once the count drops below ten. While the
 * effect is present, two transient attribute modifiers apply: maximum health is multiplied by 1.2,
 * and 0.2 is added to the soul damage-taken attribute, whose value then scales incoming damage in
 * onDamage. Each entity tick runs refresh, which renews or removes the effect and then syncs the
 * modifiers with whether it is present. restoreLoadedAttributes rebuilds only the modifiers,
 * without touching the effect or health.
 */
package com.taltalio;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "taltalio")
public final class SoulSculptingHandler {
	/**
	 * A granted instance lasts 100 ticks and is renewed once 20 or fewer remain, so it stays
	 * active for as long as the condition holds.
	 */
	private static final int EFFECT_TICKS = 100;
	private static final int RENEW_AT_TICKS = 20;
	private static final ResourceLocation MAX_HEALTH_MODIFIER = ResourceLocation.fromNamespaceAndPath(
			"taltalio",
			"modifier/b1e55b1e-4d52-4a54-9e1e-000000000003"
	);
	private static final ResourceLocation DAMAGE_TAKEN_MODIFIER = ResourceLocation.fromNamespaceAndPath(
			"taltalio",
			"modifier/b1e55b1e-4d52-4a54-9e1e-000000000004"
	);

	private SoulSculptingHandler() {
	}

	@SubscribeEvent
	public static void onLivingTick(EntityTickEvent.Pre event) {
		if (!(event.getEntity() instanceof LivingEntity livingEntity)) {
			return;
		}
		if (livingEntity.level().isClientSide) {
			return;
		}
		refresh(livingEntity, true);
	}

	@SubscribeEvent
	public static void onJoinLevel(EntityJoinLevelEvent event) {
		if (event.getEntity() instanceof LivingEntity livingEntity) {
			restoreLoadedAttributes(livingEntity);
		}
	}

	public static void restoreLoadedAttributes(LivingEntity livingEntity) {
		if (livingEntity.level().isClientSide) {
			return;
		}
		// Transient modifiers are rebuilt from the current effect state. Passing false for
		// clamping leaves the entity's health as it is, even if it is above the new maximum.
		boolean active = livingEntity.hasEffect(TaltaLio.SOUL_SCULPTING)
				&& hasEnoughOtherEffects(livingEntity, true);
		updateAttributeModifiers(livingEntity, active, false);
	}

	private static void refresh(LivingEntity livingEntity, boolean clampHealth) {
		Holder<MobEffect> soulSculpting = TaltaLio.SOUL_SCULPTING;
		MobEffectInstance current = livingEntity.getEffect(soulSculpting);
		// Passing whether soul sculpting is present lets the count leave the effect itself out.
		if (!hasEnoughOtherEffects(livingEntity, current != null)) {
			if (current != null) {
				livingEntity.removeEffect(soulSculpting);
			}
			// The modifiers are synced to whether the effect is still present after the removal
			// attempt.
			updateAttributeModifiers(livingEntity, livingEntity.hasEffect(TaltaLio.SOUL_SCULPTING), clampHealth);
			return;
		}
		// Infinite-duration instances are kept as they are. A finite one is replaced by a fresh
		// 100-tick instance once 20 or fewer ticks remain.
		if (current == null || (!current.isInfiniteDuration() && current.getDuration() <= RENEW_AT_TICKS)) {
			livingEntity.addEffect(new MobEffectInstance(soulSculpting, EFFECT_TICKS, 0, false, true, true));
		}
		updateAttributeModifiers(livingEntity, livingEntity.hasEffect(TaltaLio.SOUL_SCULPTING), clampHealth);
	}

	/**
	 * The lowest priority makes this run after other handlers, so the multiplier applies to damage
	 * they have already adjusted.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onDamage(LivingDamageEvent.Pre event) {
		if (event.getEntity().level().isClientSide) {
			return;
		}
		LivingEntity livingEntity = event.getEntity();
		if (!livingEntity.hasEffect(TaltaLio.SOUL_SCULPTING)) {
			return;
		}

		AttributeInstance damageTaken = livingEntity.getAttribute(TaltaLio.SOUL_DAMAGE_TAKEN);
		if (damageTaken == null) {
			return;
		}

		double multiplier = damageTaken.getValue();
		// A value of 1 leaves damage unchanged, while a value of 1.2, for example, turns 10 damage
		// into 12.
		if (multiplier != 1) {
			event.setNewDamage((float) (event.getNewDamage() * multiplier));
		}
	}

	private static boolean hasEnoughOtherEffects(LivingEntity livingEntity, boolean hasSoulSculpting) {
		// For example, 11 active effects including soul sculpting leave 10 others, which is
		// enough. 10 effects including it leave 9, which is not.
		int otherEffectCount = livingEntity.getActiveEffects().size() - (hasSoulSculpting ? 1 : 0);
		return otherEffectCount >= 10;
	}

	private static void updateAttributeModifiers(LivingEntity livingEntity, boolean active, boolean clampHealth) {
		boolean healthModifierChanged = applyMaxHealthModifier(livingEntity, active);
		applyDamageTakenModifier(livingEntity, active);
		// Health is lowered only when the maximum health modifier was just added or removed and
		// clamping was requested, which keeps current health within the new maximum.
		if (healthModifierChanged && clampHealth && livingEntity.getHealth() > livingEntity.getMaxHealth()) {
			livingEntity.setHealth(livingEntity.getMaxHealth());
		}
	}

	private static boolean applyMaxHealthModifier(LivingEntity livingEntity, boolean active) {
		// When the effect is inactive and no modifier is present, there is nothing to remove, so
		// the attribute lookup is skipped.
		if (!active && !livingEntity.getAttributes().hasModifier(Attributes.MAX_HEALTH, MAX_HEALTH_MODIFIER)) {
			return false;
		}

		AttributeInstance maxHealth = livingEntity.getAttribute(Attributes.MAX_HEALTH);
		if (maxHealth != null) {
			return applyTransientModifier(
					maxHealth,
					MAX_HEALTH_MODIFIER,
					0.2D,
					AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL,
					active
			);
		}
		// Reached only when the entity has no maximum health attribute.
		return false;
	}

	private static void applyDamageTakenModifier(LivingEntity livingEntity, boolean active) {
		if (!active && !livingEntity.getAttributes().hasModifier(TaltaLio.SOUL_DAMAGE_TAKEN, DAMAGE_TAKEN_MODIFIER)) {
			return;
		}

		AttributeInstance damageTaken = livingEntity.getAttribute(TaltaLio.SOUL_DAMAGE_TAKEN);
		if (damageTaken != null) {
			applyTransientModifier(
					damageTaken,
					DAMAGE_TAKEN_MODIFIER,
					0.2D,
					AttributeModifier.Operation.ADD_VALUE,
					active
			);
		}
	}

	private static boolean applyTransientModifier(
			AttributeInstance attribute,
			ResourceLocation modifierId,
			double amount,
			AttributeModifier.Operation operation,
			boolean active
	) {
		AttributeModifier existing = attribute.getModifier(modifierId);
		if (!active) {
			if (existing != null) {
				attribute.removeModifier(modifierId);
			}
			// Returns true only when a modifier was actually removed.
			return existing != null;
		}
		// An existing modifier with the same amount is kept and no change is reported. One with a
		// different amount is replaced.
		if (existing != null && existing.amount() == amount) {
			return false;
		}
		if (existing != null) {
			attribute.removeModifier(modifierId);
		}
		attribute.addTransientModifier(new AttributeModifier(modifierId, amount, operation));
		return true;
	}
}
