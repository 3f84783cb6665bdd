/*
 * Mirrors a player's worn Curios items onto their tamed maids, meaning entities of the type
 * registered under MAID_ID. refresh scans the owner's Curios slots and any holder contents. It
 * runs every tenth player tick, or sooner after a curio change. When something usable is worn, it
 * stores an immutable Snapshot keyed by owner UUID: copied stacks, item paths, a blessing bitmask,
 * attribute bonuses and a capped enchantment total. Each maid tick looks up its owner's snapshot
 * and diffs those bonuses, as transient modifiers, against what its MaidState last applied.
 * Logout, death, cloning, leaving the level and server stop drop the shared state.
 */
package com.taltalio.compat.love;

import com.taltalio.BlessingAttributes;
import com.taltalio.BlessingBenefits;
import com.taltalio.BlessingDefinitions;
import com.taltalio.BlessingEnchantmentLevels;
import com.taltalio.BlessingNbt;
import com.taltalio.BlessingOwners;
import com.taltalio.LoveOrbRegistration;

import dev.xkmc.curseofpandora.content.complex.AttrAdder;
import dev.xkmc.curseofpandora.content.complex.IAttrAdder;
import dev.xkmc.curseofpandora.content.complex.ISlotAdderItem;
import dev.xkmc.curseofpandora.content.pandora.AttributeItem;
import dev.xkmc.curseofpandora.content.pandora.StabilityCharm;
import dev.xkmc.pandora.content.base.IPandoraHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotAttribute;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.event.CurioChangeEvent;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class LoveSharing {
	/**
	 * Curios slot whose stacks are all shared; it is also the slot name given to every SlotContext
	 * built while collecting bonuses.
	 */
	public static final String SLOT = "pandora";
	private static final ResourceLocation MAID_ID = ResourceLocation.parse("touhou_little_maid:maid");
	/**
	 * Latest snapshot per owner UUID, written by refresh and removed by logout, by a refresh that
	 * finds nothing usable, or by server stop.
	 */
	private static final Map<UUID, Snapshot> OWNERS = new HashMap<>();
	/**
	 * Per-maid record of applied modifiers; weak keys let an unloaded maid be collected even if
	 * clear never ran for it.
	 */
	private static final Map<LivingEntity, MaidState> MAIDS = new WeakHashMap<>();
	/**
	 * Owners whose curios changed; onPlayerTick consumes an entry to force a refresh ahead of the
	 * ten-tick cadence.
	 */
	private static final Set<UUID> DIRTY = new HashSet<>();
	/**
	 * Resolved in register; while it is null every maid check returns early.
	 */
	private static EntityType<?> maidType;
	private static boolean registered;
	/**
	 * Stored in each Snapshot, so bumping it through invalidateConfig makes the next refresh
	 * rebuild even when the worn stacks are unchanged.
	 */
	private static volatile int configRevision;

	private LoveSharing() {
	}

	public static void invalidateConfig() {
		configRevision++;
	}

	/**
	 * Adds the listeners at most once, and only when LoveOrbRegistration reports availability; a
	 * call while unavailable leaves registered false, so a later call can still register.
	 */
	public static void register() {
		if (registered || !LoveOrbRegistration.isAvailable()) {
			return;
		}
		registered = true;
		maidType = BuiltInRegistries.ENTITY_TYPE.get(MAID_ID);
		var bus = NeoForge.EVENT_BUS;
		bus.addListener(LoveSharing::onPlayerTick);
		// Low priority makes the maid update run after normal-priority tick listeners.
		bus.addListener(EventPriority.LOW, LoveSharing::onLivingTick);
		bus.addListener(LoveSharing::onCurioChange);
		bus.addListener(LoveSharing::onLogout);
		bus.addListener(LoveSharing::onDeath);
		bus.addListener(LoveSharing::onClone);
		bus.addListener(LoveSharing::onEntityLeave);
		bus.addListener(LoveSharing::onServerStopped);
		LovePandoraEffects.register();
	}

	/**
	 * Gives the maid type each whitelisted attribute it lacks, so getAttribute on a maid returns
	 * an instance and applyAttributes can attach shared modifiers instead of skipping them.
	 */
	public static void modifyAttributes(EntityAttributeModificationEvent event) {
		if (!LoveOrbRegistration.isAvailable()) {
			return;
		}
		for (EntityType<? extends LivingEntity> type : event.getTypes()) {
			if (!MAID_ID.equals(BuiltInRegistries.ENTITY_TYPE.getKey(type))) {
				continue;
			}
			for (var entry : BuiltInRegistries.ATTRIBUTE.entrySet()) {
				ResourceLocation id = entry.getKey().location();
				// Whitelist: every attribute in the curseofpandora and l2damagetracker namespaces,
				// plus attack speed, luck and the two player interaction ranges.
				if (!id.getNamespace().equals("curseofpandora") && !id.getNamespace().equals("l2damagetracker") && !id
						.toString().equals("minecraft:generic.attack_speed") && !id.toString().equals(
						"minecraft:generic.luck") && !id.toString().equals(
						"minecraft:player.entity_interaction_range") && !id.toString().equals(
						"minecraft:player.block_interaction_range")) {
					continue;
				}
				if (!event.has(type, BuiltInRegistries.ATTRIBUTE.wrapAsHolder(entry.getValue()))) {
					event.add(type, BuiltInRegistries.ATTRIBUTE.wrapAsHolder(entry.getValue()));
				}
			}
		}
	}

	/**
	 * Rebuilds the owner's snapshot, or removes it when nothing worn passes canUse; an
	 * unavailable, dead or removed player goes through logout instead.
	 */
	public static void refresh(ServerPlayer player) {
		if (LoveOrbRegistration.isAvailable()) {
			LoveProgressEvents.prepareInventory(player);
		}
		if (!LoveOrbRegistration.isAvailable() || !player.isAlive() || player.isRemoved()) {
			logout(player);
			return;
		}

		var inventory = CuriosApi.getCuriosInventory(player).orElse(null);
		List<ItemStack> next = new ArrayList<>();
		if (inventory != null) {
			for (var entry : inventory.getCurios().entrySet()) {
				IDynamicStackHandler slots = entry.getValue().getStacks();
				for (int i = 0; i < slots.getSlots(); i++) {
					ItemStack stack = slots.getStackInSlot(i);
					// Every stack of the pandora slot is collected, empty ones included, so
					// positions stay stable for sameStacks and for the index-based modifier ids.
					if (SLOT.equals(entry.getKey())) {
						next.add(stack);
					}
					// A holder item in any slot adds all of its inner stacks, appended right after
					// the holder's own position.
					if (stack.getItem() instanceof IPandoraHolder holder) {
						var contents = holder.getCap(stack).orElse(null);
						if (contents != null) {
							for (int j = 0; j < contents.getSlots(); j++) {
								next.add(contents.getStackInSlot(j));
							}
						}
					}
				}
			}
		}
		// Sharing starts only if at least one collected stack passes canUse; otherwise the
		// snapshot is dropped, and maids lose the bonuses on their next tick.
		boolean linked = false;
		for (ItemStack stack : next) {
			if (LoveProgressEvents.canUse(player, stack)) {
				linked = true;
				break;
			}
		}
		if (!linked) {
			LoveProgressEvents.observeWorn(player, List.of());
			OWNERS.remove(player.getUUID());
			return;
		}
		LoveProgressEvents.observeWorn(player, next);

		// Skips the rebuild when the same player object, config revision and ordered stack list
		// are unchanged; the new player object after a respawn forces a rebuild.
		Snapshot previous = OWNERS.get(player.getUUID());
		if (previous != null && previous.owner == player && previous.configRevision == configRevision && sameStacks(
				previous.stacks, next)) {
			return;
		}
		// Copies keep the snapshot independent of later in-place changes to the worn stacks.
		List<ItemStack> copies = next.stream().map(ItemStack::copy).toList();
		Set<String> items = new HashSet<>();
		Map<ModifierKey, Bonus> bonuses = new LinkedHashMap<>();
		int blessings = 0;
		int enchantments = 0;
		for (int i = 0; i < copies.size(); i++) {
			ItemStack stack = copies.get(i);
			// Love-family items themselves are never shared.
			if (stack.isEmpty() || LoveOrbRegistration.isLoveFamily(stack)) {
				continue;
			}
			BlessingDefinitions blessing = BlessingOwners.isUsableBy(stack, player) ? BlessingNbt.getBlessing(stack)
					: null;
			// && binds tighter than ||, so either a blessing stack this player may not use or a
			// stack the policy does not know is skipped.
			if (BlessingNbt.isBlessing(stack) && blessing == null || !LoveSharingPolicy.isKnown(stack)) {
				continue;
			}
			if (blessing != null) {
				// Each blessing sets the bit at its ordinal; ordinals 0 and 3 give 0b1001, which
				// is 9.
				blessings |= 1 << blessing.ordinal();
			} else {
				var id = BuiltInRegistries.ITEM.getKey(stack.getItem());
				if (id != null && id.getNamespace().equals("curseofpandora")) {
					items.add(id.getPath());
				}
			}
			// The list index i, not the Curios slot number, names the modifier ids, so equal items
			// at different positions give distinct bonuses.
			collectAttributes(player, stack, i, blessing, bonuses);
			// Shared enchantment levels are capped at MAX_USEFUL_LEVELS in total
			enchantments += enchantments(stack, player.registryAccess(),
					BlessingEnchantmentLevels.MAX_USEFUL_LEVELS - enchantments);
		}
		OWNERS.put(player.getUUID(), new Snapshot(player, copies, Set.copyOf(items), blessings, List.copyOf(
				bonuses.values()), enchantments, configRevision));
	}

	/**
	 * Comparison is order-sensitive: the same stacks in a different order count as changed.
	 */
	private static boolean sameStacks(List<ItemStack> previous, List<ItemStack> current) {
		if (previous.size() != current.size()) {
			return false;
		}
		for (int i = 0; i < previous.size(); i++) {
			if (!ItemStack.matches(previous.get(i), current.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Takes one bonus source per stack, tried in order: blessing attributes, then the curio's own
	 * modifiers for attribute or stability items, then fixed AttrAdder tokens for slot-adder
	 * items, then a reality_index penalty for two named items.
	 */
	private static void collectAttributes(
			ServerPlayer player, ItemStack stack, int slot, BlessingDefinitions blessing, Map<ModifierKey, Bonus> bonuses
	) {
		// For index 2 this yields taltalio:love/slot/2.
		ResourceLocation modifierId = sharedId("slot/" + slot);
		var context = new SlotContext(SLOT, player, slot, false, false);
		if (blessing != null) {
			BlessingAttributes.get(blessing, context, modifierId, stack).forEach((attribute, modifier) -> putBonus(bonuses, attribute, modifier));
			return;
		}
		if (stack.getItem() instanceof AttributeItem || stack.getItem() instanceof StabilityCharm) {
			CuriosApi.getCurio(stack).ifPresent(curio -> curio.getAttributeModifiers(context, modifierId).forEach((attribute, modifier) -> putBonus(
					bonuses, attribute, modifier)));
			return;
		}
		if (stack.getItem() instanceof ISlotAdderItem<?> provider) {
			for (IAttrAdder adder : provider.getSlotAdder()) {
				if (adder instanceof AttrAdder attr) {
					// Token ids come from the adder name, not the position, so the same adder on
					// two stacks collapses into one map entry carrying the later stack's value.
					putBonus(bonuses, attr.attr(), new AttributeModifier(sharedId("token/" + attr.name()), attr
							.value().getAsDouble(), attr.op()));
				}
			}
			return;
		}
		var id = BuiltInRegistries.ITEM.getKey(stack.getItem());
		if (id == null || !id.getNamespace().equals("curseofpandora")) {
			return;
		}
		if (id.getPath().equals("illusory_affection") || id.getPath().equals("fading_dream")) {
			// If reality_index is not registered, the holder is null and putBonus ignores it.
			putBonus(bonuses, BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse(
					"curseofpandora:reality_index")).orElse(null), new AttributeModifier(modifierId, -1.0, AttributeModifier.Operation.ADD_VALUE));
		}
	}

	private static void putBonus(
			Map<ModifierKey, Bonus> bonuses, net.minecraft.core.Holder<Attribute> attribute, AttributeModifier modifier
	) {
		// Drops null holders, Curios SlotAttribute entries, and NaN or infinite amounts.
		if (attribute == null || attribute.value() instanceof SlotAttribute || !Double.isFinite(modifier.amount())) {
			return;
		}
		// A repeated attribute and id pair replaces the earlier value but keeps the
		// LinkedHashMap's first insertion position.
		bonuses.put(new ModifierKey(attribute, modifier.id()), new Bonus(attribute, modifier));
	}

	private static ResourceLocation sharedId(String key) {
		// Colons become slashes so the key forms a valid path: "token/a:b" becomes love/token/a/b.
		return ResourceLocation.fromNamespaceAndPath("taltalio", "love/" + key.replace(':', '/'));
	}

	/**
	 * Sums positive levels up to remaining: with remaining 5 and levels 3 and 4, it adds 3 +
	 * min(2, 4) = 5 and then stops.
	 */
	private static int enchantments(ItemStack stack, HolderLookup.Provider registries, int remaining) {
		if (remaining <= 0 || stack.isEmpty()) {
			return 0;
		}
		int total = 0;
		for (var entry : stack.getAllEnchantments(registries.lookupOrThrow(Registries.ENCHANTMENT)).entrySet()) {
			if (entry.getKey() != null && entry.getIntValue() > 0) {
				total += Math.min(remaining - total, entry.getIntValue());
			}
			if (total >= remaining) {
				break;
			}
		}
		return total;
	}

	private static Snapshot ownerSnapshot(LivingEntity entity) {
		return ownerSnapshot(entity, false);
	}

	/**
	 * duringDeath lets a dying maid that is no longer isAlive still resolve its owner for
	 * death-time queries; the client side, a removed entity, the wrong type or an untamed maid
	 * still give null, as does an owner who is dead or removed.
	 */
	private static Snapshot ownerSnapshot(LivingEntity entity, boolean duringDeath) {
		if (entity.level().isClientSide || maidType == null || entity.getType() != maidType || !duringDeath && !entity
				.isAlive() || entity.isRemoved() || !(entity instanceof TamableAnimal tame) || !tame.isTame()) {
			return null;
		}
		UUID owner = tame.getOwnerUUID();
		Snapshot snapshot = owner == null ? null : OWNERS.get(owner);
		return snapshot == null || !snapshot.owner.isAlive() || snapshot.owner.isRemoved() ? null : snapshot;
	}

	public static boolean active(LivingEntity entity) {
		return ownerSnapshot(entity) != null;
	}

	public static boolean activeAtDeath(LivingEntity entity) {
		return ownerSnapshot(entity, true) != null;
	}

	public static boolean hasAtDeath(LivingEntity entity, String itemPath) {
		Snapshot snapshot = ownerSnapshot(entity, true);
		return snapshot != null && snapshot.items.contains(itemPath);
	}

	public static boolean has(LivingEntity entity, String itemPath) {
		Snapshot snapshot = ownerSnapshot(entity);
		return snapshot != null && snapshot.items.contains(itemPath);
	}

	public static int blessingMask(LivingEntity entity) {
		Snapshot snapshot = ownerSnapshot(entity);
		return snapshot == null ? 0 : snapshot.blessings;
	}

	public static List<ItemStack> stacks(LivingEntity entity) {
		Snapshot snapshot = ownerSnapshot(entity);
		// Returns the snapshot's own immutable copies, shared by every caller.
		return snapshot == null ? List.of() : snapshot.stacks;
	}

	public static int enchantmentLevels(LivingEntity entity) {
		Snapshot snapshot = ownerSnapshot(entity);
		return snapshot == null ? 0 : snapshot.enchantments;
	}

	public static void tick(LivingEntity maid) {
		if (maid.level().isClientSide || maidType == null || maid.getType() != maidType) {
			return;
		}
		Snapshot snapshot = ownerSnapshot(maid);
		if (snapshot == null) {
			clear(maid);
			return;
		}
		MaidState state = MAIDS.computeIfAbsent(maid, key -> new MaidState());
		// When the owner changes, effects from the previous owner are cleared before the new
		// bonuses go on.
		if (state.snapshot != null && !state.snapshot.owner.getUUID().equals(snapshot.owner.getUUID())) {
			LovePandoraEffects.clear(maid);
			BlessingBenefits.clear(maid);
		}
		// Reapply on snapshot change, or once a second if modifiers were altered externally
		if (state.snapshot != snapshot || maid.tickCount % 20 == maid.getId() % 20 && !attributesIntact(
				maid,
				state
		)) {
			// Comparing snapshots by identity works because refresh keeps the same Snapshot object
			// until something changes. The integrity check is staggered by entity id: a maid with
			// id 45 checks whenever tickCount % 20 is 5.
			applyAttributes(maid, state, snapshot);
			state.snapshot = snapshot;
		}
		LovePandoraEffects.tick(maid);
	}

	/**
	 * Reports false only for a tracked modifier that is missing or differs in amount or operation;
	 * attributes the maid lacks are ignored.
	 */
	private static boolean attributesIntact(LivingEntity maid, MaidState state) {
		for (var entry : state.applied.entrySet()) {
			AttributeInstance attribute = maid.getAttribute(entry.getKey().attribute);
			if (attribute != null && !sameModifier(attribute.getModifier(entry.getKey().id), entry.getValue())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds the wanted set, removes applied modifiers that changed or vanished, adds wanted ones
	 * that are missing or differ, then records wanted as applied.
	 */
	private static void applyAttributes(LivingEntity maid, MaidState state, Snapshot snapshot) {
		Map<ModifierKey, AttributeModifier> wanted = new HashMap<>();
		for (Bonus bonus : snapshot.bonuses) {
			wanted.put(new ModifierKey(bonus.attribute, bonus.modifier.id()), bonus.modifier);
		}
		for (var entry : state.applied.entrySet()) {
			AttributeModifier next = wanted.get(entry.getKey());
			// A changed modifier is removed here, and the later loop then sees no current one and
			// re-adds it.
			if (!sameModifier(entry.getValue(), next)) {
				remove(maid, entry.getKey());
			}
		}
		for (var entry : wanted.entrySet()) {
			AttributeInstance attribute = maid.getAttribute(entry.getKey().attribute);
			if (attribute == null) {
				continue;
			}
			AttributeModifier current = attribute.getModifier(entry.getKey().id);
			if (sameModifier(current, entry.getValue())) {
				continue;
			}
			if (current != null) {
				attribute.removeModifier(entry.getKey().id);
			}
			// Transient modifiers are not saved with the entity, so shared bonuses never persist
			// across a reload.
			attribute.addTransientModifier(entry.getValue());
		}
		state.applied.clear();
		state.applied.putAll(wanted);
		// Clamps health when a max-health bonus shrinks or disappears.
		if (maid.getHealth() > maid.getMaxHealth()) {
			maid.setHealth(maid.getMaxHealth());
		}
	}

	/**
	 * Null on either side counts as different; ids are not compared because callers already
	 * matched by key.
	 */
	private static boolean sameModifier(AttributeModifier first, AttributeModifier second) {
		return first != null && second != null && first.operation() == second.operation() && first.amount() == second
				.amount();
	}

	private static void remove(LivingEntity maid, ModifierKey key) {
		AttributeInstance attribute = maid.getAttribute(key.attribute);
		if (attribute != null) {
			attribute.removeModifier(key.id);
		}
	}

	/**
	 * Does nothing for untracked entities, so the leave-level listener can call it for every
	 * living entity.
	 */
	public static void clear(LivingEntity maid) {
		MaidState state = MAIDS.remove(maid);
		if (state == null) {
			return;
		}
		for (ModifierKey key : state.applied.keySet()) {
			remove(maid, key);
		}
		LovePandoraEffects.clear(maid);
		if (maid.isAlive() && maid.getHealth() > maid.getMaxHealth()) {
			maid.setHealth(maid.getMaxHealth());
		}
	}

	public static void logout(ServerPlayer player) {
		OWNERS.remove(player.getUUID());
		DIRTY.remove(player.getUUID());
		LoveProgressEvents.stopWearing(player);
		EternalLoveEffects.clear(player);
	}

	private static void onPlayerTick(PlayerTickEvent.Post event) {
		if (event.getEntity() instanceof ServerPlayer player && (DIRTY.remove(
				player.getUUID()) || player.tickCount % 10 == player.getId() % 10)) {
			refresh(player);
		}
	}

	private static void onLivingTick(EntityTickEvent.Post event) {
		if (event.getEntity() instanceof LivingEntity living) {
			tick(living);
		}
	}

	private static void onCurioChange(CurioChangeEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			DIRTY.add(player.getUUID());
		}
	}

	private static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			logout(player);
		}
	}

	private static void onClone(PlayerEvent.Clone event) {
		// Logs out the pre-clone player object so the new instance builds a fresh snapshot.
		if (event.getOriginal() instanceof ServerPlayer player) {
			logout(player);
		}
	}

	private static void onDeath(LivingDeathEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			logout(player);
		}
	}

	private static void onEntityLeave(EntityLeaveLevelEvent event) {
		if (!event.getLevel().isClientSide() && event.getEntity() instanceof LivingEntity entity) {
			clear(entity);
		}
	}

	private static void onServerStopped(ServerStoppedEvent event) {
		// Iterates a copy because clear removes entries from MAIDS.
		for (LivingEntity maid : List.copyOf(MAIDS.keySet())) {
			clear(maid);
		}
		OWNERS.clear();
		DIRTY.clear();
	}

	/**
	 * One modifier on one attribute, named by the modifier's id.
	 */
	private record ModifierKey(net.minecraft.core.Holder<Attribute> attribute, ResourceLocation id) {
	}

	private record Bonus(net.minecraft.core.Holder<Attribute> attribute, AttributeModifier modifier) {
	}

	/**
	 * owner is kept so refresh can detect a new player object and ownerSnapshot can check that the
	 * owner is alive.
	 */
	private record Snapshot(
			ServerPlayer owner, List<ItemStack> stacks, Set<String> items, int blessings, List<Bonus> bonuses,
			int enchantments, int configRevision
	) {
	}

	/**
	 * snapshot is the one last applied; applied maps each key to the modifier currently put on the
	 * maid.
	 */
	private static final class MaidState {
		Snapshot snapshot;
		final Map<ModifierKey, AttributeModifier> applied = new HashMap<>();
	}
}
