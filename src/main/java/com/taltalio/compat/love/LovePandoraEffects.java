/*
 * Applies the effects of named items to living entities on the server, keeping one mutable State
 * per entity in a weak map. tick runs once per entity per game tick: it re-applies every attribute
 * modifier whose condition still holds, stamping each with the current generation, and then
 * removes any modifier not stamped, so a condition that lapses drops its bonus. The single
 * AttackListener instance hooks damage source creation, the attack, hurt, damage and
 * finalized-damage stages, and reads and writes the same State for cooldowns, per-target marks,
 * buffered healing and pending shadow hits. NeoForge handlers cancel targeting, revive dying
 * holders, mark equipment dirty and empty the maps when the server stops. register must run once
 * before any of this takes effect.
 */
package com.taltalio.compat.love;

import dev.xkmc.curseofpandora.init.data.CoPConfig;
import dev.xkmc.curseofpandora.init.data.CoPDamageTypeGen;
import dev.xkmc.curseofpandora.init.data.CoPTagGen;
import dev.xkmc.curseofpandora.init.registrate.CoPAttrs;
import dev.xkmc.curseofpandora.init.registrate.CoPEffects;
import dev.xkmc.l2complements.content.feature.EntityFeature;
import dev.xkmc.l2complements.init.data.LCDamageTypes;
import dev.xkmc.l2complements.init.registrate.LCEffects;
import dev.xkmc.l2core.base.effects.EffectBuilder;
import dev.xkmc.l2core.base.effects.EffectUtil;
import dev.xkmc.l2core.events.SchedulerHandler;
import dev.xkmc.l2damagetracker.contents.attack.AttackEventHandler;
import dev.xkmc.l2damagetracker.contents.attack.AttackListener;
import dev.xkmc.l2damagetracker.contents.attack.CreateSourceEvent;
import dev.xkmc.l2damagetracker.contents.attack.DamageData;
import dev.xkmc.l2damagetracker.contents.attack.DamageModifier;
import dev.xkmc.l2damagetracker.contents.damage.DefaultDamageState;
import dev.xkmc.l2damagetracker.init.L2DamageTracker;
import dev.xkmc.l2damagetracker.init.data.L2DamageTypes;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * Created only inside register; every piece of state lives in the static maps below, so the
 * listener instance itself holds none.
 */
public final class LovePandoraEffects implements AttackListener {

	/**
	 * Bookkeeping for one logical modifier: the attribute it sits on, its stable id, and the State
	 * generation at which apply last touched it; the cleanup loop in tick removes it when the two
	 * generations differ.
	 */
	private static final class Applied {
		final Holder<Attribute> attribute;
		final ResourceLocation id;
		int generation;

		Applied(Holder<Attribute> attribute, ResourceLocation id) {
			this.attribute = attribute;
			this.id = id;
		}
	}

	/**
	 * Marks one entity keeps about another, keyed by the other's UUID. brave holds hit times for
	 * curse_of_tension, fear holds hit times for curse_of_prudence, and terrorUntil is the game
	 * time until which the holder's attacks on that entity return true in onAttack. fear is a set,
	 * so two hits in the same game tick count as one.
	 */
	private static final class Marks {
		final ArrayList<Long> brave = new ArrayList<>();
		final Set<Long> fear = new HashSet<>();
		/**
		 * Long.MIN_VALUE means no terror is active, so any comparison against the current time
		 * treats it as expired.
		 */
		long terrorUntil = Long.MIN_VALUE;
	}

	/**
	 * Remembers an effect instance this class installed, the amplifier it asked for and the
	 * absolute game time at which it should run out, so later calls can tell whether the entity
	 * still carries that exact instance.
	 */
	private record Marker(MobEffectInstance instance, int amplifier, long expires) {
	}

	/**
	 * All mutable data for one entity. It is created lazily by state and removed by clear.
	 */
	private static final class State {
		/**
		 * Keyed by logical name such as "flesh" or "limit_inertia_add"; the same name always maps
		 * to the same modifier id through IDS.
		 */
		final Map<String, Applied> modifiers = new HashMap<>();
		final Map<UUID, Marks> marks = new HashMap<>();
		/**
		 * Game times of kills made while evil_spirit_awakening was ready; trimmed by age and to at
		 * most five entries in dynamicAttributes.
		 */
		final ArrayList<Long> awakening = new ArrayList<>();
		/**
		 * Target positions mapped to the summed final damage dealt there. The entries are consumed
		 * by explodeShadow once shadowExecute is reached.
		 */
		final Map<Vec3, Float> shadowHits = new HashMap<>();
		final Map<Holder<MobEffect>, Marker> markers = new HashMap<>();
		/**
		 * Cached low-health undead for crown_of_demon, held weakly so the cache never keeps a mob
		 * loaded; rebuilt at most once every 20 ticks.
		 */
		final ArrayList<WeakReference<Mob>> peons = new ArrayList<>();
		/**
		 * Ids of the main-hand item's interaction range modifiers, which limit leaves in place
		 * when capping reach.
		 */
		final Set<ResourceLocation> weaponReach = new HashSet<>();
		/**
		 * Incremented at the start of every tick, so the first tick sees 1; apply copies it into
		 * Applied.generation.
		 */
		int generation;
		/**
		 * Each field is the game time at which an ability becomes usable again; the default 0
		 * means it is ready at once.
		 */
		long instinctReady, eyeReady, crystalReady, punishmentReady, angelicReady, abyssReady, walkReady;
		long shadowReady, shadowExecute, peonsRefresh;
		/**
		 * Healing buffered by damage events and paid out, then reset, in the next tick.
		 */
		double heal;
		/**
		 * Starts true so the first tick, or the first spellPenalty call, reads the equipment
		 * before anything uses the cached arrays.
		 */
		boolean equipmentDirty = true;
		/**
		 * The three arrays are indexed by EquipmentSlot ordinal and filled by readEquipment.
		 */
		final double[] enchantWeights = new double[EquipmentSlot.values().length];
		final int[] enchantValues = new int[EquipmentSlot.values().length];
		final int[] enchantKinds = new int[EquipmentSlot.values().length];
		/**
		 * armorCurses counts curse enchantments across all armor pieces; cursedArmor counts armor
		 * pieces carrying at least one curse.
		 */
		int armorCurses;
		int cursedArmor;
	}

	/**
	 * Weak keys let a discarded entity's State be collected without an explicit clear.
	 */
	private static final Map<LivingEntity, State> STATES = new WeakHashMap<>();
	// Cooldowns kept for living entities whose state was cleared, restored when a new state is created
	private static final Map<LivingEntity, long[]> COOLDOWNS = new WeakHashMap<>();
	/**
	 * Shared by all entities so that a name yields one id everywhere; limit relies on that id's
	 * path prefix to recognise its own modifiers.
	 */
	private static final Map<String, ResourceLocation> IDS = new HashMap<>();
	/**
	 * The item's base attack speed modifier id, which limit keeps when it cancels positive attack
	 * speed.
	 */
	private static final Set<ResourceLocation> WEAPON_SPEED = Set.of(Item.BASE_ATTACK_SPEED_ID);

	/**
	 * Ids for the damage modifiers added in the hurt and damage stages, one for each effect.
	 */
	private static final ResourceLocation DM_CURSE_TENSION = ResourceLocation.fromNamespaceAndPath("taltalio",
			"love/curse_tension");
	private static final ResourceLocation DM_ANGELIC_DESCENT = ResourceLocation.fromNamespaceAndPath("taltalio",
			"love/angelic_descent");
	private static final ResourceLocation DM_SHADOW_BONUS = ResourceLocation.fromNamespaceAndPath("taltalio",
			"love/shadow_bonus");
	private static final ResourceLocation DM_EVIL_SPIRIT_CURSE = ResourceLocation.fromNamespaceAndPath(
			"taltalio", "love/evil_spirit_curse");
	private static final ResourceLocation DM_CURSE_PRUDENCE_SCALE = ResourceLocation.fromNamespaceAndPath(
			"taltalio", "love/curse_prudence_scale");
	private static final ResourceLocation DM_CURSE_PRUDENCE_CAP = ResourceLocation.fromNamespaceAndPath("taltalio",
			"love/curse_prudence_cap");
	private static final ResourceLocation DM_CURSE_SPELL_WEAKNESS = ResourceLocation.fromNamespaceAndPath(
			"taltalio", "love/curse_spell_weakness");
	private static final ResourceLocation DM_ANGELIC_PUNISHMENT = ResourceLocation.fromNamespaceAndPath(
			"taltalio", "love/angelic_punishment");
	private static final ResourceLocation DM_CURSE_SPELL_DAMAGE = ResourceLocation.fromNamespaceAndPath(
			"taltalio", "love/curse_spell_damage");
	private static final ResourceLocation DM_SHADOW_REDUCTION = ResourceLocation.fromNamespaceAndPath("taltalio",
			"love/shadow_reduction");

	/**
	 * Guards register so that repeated calls add no second listener or predicate.
	 */
	private static boolean registered;

	/**
	 * Returns the existing State or creates one. A new State takes any cooldowns parked in
	 * COOLDOWNS; removing them there means they are restored only once.
	 */
	private static State state(LivingEntity e) {
		State existing = STATES.get(e);
		if (existing != null) {
			return existing;
		}
		State created = new State();
		long[] cooldowns = COOLDOWNS.remove(e);
		if (cooldowns != null) {
			created.angelicReady = cooldowns[0];
			created.abyssReady = cooldowns[1];
			created.walkReady = cooldowns[2];
			created.crystalReady = cooldowns[3];
		}
		STATES.put(e, created);
		return created;
	}

	/**
	 * All cooldowns and marks are measured in this level's game time.
	 */
	private static long now(LivingEntity e) {
		return e.level().getGameTime();
	}

	/**
	 * Item presence is decided entirely by LoveSharing.
	 */
	private static boolean has(LivingEntity e, String item) {
		return LoveSharing.has(e, item);
	}

	private static double reality(LivingEntity e) {
		return value(e, CoPAttrs.REALITY);
	}

	private static double value(LivingEntity e, Holder<Attribute> attribute) {
		AttributeInstance ins = e.getAttribute(attribute);
		// A missing attribute counts as 0, so any positive reality requirement then fails.
		return ins == null ? 0 : ins.getValue();
	}

	/**
	 * True only when the item is held and reality meets the threshold; for example, reality 3 with
	 * a requirement of 4 gives false.
	 */
	private static boolean ready(LivingEntity e, String item, int required) {
		return has(e, item) && reality(e) >= required;
	}

	/**
	 * Angelic items also need open sky above the entity's block, unless angelic_punishment is
	 * itself ready, which lifts the sky condition.
	 */
	private static boolean angelic(LivingEntity e, String item, int required) {
		return ready(e, item, required) && (e.level().canSeeSky(e.blockPosition())
				|| ready(e, "angelic_punishment", CoPConfig.SERVER.angelic.angelicPunishmentRealityIndex.get()));
	}

	/**
	 * Idempotent setup: it registers the listener with the damage tracker, subscribes this class's
	 * static handlers to the NeoForge bus, and adds one predicate per EntityFeature.
	 */
	public static void register() {
		if (registered) {
			return;
		}
		registered = true;
		AttackEventHandler.register(5201, new LovePandoraEffects());
		NeoForge.EVENT_BUS.register(LovePandoraEffects.class);
		// Each predicate turns on its feature for an entity exactly while that entity holds the
		// matching item.
		EntityFeature.STABLE_BODY.add(e -> has(e, "orb_of_stability"));
		EntityFeature.PROJECTILE_REJECT.add(e -> has(e, "orb_of_projectile_rejection"));
		EntityFeature.EXPLOSION_REJECT.add(e -> has(e, "orb_of_explosion_rejection"));
		EntityFeature.FIRE_REJECT.add(e -> has(e, "orb_of_fire_rejection"));
		EntityFeature.ENVIRONMENTAL_REJECT.add(e -> has(e, "orb_of_nature"));
		EntityFeature.MAGIC_REJECT.add(e -> has(e, "orb_of_magic_rejection"));
		EntityFeature.OWNER_PROTECTION.add(e -> has(e, "orb_of_master"));
		EntityFeature.SNOW_WALKER.add(e -> has(e, "bless_of_snow_walker"));
		EntityFeature.LAVA_WALKER.add(e -> has(e, "bless_of_lava_walker"));
	}

	/**
	 * Runs only on the server for living entities that LoveSharing reports active. The generation
	 * must be bumped before anything calls apply, because the cleanup at the end removes every
	 * modifier not stamped with the new value.
	 */
	public static void tick(LivingEntity e) {
		if (e.level().isClientSide || !LoveSharing.active(e) || !e.isAlive()) {
			return;
		}
		State s = state(e);
		s.generation++;
		long time = now(e);
		if (has(e, "orb_of_fire_rejection")) {
			e.clearFire();
		}
		// Once a second, spread across entities by id; floorMod keeps negative ids in 0..19. For
		// example, id 47 gives 7, so refreshes happen at game times 7, 27, 47 and so on.
		// Generation 1 forces an immediate refresh on the first tick.
		if (s.generation == 1 || time % 20 == Math.floorMod(e.getId(), 20)) {
			refreshPotions(e);
		}
		// Equipment is re-read only after an equipment change event, and dynamicAttributes below
		// uses the cached values.
		if (s.equipmentDirty) {
			readEquipment(e, s);
		}
		dynamicAttributes(e, s);
		// Once a second, a positive spell penalty costs 1 point of SPELL_CURSE damage; onDamage
		// excludes that type from its own penalty multiplier.
		if (has(e, "curse_of_spell") && time % 20 == Math.floorMod(e.getId(), 20) && spellPenalty(e, s) > 0) {
			e.hurt(source(e, CoPDamageTypeGen.SPELL_CURSE, null), 1);
		}
		if (angelic(e, "angelic_wing", CoPConfig.SERVER.angelic.angelicWingRealityIndex.get()) && e.isFallFlying()) {
			Vec3 motion = e.getDeltaMovement();
			double length = motion.length();
			// Scaling by 1 + boost / length adds a fixed amount to the speed. For example, a
			// length of 1.0 with a boost of 0.05 becomes 1.05. Very slow or already fast gliding
			// is left unchanged.
			if (length > 0.2 && length < CoPConfig.SERVER.angelic.angelicWingMaxSpeed.get()) {
				e.setDeltaMovement(motion.scale(1 + CoPConfig.SERVER.angelic.angelicWingBoost.get() / length));
			}
		}
		if (time % 20 == Math.floorMod(e.getId(), 20)
				&& ready(e, "abyssal_watcher", CoPConfig.SERVER.abyssal.abyssalWatcherRealityIndex.get())) {
			// Once a second, heals depth × regen × max health, which is nothing at or above Y 0.
			e.heal((float) (depth(e) * CoPConfig.SERVER.abyssal.abyssalWatcherRegen.get() * e.getMaxHealth()));
		}
		// Pays out the healing buffered by shadow_convergence in damage events. Non-finite sums
		// are dropped, the cast is bounded by Float.MAX_VALUE, and the buffer is zeroed either
		// way.
		if (s.heal > 0 && Double.isFinite(s.heal)) {
			e.heal((float) Math.min(Float.MAX_VALUE, s.heal));
		}
		s.heal = 0;
		// Without the item, pending shadow hits are discarded so no explosion fires.
		if (!has(e, "shadow_consolidation")) {
			s.shadowHits.clear();
		}
		if (!s.shadowHits.isEmpty() && time >= s.shadowExecute) {
			explodeShadow(e, s);
		}
		// Losing a curse wipes its marks at once; the Marks objects themselves are dropped later
		// by pruneMarks once they are empty.
		if (!has(e, "curse_of_tension")) {
			for (Marks m : s.marks.values()) {
				m.brave.clear();
				m.terrorUntil = Long.MIN_VALUE;
			}
		}
		if (!has(e, "curse_of_prudence")) {
			for (Marks m : s.marks.values()) {
				m.fear.clear();
			}
		}
		// Expiry of old marks is done only once a second.
		if (time % 20 == Math.floorMod(e.getId(), 20)) {
			pruneMarks(s, time);
		}
		Iterator<Applied> iterator = s.modifiers.values().iterator();
		// Anything still carrying an older generation was not re-applied this tick because its
		// condition failed; removing it through the iterator keeps the map walk valid.
		while (iterator.hasNext()) {
			Applied applied = iterator.next();
			if (applied.generation != s.generation) {
				AttributeInstance ins = e.getAttribute(applied.attribute);
				if (ins != null) {
					ins.removeModifier(applied.id);
				}
				iterator.remove();
			}
		}
		// Removing health modifiers above can lower max health below current health, so health is
		// clamped.
		if (e.getHealth() > e.getMaxHealth()) {
			e.setHealth(e.getMaxHealth());
		}
	}

	/**
	 * Drops the entity's State and everything it put on the entity. Cooldowns are parked in
	 * COOLDOWNS only when the entity is alive and at least one of the four is still in the future.
	 * For example, angelicReady 1200 at time 1000 is kept. The other cooldown fields are not kept.
	 */
	public static void clear(LivingEntity e) {
		State s = STATES.remove(e);
		if (s == null) {
			return;
		}
		if (e.isAlive()
				&& Math.max(Math.max(s.angelicReady, s.abyssReady), Math.max(s.walkReady, s.crystalReady)) > now(e)) {
			COOLDOWNS.put(e, new long[]{s.angelicReady, s.abyssReady, s.walkReady, s.crystalReady});
		}
		for (Applied applied : s.modifiers.values()) {
			AttributeInstance ins = e.getAttribute(applied.attribute);
			if (ins != null) {
				ins.removeModifier(applied.id);
			}
		}
		// Markers are removed only if the entity still carries the instances this class installed.
		removeMarker(e, s, CoPEffects.AWAKENING);
		removeMarker(e, s, CoPEffects.SPIRIT_WALK);
		if (e.isAlive() && e.getHealth() > e.getMaxHealth()) {
			e.setHealth(e.getMaxHealth());
		}
	}

	/**
	 * Installs or updates one transient modifier under the stable id for name and stamps it with
	 * the current generation. A non-finite amount or a missing attribute returns before stamping,
	 * so an older modifier of that name is removed at the end of the tick.
	 */
	private static void apply(LivingEntity e, State s, String name, Holder<Attribute> attribute,
			AttributeModifier.Operation operation, double amount) {
		if (!Double.isFinite(amount)) {
			return;
		}
		AttributeInstance ins = e.getAttribute(attribute);
		if (ins == null) {
			return;
		}
		Applied applied = s.modifiers.get(name);
		if (applied == null) {
			ResourceLocation id = IDS.computeIfAbsent(name,
					key -> ResourceLocation.fromNamespaceAndPath("taltalio", "love/" + key));
			applied = new Applied(attribute, id);
			s.modifiers.put(name, applied);
		}
		applied.generation = s.generation;
		AttributeModifier old = ins.getModifier(applied.id);
		// Exact match on amount and operation leaves the modifier alone, so the attribute is not
		// rebuilt every tick.
		if (old != null && old.amount() == amount && old.operation() == operation) {
			return;
		}
		if (old != null) {
			// AttributeInstance rejects a second modifier with an id it already holds, so the old
			// one must go first.
			ins.removeModifier(applied.id);
		}
		ins.addTransientModifier(new AttributeModifier(applied.id, amount, operation));
	}

	/**
	 * Called once a second, so the 40 to 60 tick durations outlast the 20-tick gap between
	 * refreshes.
	 */
	private static void refreshPotions(LivingEntity e) {
		potion(e, "mini_beacon_speed", MobEffects.MOVEMENT_SPEED, 40, 1);
		potion(e, "mini_beacon_haste", MobEffects.DIG_SPEED, 40, 1);
		potion(e, "mini_beacon_strength", MobEffects.DAMAGE_BOOST, 40, 1);
		potion(e, "mini_beacon_jump", MobEffects.JUMP, 40, 1);
		potion(e, "mini_beacon_resistance", MobEffects.DAMAGE_RESISTANCE, 40, 1);
		potion(e, "mini_beacon_regen", MobEffects.REGENERATION, 60, 1);
		potion(e, "charm_of_night_vision", MobEffects.NIGHT_VISION, 440, 0);
		potion(e, "orb_of_fire_rejection", MobEffects.FIRE_RESISTANCE, 40, 1);
		// The spirit walk effect is shown only while its revival cooldown has elapsed, matching
		// the bonuses in dynamicAttributes.
		if (ready(e, "evil_spirit_walk", CoPConfig.SERVER.evil.evilSpiritWalkRealityIndex.get())
				&& now(e) >= state(e).walkReady) {
			refreshMarker(e, state(e), CoPEffects.SPIRIT_WALK, 40, 0);
		}
	}

	private static void potion(LivingEntity e, String item, Holder<MobEffect> effect, int duration, int amplifier) {
		if (has(e, item)) {
			refresh(e, effect, duration, amplifier);
		}
	}

	/**
	 * Re-adds the effect only when it is missing, weaker, or shorter than requested. For example,
	 * Speed at amplifier 1 with 25 ticks left is renewed to 40 ticks, while amplifier 2 with 100
	 * ticks is left alone.
	 */
	private static void refresh(LivingEntity e, Holder<MobEffect> effect, int duration, int amplifier) {
		MobEffectInstance old = e.getEffect(effect);
		if (old == null || old.getAmplifier() < amplifier || old.getDuration() < duration) {
			e.addEffect(new MobEffectInstance(effect, duration, amplifier, true, true));
		}
	}

	// Only refreshes effect instances installed by this class; foreign instances are left alone
	private static void refreshMarker(LivingEntity e, State s, Holder<MobEffect> effect, int duration,
			int amplifier) {
		// The instance counts as still owned only if it is the recorded object, is not infinite,
		// has the recorded amplifier, and has no more time left than the install allowed, with 1
		// tick of slack. For example, installed at 100 for 40 ticks, so expiring at 140, it may
		// show at most 21 ticks at time 120. Otherwise the marker is forgotten and the foreign
		// instance is left untouched.
		MobEffectInstance current = e.getEffect(effect);
		Marker owned = s.markers.get(effect);
		if (current != null && (owned == null || current != owned.instance || current.isInfiniteDuration()
				|| current.getAmplifier() != owned.amplifier
				|| current.getDuration() > owned.expires - now(e) + 1)) {
			s.markers.remove(effect);
			return;
		}
		// Already at the wanted amplifier with enough time left, so nothing is done.
		if (current != null && current.getAmplifier() == amplifier && current.getDuration() >= duration) {
			return;
		}
		// A different amplifier is removed first so that the new instance replaces it.
		if (current != null && current.getAmplifier() != amplifier) {
			e.removeEffect(effect);
		}
		e.addEffect(new MobEffectInstance(effect, duration, amplifier, true, true));
		// Reads back what the entity actually holds after addEffect, and records ownership only if
		// the requested amplifier took hold.
		MobEffectInstance installed = e.getEffect(effect);
		if (installed != null && installed.getAmplifier() == amplifier) {
			s.markers.put(effect, new Marker(installed, amplifier, now(e) + installed.getDuration()));
		}
	}

	// Removes the effect only if it is still the instance installed by this class
	private static void removeMarker(LivingEntity e, State s, Holder<MobEffect> effect) {
		// The marker entry is dropped in every case; the effect itself is removed only when the
		// ownership test passes.
		Marker owned = s.markers.remove(effect);
		MobEffectInstance current = e.getEffect(effect);
		if (owned != null && current == owned.instance && !current.isInfiniteDuration()
				&& current.getAmplifier() == owned.amplifier
				&& current.getDuration() <= owned.expires - now(e) + 1) {
			e.removeEffect(effect);
		}
	}

	/**
	 * True when the stack gives any ATTACK_DAMAGE modifier in the main hand; the one-element array
	 * lets the lambda set the flag.
	 */
	private static boolean hasMeleeAttribute(ItemStack stack) {
		boolean[] found = {false};
		stack.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
			if (attribute.equals(Attributes.ATTACK_DAMAGE)) {
				found[0] = true;
			}
		});
		return found[0];
	}

	/**
	 * Rebuilds the cached equipment figures. Each slot's weight is the sum of 2^(level - 1) over
	 * its enchantments; for example, levels 5 and 3 give 16 + 4 = 20. Capping the exponent at 1023
	 * keeps the power a finite double.
	 */
	private static void readEquipment(LivingEntity e, State s) {
		s.armorCurses = 0;
		s.cursedArmor = 0;
		s.weaponReach.clear();
		// Collects the main-hand reach modifier ids so the proximity limit keeps the weapon's own
		// reach.
		e.getMainHandItem().forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
			if (attribute.equals(Attributes.ENTITY_INTERACTION_RANGE)) {
				s.weaponReach.add(modifier.id());
			}
		});
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			ItemStack stack = e.getItemBySlot(slot);
			double weight = 0;
			int curses = 0;
			ItemEnchantments enchantments = stack.getAllEnchantments(e.registryAccess()
					.lookupOrThrow(Registries.ENCHANTMENT));
			for (Object2IntMap.Entry<Holder<Enchantment>> enchantment : enchantments.entrySet()) {
				int level = enchantment.getIntValue();
				if (level > 0) {
					weight += Math.pow(2, Math.min(1023, level - 1));
				}
				if (enchantment.getKey().is(EnchantmentTags.CURSE)) {
					curses++;
				}
			}
			int index = slot.ordinal();
			s.enchantWeights[index] = weight;
			// Empty stacks count as enchantability 0.
			s.enchantValues[index] = stack.isEmpty() ? 0 : stack.getEnchantmentValue();
			// The number of enchantment entries in the slot, read by spell_singularity; an empty
			// slot gives 0.
			s.enchantKinds[index] = enchantments.size();
			// Only humanoid armor slots feed the curse counts used by curse_redirection.
			if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
				s.armorCurses += curses;
				if (curses > 0) {
					s.cursedArmor++;
				}
			}
		}
		s.equipmentDirty = false;
	}

	/**
	 * Sums, over all slots, max(0, weight / (tolerance + enchantability) / tolerance × load − 1),
	 * where tolerance is SPELL but at least 1. For example, weight 20, enchantability 10, SPELL 1
	 * and load 1 give 20 / 11 − 1 ≈ 0.82. Equipment is re-read if dirty because onDamage can call
	 * this before the next tick.
	 */
	private static double spellPenalty(LivingEntity e, State s) {
		if (s.equipmentDirty) {
			readEquipment(e, s);
		}
		double tolerance = Math.max(1, value(e, CoPAttrs.SPELL));
		double total = 0;
		for (int i = 0; i < s.enchantWeights.length; i++) {
			total += Math.max(0, s.enchantWeights[i] / (tolerance + s.enchantValues[i]) / tolerance
					* CoPConfig.SERVER.curse.curseOfSpellLoadFactor.get() - 1);
		}
		// Capped so the float casts done by the callers stay finite.
		return Math.min(Float.MAX_VALUE, total);
	}

	/**
	 * Depth counts steps below Y 0, with Y 0 and above giving 0. For example, Y −33 with step 16
	 * gives −floor(−2.06) = 3. abyssal_will switches to its own step size, and a step below 1 is
	 * treated as 1.
	 */
	private static int depth(LivingEntity e) {
		if (e.getY() > 0) {
			return 0;
		}
		int step = ready(e, "abyssal_will", CoPConfig.SERVER.abyssal.abyssalWillRealityIndex.get())
				? CoPConfig.SERVER.abyssal.abyssalWillDepthStep.get() : CoPConfig.SERVER.abyssal.abyssalDepthStep.get();
		return (int) -Math.floor(e.getY() / Math.max(1, step));
	}

	/**
	 * Wraps the given damage type; attacker may be null, as it is for the spell curse tick.
	 */
	private static DamageSource source(LivingEntity e, ResourceKey<DamageType> type, LivingEntity attacker) {
		return new DamageSource(CoPDamageTypeGen.forKey(e.level(), type), attacker);
	}

	/**
	 * Excludes damage that bypasses invulnerability or effects, so such damage is never redirected
	 * or reduced by the checks that use this.
	 */
	private static boolean ordinary(DamageSource source) {
		return !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && !source.is(DamageTypeTags.BYPASSES_EFFECTS);
	}

	/**
	 * Runs every tick. Each satisfied branch calls apply, which stamps its modifiers, and any
	 * branch that does not run leaves its modifiers unstamped, so the cleanup in tick removes
	 * them.
	 */
	private static void dynamicAttributes(LivingEntity e, State s) {
		CoPConfig.Server c = CoPConfig.SERVER;
		if (has(e, "curse_of_inertia")) {
			// Attack speed is limited but the item's base attack speed modifier is kept.
			limit(e, s, "inertia", Attributes.ATTACK_SPEED, c.curse.curseOfInertiaCap.get(),
					c.curse.curseOfInertiaBase.get(), c.curse.curseOfInertiaBonus.get(), true);
		}
		if (has(e, "curse_of_proximity")) {
			// The cap is truncated to an int before use.
			limit(e, s, "proximity", Attributes.ENTITY_INTERACTION_RANGE, c.curse.curseOfProximityCap.get().intValue(),
					c.curse.curseOfProximityBase.get(), c.curse.curseOfProximityBonus.get(), true);
		}
		if (has(e, "curse_of_flesh")) {
			// With threshold −1 and bonus 0 the final multiplier is always 1, so this only cancels
			// positive max health modifiers, including the weapon's.
			limit(e, s, "flesh", Attributes.MAX_HEALTH, Double.MAX_VALUE, -1, 0, false);
		}
		if (angelic(e, "angelic_bless", c.angelic.angelicBlessRealityIndex.get())) {
			apply(e, s, "angelic_bless_absorb", L2DamageTracker.ABSORB, AttributeModifier.Operation.ADD_VALUE,
					c.angelic.angelicBlessAbsorption.get());
			// A negative ADD_MULTIPLIED_TOTAL on REDUCTION scales it down; for example, a
			// configured 0.2 gives × 0.8.
			apply(e, s, "angelic_bless_reduction", L2DamageTracker.REDUCTION,
					AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, -c.angelic.angelicBlessDamageReduction.get());
		}
		if (angelic(e, "angelic_descent", c.angelic.angelicDescentRealityIndex.get())) {
			apply(e, s, "angelic_descent", Attributes.ATTACK_DAMAGE,
					AttributeModifier.Operation.ADD_MULTIPLIED_BASE, c.angelic.angelicDescentMeleeBonus.get());
		}
		// Computed once for all the abyssal branches that follow.
		int depth = depth(e);
		if (depth > 0 && ready(e, "abyssal_treasure", c.abyssal.abyssalTreasureRealityIndex.get())) {
			apply(e, s, "abyssal_treasure", Attributes.LUCK, AttributeModifier.Operation.ADD_VALUE, depth);
		}
		if (depth > 0 && ready(e, "abyssal_shell", c.abyssal.abyssalShellRealityIndex.get())) {
			apply(e, s, "abyssal_shell_armor", Attributes.ARMOR,
					AttributeModifier.Operation.ADD_MULTIPLIED_BASE, depth * c.abyssal.abyssalShellBonus.get());
			apply(e, s, "abyssal_shell_toughness", Attributes.ARMOR_TOUGHNESS,
					AttributeModifier.Operation.ADD_MULTIPLIED_BASE, depth * c.abyssal.abyssalShellBonus.get());
		}
		if (ready(e, "barbaric_instinct", c.barbaric.barbaricInstinctRealityIndex.get())) {
			barbaric(e, s, "instinct");
		}
		if (ready(e, "barbaric_wrath", c.barbaric.barbaricWrathRealityIndex.get())) {
			barbaric(e, s, "wrath");
			apply(e, s, "barbaric_wrath_crit", L2DamageTracker.CRIT_DMG, AttributeModifier.Operation.ADD_VALUE,
					c.barbaric.barbaricWrathCritBonus.get());
			apply(e, s, "barbaric_wrath_toughness", Attributes.ARMOR_TOUGHNESS,
					AttributeModifier.Operation.ADD_VALUE, c.barbaric.barbaricWrathToughBonus.get());
		}
		if (ready(e, "barbaric_roar", c.barbaric.barbaricRoarRealityIndex.get())) {
			barbaric(e, s, "roar");
			apply(e, s, "barbaric_roar_attack", Attributes.ATTACK_DAMAGE,
					AttributeModifier.Operation.ADD_MULTIPLIED_BASE, c.barbaric.barbaricRoarAttack.get());
			apply(e, s, "barbaric_roar_reduction", L2DamageTracker.REDUCTION,
					AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, -c.barbaric.barbaricRoarReduction.get());
		}
		if (ready(e, "barbaric_blade", c.barbaric.barbaricBladeRealityIndex.get())) {
			barbaric(e, s, "blade");
			apply(e, s, "barbaric_blade_attack", Attributes.ATTACK_DAMAGE,
					AttributeModifier.Operation.ADD_MULTIPLIED_BASE, c.barbaric.barbaricBladeAttack.get());
			apply(e, s, "barbaric_blade_projectile", L2DamageTracker.BOW_STRENGTH,
					AttributeModifier.Operation.ADD_VALUE, c.barbaric.barbaricBladeProjectile.get());
		}
		if (ready(e, "primal_force", c.barbaric.primalForceRealityIndex.get())) {
			barbaric(e, s, "primal_force");
			// Uses max health as it stands now, after any max health limit applied earlier in this
			// tick.
			apply(e, s, "primal_force_armor", Attributes.ARMOR, AttributeModifier.Operation.ADD_VALUE,
					e.getMaxHealth() * c.barbaric.primalForceSelfArmor.get());
		}
		if (ready(e, "evil_spirit_awakening", c.evil.evilSpiritAwakeningRealityIndex.get())) {
			// Keeps kills younger than the configured duration, and at most the newest five. Their
			// count scales the bonuses, and the marker lasts until the oldest kill ages out. For
			// example, with duration 200, kills at 1000 and 1100 and time 1150, the threshold is
			// 950, the marker duration is 50 and the amplifier is min(2, max) − 1 = 1.
			long threshold = now(e) - c.evil.evilSpiritAwakeningDuration.get();
			s.awakening.removeIf(time -> time < threshold);
			while (s.awakening.size() > 5) {
				s.awakening.remove(0);
			}
			if (!s.awakening.isEmpty()) {
				int size = s.awakening.size();
				apply(e, s, "awakening_magic", L2DamageTracker.MAGIC_FACTOR, AttributeModifier.Operation.ADD_VALUE,
						size * c.evil.evilSpiritAwakeningMagicBonus.get());
				apply(e, s, "awakening_reduction", L2DamageTracker.REDUCTION,
						AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL,
						-size * c.evil.evilSpiritAwakeningReduction.get());
				int duration = (int) Math.max(1, s.awakening.get(0) - threshold);
				refreshMarker(e, s, CoPEffects.AWAKENING, duration,
						Math.max(0, Math.min(size, c.evil.evilSpiritAwakeningMaxLevel.get()) - 1));
			} else {
				removeMarker(e, s, CoPEffects.AWAKENING);
			}
		} else {
			s.awakening.clear();
			removeMarker(e, s, CoPEffects.AWAKENING);
		}
		// Bonuses last only while the revival cooldown has elapsed; a revival sets walkReady, so
		// they lapse and the marker is removed.
		if (ready(e, "evil_spirit_walk", c.evil.evilSpiritWalkRealityIndex.get()) && now(e) >= s.walkReady) {
			apply(e, s, "spirit_walk_magic", L2DamageTracker.MAGIC_FACTOR, AttributeModifier.Operation.ADD_VALUE,
					c.evil.evilSpiritWalkMagicBonus.get());
			apply(e, s, "spirit_walk_attack", Attributes.ATTACK_DAMAGE,
					AttributeModifier.Operation.ADD_MULTIPLIED_BASE, c.evil.evilSpiritWalkAtkBonus.get());
		} else {
			removeMarker(e, s, CoPEffects.SPIRIT_WALK);
		}
		if (e.isSprinting() && ready(e, "wind_thrust", c.elemental.windThrustRealityIndex.get())) {
			apply(e, s, "wind_thrust_speed", Attributes.MOVEMENT_SPEED,
					AttributeModifier.Operation.ADD_MULTIPLIED_BASE, c.elemental.windThrustSpeed.get());
			apply(e, s, "wind_thrust_attack", Attributes.ATTACK_DAMAGE,
					AttributeModifier.Operation.ADD_MULTIPLIED_BASE, c.elemental.windThrustDamage.get());
		}
		// ATTACK_SPEED here already reflects the inertia limit applied earlier in this same call.
		if (ready(e, "earth_crush", c.elemental.earthCrushRealityIndex.get())
				&& value(e, Attributes.ATTACK_SPEED) <= c.elemental.earthCrushThreshold.get()) {
			apply(e, s, "earth_crush", L2DamageTracker.CRIT_DMG, AttributeModifier.Operation.ADD_VALUE,
					c.elemental.earthCrushBonus.get());
		}
		if (ready(e, "flaming_explosion", c.elemental.flamingExplosionRealityIndex.get())) {
			apply(e, s, "flaming_explosion", L2DamageTracker.EXPLOSION_FACTOR, AttributeModifier.Operation.ADD_VALUE,
					c.elemental.flamingExplosionBonus.get());
		}
		if (e.isInWaterOrBubble() && ready(e, "waving_spell", c.elemental.wavingSpellRealityIndex.get())) {
			apply(e, s, "waving_spell", L2DamageTracker.MAGIC_FACTOR, AttributeModifier.Operation.ADD_VALUE,
					c.elemental.wavingSpellBonus.get());
		}
		if (ready(e, "curse_redirection", c.elemental.curseRedirectionRealityIndex.get())) {
			apply(e, s, "curse_redirection_magic", L2DamageTracker.MAGIC_FACTOR,
					AttributeModifier.Operation.ADD_VALUE, s.armorCurses * c.elemental.curseRedirectionBonus.get());
			// Each cursed armor piece adds 1 SPELL, which in turn raises spellPenalty's tolerance.
			apply(e, s, "curse_redirection_spell", CoPAttrs.SPELL, AttributeModifier.Operation.ADD_VALUE,
					s.cursedArmor);
		}
		if (has(e, "spell_singularity")) {
			// Reality is truncated, and the check passes only if no slot has more enchantment
			// entries than that. For example, r = 2 fails when any slot holds 3 enchantments;
			// empty slots always pass.
			int r = (int) reality(e);
			boolean pass = true;
			for (int kinds : s.enchantKinds) {
				if (kinds > r) {
					pass = false;
					break;
				}
			}
			if (pass) {
				apply(e, s, "spell_singularity_spell", CoPAttrs.SPELL, AttributeModifier.Operation.ADD_VALUE,
						r * c.compat.spellSingularitySpellBonusPerReality.get());
				apply(e, s, "spell_singularity_magic", L2DamageTracker.MAGIC_FACTOR,
						AttributeModifier.Operation.ADD_VALUE,
						r * c.compat.spellSingularityMagicDamageBonusPerReality.get());
			}
		}
	}

	/**
	 * Each barbaric item gets its own modifier name, so their magic debuffs stack.
	 */
	private static void barbaric(LivingEntity e, State s, String part) {
		apply(e, s, "barbaric_" + part + "_magic", L2DamageTracker.MAGIC_FACTOR,
				AttributeModifier.Operation.ADD_VALUE, -CoPConfig.SERVER.barbaric.magicDamageDebuff.get());
	}

	// Cancels positive modifiers (except the weapon's own) and caps or boosts the remaining value
	private static void limit(LivingEntity e, State s, String part, Holder<Attribute> type, double cap,
			double threshold, double bonus, boolean preserveWeapon) {
		AttributeInstance ins = e.getAttribute(type);
		if (ins == null) {
			return;
		}
		// The prefix both names this method's three modifiers and lets the scan below skip them,
		// so last tick's compensation is not counted as foreign. A modifier here looks like
		// taltalio:love/limit_inertia_add.
		String prefix = "limit_" + part;
		Set<ResourceLocation> weapon = !preserveWeapon ? Collections.emptySet() : type == Attributes.ATTACK_SPEED ?
				WEAPON_SPEED : s.weaponReach;
		double add = 0;
		double base = 0;
		double total = 1;
		double remainingAdd = 0;
		double remainingBase = 0;
		double remainingTotal = 1;
		// Positive modifiers are gathered for cancelling, except ADD_VALUE modifiers from the
		// weapon. Everything else, including those weapon modifiers, stays in the remaining totals
		// that make up the baseline.
		for (AttributeModifier modifier : ins.getModifiers()) {
			if (modifier.id().toString().startsWith("taltalio:love/" + prefix)) {
				continue;
			}
			double v = modifier.amount();
			switch (modifier.operation()) {
				case ADD_VALUE -> {
					if (v > 0 && !weapon.contains(modifier.id())) {
						add += v;
					} else {
						remainingAdd += v;
					}
				}
				case ADD_MULTIPLIED_BASE -> {
					if (v > 0) {
						base += v;
					} else {
						remainingBase += v;
					}
				}
				case ADD_MULTIPLIED_TOTAL -> {
					if (v > 0) {
						total *= 1 + v;
					} else {
						remainingTotal *= 1 + v;
					}
				}
			}
		}
		// Flat and base-multiplied gains are cancelled by modifiers of the opposite sign, and the
		// total-multiplied gains are divided out by the final modifier.
		apply(e, s, prefix + "_add", type, AttributeModifier.Operation.ADD_VALUE, -add);
		apply(e, s, prefix + "_base", type, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, -base);
		// The baseline is the attribute with only the kept modifiers. Above the cap it is scaled
		// down to the cap; at or below the threshold it gets the bonus. For example, base 4 with
		// weapon −2.4 gives 1.6; with threshold 2 and bonus 0.2 the target multiplier is 1.2. If a
		// foreign × 1.1 total remains, the final modifier is 1.2 / 1.1 − 1 ≈ 0.09.
		double baseline = (ins.getBaseValue() + remainingAdd) * (1 + remainingBase) * remainingTotal;
		double multiplier = baseline > cap && baseline > 0 ? cap / baseline : baseline <= threshold ? 1 + bonus : 1;
		apply(e, s, prefix + "_total", type, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, multiplier / total - 1);
	}

	/**
	 * Brave tokens expire after mature + effective time and fear marks after the prudence
	 * duration. For example, with 20 + 100, a token set at 1000 survives through 1120. A Marks
	 * object is dropped once both lists are empty and its terror is over.
	 */
	private static void pruneMarks(State s, long time) {
		int braveAge = CoPConfig.SERVER.curse.curseOfTensionTokenMatureTime.get()
				+ CoPConfig.SERVER.curse.curseOfTensionTokenEffectiveTime.get();
		int fearAge = CoPConfig.SERVER.curse.curseOfPrudenceDuration.get();
		s.marks.values().removeIf(m -> {
			m.brave.removeIf(t -> time > t + braveAge);
			m.fear.removeIf(t -> time >= t + fearAge);
			return m.brave.isEmpty() && m.fear.isEmpty() && m.terrorUntil < time;
		});
	}

	/**
	 * Only mob-attack sources from active attackers are considered. The chance is depth ×
	 * configured chance; for example, depth 3 with 0.1 gives 30%, and depth 10 or more always
	 * succeeds.
	 */
	@Override
	public void onCreateSource(CreateSourceEvent event) {
		LivingEntity e = event.getAttacker();
		if (e == null || !LoveSharing.active(e) || event.getResult() == null || event.getResult().toRoot() !=
				L2DamageTypes.MOB_ATTACK) {
			return;
		}
		if (ready(e, "abyssal_crown", CoPConfig.SERVER.abyssal.abyssalCrownRealityIndex.get()) &&
				depth(e) * CoPConfig.SERVER.abyssal.abyssalCrownChance.get() > e.getRandom().nextDouble()) {
			event.enable(DefaultDamageState.BYPASS_MAGIC);
		}
	}

	/**
	 * Target-side checks run first, and the first one that matches returns true, skipping every
	 * attacker-side check. Attacker-side code runs only for active attackers and for sources other
	 * than NO_SCALE.
	 */
	@Override
	public boolean onAttack(DamageData.Attack cache) {
		LivingEntity target = cache.getTarget();
		LivingEntity attacker = cache.getAttacker();
		DamageSource source = cache.getSource();
		CoPConfig.Server c = CoPConfig.SERVER;
		if (LoveSharing.active(target)) {
			if (angelic(target, "angelic_wing", c.angelic.angelicWingRealityIndex.get()) && (source.is(DamageTypes.FALL) ||
					source.is(DamageTypes.FLY_INTO_WALL))) {
				return true;
			}
			if (ready(target, "hellfire_reformation", c.hell.hellfireReformationRealityIndex.get()) &&
					source.is(LCDamageTypes.SOUL_FLAME)) {
				return true;
			}
			if (ready(target, "abyssal_will", c.abyssal.abyssalWillRealityIndex.get()) &&
					target.hasEffect(CoPEffects.ABYSSAL_PROTECTION) &&
					source.is(DamageTypeTags.BYPASSES_ENCHANTMENTS)) {
				return true;
			}
			// Gives the attacking mob flat armor proportional to its own max health under a fixed
			// id. The modifier is replaced when the amount changes and is never removed here.
			if (attacker instanceof Mob mob && ready(target, "primal_force", c.barbaric.primalForceRealityIndex.get())) {
				AttributeInstance armor = mob.getAttribute(Attributes.ARMOR);
				ResourceLocation id = ResourceLocation.fromNamespaceAndPath("curseofpandora", "primal_force_bonus");
				double amount = mob.getMaxHealth() * c.barbaric.primalForceTargetArmor.get();
				if (armor != null) {
					AttributeModifier old = armor.getModifier(id);
					if (old == null || old.amount() != amount) {
						if (old != null) {
							armor.removeModifier(id);
						}
						armor.addTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
					}
				}
			}
			// Redirects an ordinary attack from a living non-undead mob to a random undead nearby
			// that is not allied with the target. The cooldown is spent only when a candidate
			// exists.
			if (ordinary(source) && attacker instanceof Mob mobAttacker) {
				if (!mobAttacker.getType().is(EntityTypeTags.UNDEAD) && ready(target, "cursed_soul_crystal",
						c.hell.cursedSoulCrystalRealityIndex.get())) {
					State s = state(target);
					if (now(target) >= s.crystalReady) {
						double range = c.hell.cursedSoulCrystalRange.get();
						// The inflated box is only a coarse search; the distance check narrows it
						// to a sphere of the given range.
						List<Mob> candidates = target.level().getEntitiesOfClass(Mob.class, target.getBoundingBox().inflate(range),
								candidate -> candidate.isAlive() && candidate.getType().is(EntityTypeTags.UNDEAD) &&
										candidate.distanceToSqr(target) <= range * range && candidate != target && !allied(target, candidate));
						if (!candidates.isEmpty()) {
							Mob redirect = candidates.get(target.getRandom().nextInt(candidates.size()));
							s.crystalReady = now(target) + c.hell.cursedSoulCrystalTriggerCoolDown.get();
							float damage = cache.getDamageOriginal();
							// The redirected hit runs later through the scheduler, with the
							// original damage and source, and only if the mob is still alive then.
							SchedulerHandler.schedule(() -> {
								if (redirect.isAlive()) {
									redirect.hurt(source, damage);
								}
							});
							return true;
						}
					}
				}
			}
		}
		if (attacker == null || !LoveSharing.active(attacker) || source.is(L2DamageTypes.NO_SCALE)) {
			return false;
		}
		State s = state(attacker);
		// terrorUntil is set in onDamageFinalized, when this entity took a heavy hit from the
		// current target, and it blocks attacks on that target until it expires.
		if (has(attacker, "curse_of_tension")) {
			Marks marks = s.marks.get(target.getUUID());
			if (marks != null && marks.terrorUntil >= now(attacker)) {
				return true;
			}
		}
		// Requires a direct hit by the attacker itself, holding an item that gives main-hand
		// attack damage; heals a fraction of max health and then starts the cooldown.
		if (ready(attacker, "barbaric_instinct", c.barbaric.barbaricInstinctRealityIndex.get()) && now(attacker) >= s.instinctReady
				&& source.getDirectEntity() == attacker && hasMeleeAttribute(attacker.getMainHandItem())) {
			attacker.heal((float) (c.barbaric.barbaricInstinctHeal.get() * attacker.getMaxHealth()));
			s.instinctReady = now(attacker) + c.barbaric.barbaricInstinctCoolDown.get();
		}
		if (ready(attacker, "crown_of_demon", c.hell.crownOfDemonRealityIndex.get())) {
			int range = c.hell.crownOfDemonRange.get();
			// Rescanning for peons happens at most once every 20 ticks; in between, the cached
			// weak references are reused.
			if (now(attacker) >= s.peonsRefresh) {
				s.peonsRefresh = now(attacker) + 20;
				s.peons.clear();
				for (Mob mob : attacker.level().getEntitiesOfClass(Mob.class, attacker.getBoundingBox().inflate(range),
						LovePandoraEffects::peon)) {
					s.peons.add(new WeakReference<>(mob));
				}
			}
			for (WeakReference<Mob> reference : s.peons) {
				Mob mob = reference.get();
				// Only idle peons that are not allied with the victim are pointed at it.
				if (mob != null && mob.isAlive() && mob.getTarget() == null && mob != target && !allied(mob, target)) {
					mob.setTarget(target);
				}
			}
		}
		return false;
	}

	/**
	 * Adds attacker-side hurt modifiers, skipping NO_SCALE sources and inactive attackers.
	 */
	@Override
	public void onHurt(DamageData.Offence cache) {
		if (cache.getSource().is(L2DamageTypes.NO_SCALE)) {
			return;
		}
		LivingEntity e = cache.getAttacker();
		if (e == null || !LoveSharing.active(e)) {
			return;
		}
		LivingEntity target = cache.getTarget();
		CoPConfig.Server c = CoPConfig.SERVER;
		State s = state(e);
		long time = now(e);
		// Counts tokens whose age lies in (mature, mature + effective]. For example, with 20 and
		// 100, a hit at 1000 counts from 1021 through 1120. The multiplier is 1 + min(count, max)
		// × bonus, so 3 tokens with max 2 and bonus 0.1 give × 1.2. The current hit is then added
		// as a new token.
		if (has(e, "curse_of_tension") && e != target) {
			Marks marks = s.marks.computeIfAbsent(target.getUUID(), ignored -> new Marks());
			int count = 0;
			for (long hit : marks.brave) {
				if (time > hit + c.curse.curseOfTensionTokenMatureTime.get() && time <=
						hit + c.curse.curseOfTensionTokenMatureTime.get() + c.curse.curseOfTensionTokenEffectiveTime.get()) {
					count++;
				}
			}
			if (count > 0) {
				cache.addHurtModifier(DamageModifier.multTotal((float) (1 + Math.min(count,
						c.curse.curseOfTensionMaxLevel.get()) * c.curse.curseOfTensionDamageBonus.get()), DM_CURSE_TENSION));
			}
			marks.brave.add(time);
		}
		if (angelic(e, "angelic_descent", c.angelic.angelicDescentRealityIndex.get()) &&
				target.getType().is(EntityTypeTags.UNDEAD)) {
			cache.addHurtModifier(DamageModifier.multTotal((float) (1 + c.angelic.angelicDescentUndeadBonus.get()),
					DM_ANGELIC_DESCENT));
		}
		if (ready(e, "hellfire_skull", c.hell.hellfireSkullRealityIndex.get())) {
			MobEffectInstance flame = target.getEffect(LCEffects.FLAME);
			if (flame != null && flame.getDuration() >= c.hell.hellfireSkullMinimumDuration.get()) {
				// Raises flame by one level, capped at round(reality) − 1. For example, reality 4
				// caps the amplifier at 3, so amplifier 1 becomes 2 and amplifier 3 stays. The
				// copied instance keeps its duration.
				int amplifier = Math.min(flame.getAmplifier() + 1, (int) Math.round(reality(e)) - 1);
				if (amplifier > flame.getAmplifier()) {
					EffectUtil.addEffect(target, new EffectBuilder(new MobEffectInstance(flame)).setAmplifier(amplifier).ins, e);
				}
			}
		}
		if (ready(e, "hellfire_reformation", c.hell.hellfireReformationRealityIndex.get())) {
			MobEffectInstance flame = e.getEffect(LCEffects.FLAME);
			if (flame != null) {
				// Copies the attacker's own flame effect onto the target.
				EffectUtil.addEffect(target, new MobEffectInstance(flame), e);
			}
		}
		if (ready(e, "eye_of_cursed_souls", c.hell.eyeOfCursedSoulRealityIndex.get()) && time >= s.eyeReady) {
			s.eyeReady = time + c.hell.eyeOfCursedSoulCoolDown.get();
			double range = c.hell.eyeOfCursedSoulRange.get();
			for (Mob mob : target.level().getEntitiesOfClass(Mob.class, target.getBoundingBox().inflate(range),
					candidate -> candidate instanceof Enemy && candidate != target && candidate.distanceToSqr(target) <= range * range &&
							!allied(e, candidate))) {
				// Nearby enemies forget their current target and attacker, and then each takes 1
				// soul curse damage credited to itself.
				mob.setLastHurtByMob(null);
				mob.setTarget(null);
				SchedulerHandler.schedule(() -> {
					if (mob.isAlive()) {
						mob.hurt(source(mob, CoPDamageTypeGen.SOUL_CURSE, mob), 1);
					}
				});
			}
		}
		if (ready(e, "shadow_core", c.shadow.shadowCoreRealityIndex.get())) {
			// Duration is the per-index amount × rounded reality; the effect is added later, and
			// only if the target is still alive.
			int duration = c.shadow.shadowCoreDurationPerIndex.get() * (int) Math.round(reality(e));
			SchedulerHandler.schedule(() -> {
				if (target.isAlive()) {
					EffectUtil.addEffect(target, new MobEffectInstance(CoPEffects.SHADOW, duration), e);
				}
			});
		}
		if (ready(e, "shadow_reformation", c.shadow.shadowReformationRealityIndex.get()) &&
				target.hasEffect(CoPEffects.SHADOW) && cache.getSource().is(Tags.DamageTypes.IS_MAGIC)) {
			cache.addHurtModifier(DamageModifier.multTotal((float) (1 + c.shadow.shadowReformationBonus.get()),
					DM_SHADOW_BONUS));
		}
		// Compares health before this hit is applied.
		if (ready(e, "evil_spirit_curse", c.evil.evilSpiritCurseRealityIndex.get()) &&
				cache.getSource().is(Tags.DamageTypes.IS_MAGIC) &&
				target.getHealth() < target.getMaxHealth() * c.evil.evilSpiritCurseThreshold.get()) {
			cache.addHurtModifier(DamageModifier.multTotal((float) (1 + c.evil.evilSpiritCurseBonus.get()),
					DM_EVIL_SPIRIT_CURSE));
		}
	}

	/**
	 * Adds dealt-damage modifiers, first for an active attacker and then for an active target.
	 */
	@Override
	public void onDamage(DamageData.Defence cache) {
		if (cache.getSource().is(L2DamageTypes.NO_SCALE)) {
			return;
		}
		LivingEntity attacker = cache.getAttacker();
		LivingEntity target = cache.getTarget();
		CoPConfig.Server c = CoPConfig.SERVER;
		if (attacker != null && LoveSharing.active(attacker)) {
			State s = state(attacker);
			long time = now(attacker);
			if (has(attacker, "curse_of_prudence") && attacker != target) {
				Marks marks = s.marks.computeIfAbsent(target.getUUID(), ignored -> new Marks());
				// Expired fear marks are pruned here as well, because pruneMarks runs only once a
				// second.
				marks.fear.removeIf(t -> time >= t + c.curse.curseOfPrudenceDuration.get());
				// Damage is scaled by factor^count. For example, factor 0.8 with 2 recent hits
				// gives 0.64. Sources that bypass cooldown skip the scaling but still add a fear
				// mark.
				int count = Math.min(marks.fear.size(), c.curse.curseOfPrudenceMaxLevel.get());
				if (count > 0 && !cache.getSource().is(DamageTypeTags.BYPASSES_COOLDOWN)) {
					cache.addDealtModifier(DamageModifier.multTotal((float) Math.pow(c.curse.curseOfPrudenceDamageFactor.get(),
							count), DM_CURSE_PRUDENCE_SCALE));
				}
				marks.fear.add(time);
				// When a target that is not whitelisted has more health than the attacker, final
				// damage is capped at the configured fraction of the target's max health.
				if (!target.getType().is(CoPTagGen.PRUDENCE_WHITELIST) && target.getHealth() > attacker.getHealth()) {
					cache.addDealtModifier(DamageModifier.nonlinearFinal(9000, damage -> Math.min(damage,
							(float) (target.getMaxHealth() * c.curse.curseOfPrudenceMaxDamage.get())), DM_CURSE_PRUDENCE_CAP));
				}
			}
			if (has(attacker, "curse_of_spell")) {
				// Weakens outgoing damage by 1 / (1 + penalty × factor). For example, penalty 0.82
				// with factor 0.5 gives about 0.71.
				double penalty = spellPenalty(attacker, s);
				if (penalty > 0) {
					cache.addDealtModifier(DamageModifier.multTotal(
							(float) (1 / (1 + penalty * c.curse.curseOfSpellWeakenFactor.get())), DM_CURSE_SPELL_WEAKNESS));
				}
			}
			// Not offered while terror against this target is active. The cooldown is spent only
			// when the damage is actually raised to the minimum of health × base.
			Marks terror = s.marks.get(target.getUUID());
			if ((terror == null || terror.terrorUntil < time) && angelic(attacker, "angelic_punishment",
					c.angelic.angelicPunishmentRealityIndex.get())) {
				cache.addDealtModifier(DamageModifier.nonlinearMiddle(71, damage -> {
					float minimum = (float) (target.getHealth() * c.angelic.angelicPunishmentDamageBase.get());
					if (damage < minimum && time >= s.punishmentReady) {
						s.punishmentReady = time + c.angelic.angelicPunishmentCoolDown.get();
						return minimum;
					}
					return damage;
				}, DM_ANGELIC_PUNISHMENT));
			}
		}
		if (LoveSharing.active(target)) {
			// Incoming damage grows by 1 + penalty × factor, except the curse's own tick damage.
			if (has(target, "curse_of_spell") && !cache.getSource().is(CoPDamageTypeGen.SPELL_CURSE)) {
				double penalty = spellPenalty(target, state(target));
				if (penalty > 0) {
					cache.addDealtModifier(DamageModifier.multTotal((float) Math.min(Float.MAX_VALUE,
							1 + penalty * c.curse.curseOfSpellDamageFactor.get()), DM_CURSE_SPELL_DAMAGE));
				}
			}
			// Cuts ordinary non-magic damage from attackers that carry SHADOW.
			if (attacker != null && attacker.hasEffect(CoPEffects.SHADOW) &&
					ready(target, "shadow_reformation", c.shadow.shadowReformationRealityIndex.get()) &&
					!cache.getSource().is(Tags.DamageTypes.IS_MAGIC) && ordinary(cache.getSource())) {
				cache.addDealtModifier(DamageModifier.multTotal((float) (1 -
						c.shadow.shadowReformationReduction.get()), DM_SHADOW_REDUCTION));
			}
		}
	}

	@Override
	public void onDamageFinalized(DamageData.DefenceMax cache) {
		if (cache.getSource().is(L2DamageTypes.NO_SCALE)) {
			return;
		}
		LivingEntity attacker = cache.getAttacker();
		LivingEntity target = cache.getTarget();
		CoPConfig.Server c = CoPConfig.SERVER;
		// A hit from an attacker resets the target's tension tokens against that attacker. If the
		// hit reaches the threshold fraction of max health, for example 6 of 20 at 0.3, attacks
		// back at that attacker are blocked for the penalty duration.
		if (LoveSharing.active(target) && attacker != null && attacker != target && has(target, "curse_of_tension")) {
			Marks marks = state(target).marks.computeIfAbsent(attacker.getUUID(), ignored -> new Marks());
			if (cache.getDamageFinal() >= target.getMaxHealth() * c.curse.curseOfTensionPenaltyThreshold.get()) {
				marks.terrorUntil = now(target) + c.curse.curseOfTensionPenaltyDuration.get();
			}
			marks.brave.clear();
		}
		// Everything below needs an active attacker and a SHADOW target.
		if (attacker == null || !LoveSharing.active(attacker) || !target.hasEffect(CoPEffects.SHADOW)) {
			return;
		}
		State s = state(attacker);
		if (ready(attacker, "shadow_convergence", c.shadow.shadowConvergenceRealityIndex.get())) {
			// Healing is buffered and paid out by the next tick.
			s.heal += cache.getDamageFinal() * c.shadow.shadowConvergenceHealFactor.get();
		}
		if (!cache.getSource().is(CoPDamageTypeGen.SHADOW) && ready(attacker, "shadow_consolidation",
				c.shadow.shadowConsolidationRealityIndex.get())) {
			// The first hit of a batch checks the cooldown and sets both the cooldown and the
			// explosion time. Later hits merge into the batch, summed per target position, until
			// explodeShadow runs. Shadow-type damage never adds hits.
			if (s.shadowHits.isEmpty()) {
				if (now(attacker) < s.shadowReady) {
					return;
				}
				s.shadowReady = now(attacker) + c.shadow.shadowConsolidationCoolDown.get();
				s.shadowExecute = now(attacker) + c.shadow.shadowConsolidationDelay.get();
			}
			s.shadowHits.merge(target.position(), cache.getDamageFinal(), Float::sum);
		}
	}

	/**
	 * Builds one box covering a cube of side 2 × range around every recorded point. Each
	 * non-allied enemy inside it takes the sum of the hits recorded within range of it, times the
	 * factor. For example, hits of 10 and 6 both in range give 16 × factor. The hits are cleared
	 * afterwards.
	 */
	private static void explodeShadow(LivingEntity e, State s) {
		CoPConfig.Server.Shadow c = CoPConfig.SERVER.shadow;
		double range = c.shadowConsolidationRange.get();
		AABB bounds = null;
		for (Vec3 point : s.shadowHits.keySet()) {
			AABB box = AABB.ofSize(point, range * 2, range * 2, range * 2);
			bounds = bounds == null ? box : bounds.minmax(box);
		}
		if (bounds == null) {
			return;
		}
		// void_overflow switches the explosion to the void curse damage type.
		ResourceKey<DamageType> type = ready(e, "void_overflow", c.voidOverflowRealityIndex.get()) ?
				CoPDamageTypeGen.VOID_CURSE : CoPDamageTypeGen.SHADOW_CURSE;
		for (Mob mob : e.level().getEntitiesOfClass(Mob.class, bounds, candidate -> candidate instanceof Enemy && !allied(e, candidate))) {
			float damage = 0;
			for (var entry : s.shadowHits.entrySet()) {
				if (mob.distanceToSqr(entry.getKey()) <= range * range) {
					damage += entry.getValue();
				}
			}
			if (damage > 0) {
				mob.hurt(source(e, type, e), (float) (damage * c.shadowConsolidationFactor.get()));
			}
		}
		s.shadowHits.clear();
	}

	/**
	 * Uses base max health, so modifiers do not change which undead count as peons.
	 */
	private static boolean peon(Mob mob) {
		AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
		return mob.getType().is(EntityTypeTags.UNDEAD) && health != null && health.getBaseValue() <=
				CoPConfig.SERVER.hell.crownOfDemonBaseHealthThreshold.get();
	}

	/**
	 * Allied means the same entity, team alliance, one owning the other, or sharing an owner; for
	 * example, a tamed wolf is allied with its owner and with other pets of that owner.
	 */
	private static boolean allied(LivingEntity a, LivingEntity b) {
		if (a == b || a.isAlliedTo(b)) {
			return true;
		}
		UUID ownerA = a instanceof OwnableEntity ownableA ? ownableA.getOwnerUUID() : null;
		UUID ownerB = b instanceof OwnableEntity ownableB ? ownableB.getOwnerUUID() : null;
		return ownerA != null && (ownerA.equals(b.getUUID()) || ownerA.equals(ownerB)) || ownerB != null &&
				ownerB.equals(a.getUUID());
	}

	@SubscribeEvent
	public static void onTarget(LivingChangeTargetEvent event) {
		LivingEntity target = event.getNewAboutToBeSetTarget();
		if (target == null || !LoveSharing.active(target)) {
			return;
		}
		LivingEntity mob = event.getEntity();
		// Because && binds tighter than ||, the piglin and enderman cases apply only when the mob
		// was not last hurt by the target, while the peon case applies regardless.
		if (mob.getLastHurtByMob() != target && (mob instanceof Piglin && has(target, "golden_heart") ||
				mob instanceof EnderMan && has(target, "charm_of_calmness")) || mob instanceof Mob m &&
				(peon(m) && ready(target, "crown_of_demon", CoPConfig.SERVER.hell.crownOfDemonRealityIndex.get()))) {
			event.setNewAboutToBeSetTarget(null);
		}
	}

	/**
	 * Lowest priority, so it runs after other handlers and honours their cancellation. Only the
	 * first eligible revival among angelic, abyssal and spirit walk fires. Deaths that bypass
	 * invulnerability are never revived.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onDeath(LivingDeathEvent event) {
		if (event.isCanceled() || event.getEntity().level().isClientSide) {
			return;
		}
		LivingEntity e = event.getEntity();
		if (LoveSharing.activeAtDeath(e) && !event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
			State s = state(e);
			long time = now(e);
			CoPConfig.Server c = CoPConfig.SERVER;
			if (readyAtDeath(e, "angelic_protection", c.angelic.angelicProtectionRealityIndex.get())
					&& time >= s.angelicReady && (e.level().canSeeSky(e.blockPosition()) || readyAtDeath(e,
					"angelic_punishment", c.angelic.angelicPunishmentRealityIndex.get()))) {
				s.angelicReady = time + c.angelic.angelicProtectionCoolDown.get();
				revive(e, e.getMaxHealth());
				event.setCanceled(true);
			} else if (readyAtDeath(e, "abyssal_will", c.abyssal.abyssalWillRealityIndex.get()) && time >= s.abyssReady &&
					(e.getY() <= 0 || event.getSource().is(DamageTypeTags.BYPASSES_ENCHANTMENTS))) {
				s.abyssReady = time + c.abyssal.abyssalWillCoolDown.get();
				revive(e, 1);
				e.addEffect(new MobEffectInstance(CoPEffects.ABYSSAL_PROTECTION, c.abyssal.abyssalWillDuration.get()));
				event.setCanceled(true);
			} else if (readyAtDeath(e, "evil_spirit_walk", c.evil.evilSpiritWalkRealityIndex.get()) && time >= s.walkReady) {
				s.walkReady = time + c.evil.evilSpiritWalkCoolDown.get();
				revive(e, e.getMaxHealth());
				e.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1));
				e.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
				e.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 800, 0));
				event.setCanceled(true);
			}
		}
		// A death that stands, caused by an active holder of awakening, records a kill time for
		// it.
		if (!event.isCanceled() && event.getSource().getEntity() instanceof LivingEntity attacker &&
				LoveSharing.active(attacker) && ready(attacker, "evil_spirit_awakening",
				CoPConfig.SERVER.evil.evilSpiritAwakeningRealityIndex.get())) {
			state(attacker).awakening.add(now(attacker));
		}
		// Only a death that stands drops the entity's State and modifiers.
		if (!event.isCanceled()) {
			clear(e);
		}
	}

	/**
	 * Restores health, removes every effect and broadcasts an entity event to clients. Markers of
	 * removed effects are discarded later by the ownership checks.
	 */
	private static void revive(LivingEntity e, float health) {
		e.setHealth(health);
		e.removeAllEffects();
		e.hasImpulse = true;
		e.level().broadcastEntityEvent(e, (byte) 35);
	}

	/**
	 * Same as ready, but asks LoveSharing about items at the moment of death.
	 */
	private static boolean readyAtDeath(LivingEntity e, String item, int required) {
		return LoveSharing.hasAtDeath(e, item) && reality(e) >= required;
	}

	@SubscribeEvent
	public static void onEquipment(LivingEquipmentChangeEvent event) {
		if (event.getEntity().level().isClientSide) {
			return;
		}
		// Only entities that already have a State are flagged; a new State starts dirty anyway.
		State s = STATES.get(event.getEntity());
		if (s != null) {
			s.equipmentDirty = true;
		}
	}

	/**
	 * Both maps are emptied so no entity of the stopped server stays referenced.
	 */
	@SubscribeEvent
	public static void onServerStopped(ServerStoppedEvent event) {
		STATES.clear();
		COOLDOWNS.clear();
	}
}
