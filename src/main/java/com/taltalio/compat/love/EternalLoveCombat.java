/*
 * Applies combat rules to entities that EternalLoveEffects reports as active. The registered
 * listeners cancel hits between the bound pair and multiply damage from an active attacker. They
 * also turn a death into a full heal, at most once per cooldown window. Armour is fixed through
 * the two armorValue overloads; the attribute overload finds its entity through ARMOR_OWNERS,
 * which activate and deactivate fill and empty and a server stop clears. responsibleAttacker maps
 * projectiles and other owned entities back to a living attacker for both the pair check and the
 * damage scaling.
 */
package com.taltalio.compat.love;

import com.taltalio.LoveOrbRegistration;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * Combat rules for the bound pair: the pair cannot hurt each other, active
 * attackers deal scaled damage, active entities have fixed armour and are
 * revived once per cooldown.
 */
public final class EternalLoveCombat {
	/**
	 * Example: a 6-point hit from an active attacker becomes 6 × 14.14 = 84.84.
	 */
	public static final double DAMAGE_MULTIPLIER = 14.14D;
	public static final int FIXED_ARMOR = 520;
	/**
	 * Measured in overworld game ticks, because preventDeath compares it against getGameTime.
	 */
	public static final long REVIVE_COOLDOWN = 60L;
	public static final String REVIVE_READY = "taltalio:eternal_love_revive_ready";

	/**
	 * The keys are weak, so an entry disappears once its attribute instance is otherwise
	 * unreferenced. The values are weak references, so the map never keeps an entity alive. The
	 * synchronizedMap wrapper serializes each single get, put or remove.
	 */
	private static final Map<AttributeInstance, WeakReference<LivingEntity>> ARMOR_OWNERS =
			Collections.synchronizedMap(new WeakHashMap<>());
	/**
	 * Set by the first register call so that later calls add no second set of listeners.
	 */
	private static boolean registered;

	private EternalLoveCombat() {
	}

	public static void register() {
		if (registered) {
			return;
		}
		registered = true;

		IEventBus bus = NeoForge.EVENT_BUS;
		// HIGHEST priority means the cancellations and the scaled amount are already in place when
		// lower-priority listeners handle the same events.
		bus.addListener(EventPriority.HIGHEST, EternalLoveCombat::onPlayerAttack);
		bus.addListener(EventPriority.HIGHEST, EternalLoveCombat::onLivingHurt);
		bus.addListener(EventPriority.HIGHEST, EternalLoveCombat::onLivingDeath);
		bus.addListener(EternalLoveCombat::onClone);
		bus.addListener((ServerStoppedEvent event) -> ARMOR_OWNERS.clear());
	}

	/**
	 * An entity without an ARMOR attribute gets no armour override, but it can still count as
	 * active for every other rule.
	 */
	public static void activate(LivingEntity entity) {
		var armor = entity.getAttribute(Attributes.ARMOR);
		if (armor != null) {
			ARMOR_OWNERS.put(armor, new WeakReference<>(entity));
		}
	}

	public static void deactivate(LivingEntity entity) {
		var armor = entity.getAttribute(Attributes.ARMOR);
		if (armor != null) {
			ARMOR_OWNERS.remove(armor);
		}
	}

	/** Overrides the exact armor attribute instance while its owner is active. */
	public static double armorValue(AttributeInstance attribute, double original) {
		// Returns the original value whenever the orb is unavailable or the instance is not
		// armour.
		if (!LoveOrbRegistration.isAvailable() || attribute.getAttribute() != Attributes.ARMOR) {
			return original;
		}
		var reference = ARMOR_OWNERS.get(attribute);
		var owner = reference == null ? null : reference.get();
		// A collected owner or an owner that is no longer active both fall back to the original
		// value, so a stale entry has no effect.
		return owner != null && EternalLoveEffects.isActive(owner) ? FIXED_ARMOR : original;
	}

	/** Fixed armour value for active entities. */
	public static int armorValue(LivingEntity entity, int original) {
		return EternalLoveEffects.isActive(entity) ? FIXED_ARMOR : original;
	}

	/**
	 * Prefers the credited entity over the direct one. For a shot arrow, getEntity gives the
	 * shooter, and the arrow is only a fallback.
	 */
	public static LivingEntity responsibleAttacker(DamageSource source) {
		var direct = livingOwner(source.getEntity());
		return direct != null ? direct : livingOwner(source.getDirectEntity());
	}

	private static LivingEntity livingOwner(Entity start) {
		Entity entity = start;
		/* Follows the owner chain for at most 8 hops. */
		for (int i = 0; entity != null && i < 8; i++) {
			if (entity instanceof LivingEntity living) {
				return living;
			}
			if (!(entity instanceof TraceableEntity traceable)) {
				return null;
			}
			Entity next = traceable.getOwner();
			if (next == entity) {
				return null;
			}
			entity = next;
		}
		return null;
	}

	public static boolean blocksAttack(LivingEntity target, DamageSource source) {
		if (!LoveOrbRegistration.isAvailable()) {
			return false;
		}
		LivingEntity attacker = responsibleAttacker(source);
		// isBoundPair only accepts the owner player as its first argument, so it is asked both ways:
		// the owner hitting the linked maid and the maid hitting her owner are both blocked.
		return attacker != null && (EternalLoveEffects.isBoundPair(attacker, target)
				|| EternalLoveEffects.isBoundPair(target, attacker));
	}

	/** Multiplies damage dealt by an active attacker, capped at the float maximum. */
	public static float scaleDamage(LivingEntity target, DamageSource source, float damage) {
		// Client-side, non-finite, zero or negative amounts pass through unchanged.
		if (target.level().isClientSide() || !Float.isFinite(damage) || damage <= 0.0F) {
			return damage;
		}
		LivingEntity attacker = responsibleAttacker(source);
		if (attacker == null || !EternalLoveEffects.isActive(attacker)) {
			return damage;
		}
		// The product is computed in double and then clamped, so a huge hit such as 3e37 × 14.14
		// becomes Float.MAX_VALUE instead of infinity.
		return (float) Math.min(Float.MAX_VALUE, damage * DAMAGE_MULTIPLIER);
	}

	/**
	 * Restores an active entity to full health instead of dying, at most once
	 * per cooldown. The ready-again time is kept in persistent data and copied
	 * across player clones.
	 */
	public static boolean preventDeath(LivingEntity target, DamageSource source) {
		if (target.level().isClientSide() || target.isRemoved() || target.getServer() == null
				|| !EternalLoveEffects.isActive(target)) {
			return false;
		}
		float health = target.getMaxHealth();
		// A non-finite or non-positive max health gives no valid value to heal to, so the death
		// proceeds.
		if (!Float.isFinite(health) || health <= 0.0F) {
			return false;
		}
		// Overworld time is used so that the stored ready time means the same thing in every
		// dimension.
		long gameTime = target.getServer().overworld().getGameTime();
		CompoundTag data = target.getPersistentData();
		// Example: a revive at tick 1000 stores 1060. A death at tick 1030 is not prevented, while
		// one at tick 1060 or later is. A missing key counts as ready.
		if (data.contains(REVIVE_READY) && gameTime < data.getLong(REVIVE_READY)) {
			return false;
		}
		data.putLong(REVIVE_READY, gameTime + REVIVE_COOLDOWN);
		target.setHealth(health);
		// Resets the death animation counter along with the restored health.
		target.deathTime = 0;
		return true;
	}

	private static void onPlayerAttack(AttackEntityEvent event) {
		if (event.getTarget() instanceof LivingEntity target
				&& EternalLoveEffects.isBoundPair(event.getEntity(), target)) {
			// Cancels the player's melee attack on the bound maid before any damage event is
			// raised.
			event.setCanceled(true);
		}
	}

	private static void onLivingHurt(LivingIncomingDamageEvent event) {
		// A blocked hit cancels the whole damage event; any other hit only has its amount
		// replaced.
		if (blocksAttack(event.getEntity(), event.getSource())) {
			event.setCanceled(true);
			return;
		}
		event.setAmount(scaleDamage(event.getEntity(), event.getSource(), event.getAmount()));
	}

	private static void onLivingDeath(LivingDeathEvent event) {
		if (preventDeath(event.getEntity(), event.getSource())) {
			event.setCanceled(true);
		}
	}

	private static void onClone(PlayerEvent.Clone event) {
		CompoundTag original = event.getOriginal().getPersistentData();
		if (original.contains(REVIVE_READY)) {
			// Carries the cooldown over to the new player entity, so respawning does not reset it.
			event.getEntity().getPersistentData().putLong(REVIVE_READY, original.getLong(REVIVE_READY));
		}
	}
}
