/*
 * Keeps a server-side record of which player is linked to which maid, and which loaded entity
 * currently stands for that maid. observe creates or tears down a link from the bond state. tick
 * and the maidJoined/maidLeft hooks repoint the link through attach, and clear removes it. Every
 * change activates or deactivates armour in EternalLoveCombat and sends a state packet to
 * trackers. isActive reads these maps on the server and the client cache on the client, and the
 * other rules in the package depend on it.
 */
package com.taltalio.compat.love;

import com.taltalio.LoveOrbRegistration;
import com.taltalio.client.EternalLoveClient;
import com.taltalio.network.BlessingNetwork;
import com.taltalio.network.EternalLoveStateS2CPacket;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server-side owner/maid registry plus per-entity client synchronisation. */
public final class EternalLoveEffects {
	/**
	 * OWNERS is keyed by player UUID and MAIDS by maid UUID, and both point at the same Link
	 * object. They must therefore be updated together.
	 */
	private static final Map<UUID, Link> OWNERS = new HashMap<>();
	private static final Map<UUID, Link> MAIDS = new HashMap<>();
	private static boolean registered;

	private static final class Link {
		final ServerPlayer owner;
		final UUID maidId;
		/**
		 * Starts empty. Being weak, it does not keep an unloaded maid in memory.
		 */
		WeakReference<LivingEntity> maid = new WeakReference<>(null);

		Link(ServerPlayer owner, UUID maidId) {
			this.owner = owner;
			this.maidId = maidId;
		}
	}

	private EternalLoveEffects() {
	}

	public static void register() {
		// Combat and mobility listeners are registered through this call, so this path adds none
		// when the orb is unavailable.
		if (registered || !LoveOrbRegistration.isAvailable()) {
			return;
		}
		registered = true;
		EternalLoveCombat.register();
		EternalLoveMobility.register();
		NeoForge.EVENT_BUS.addListener(EternalLoveEffects::onStartTracking);
		NeoForge.EVENT_BUS.addListener(EternalLoveEffects::onDimensionChanged);
	}

	public static void observe(ServerPlayer owner, boolean worn, LoveLedger.Bond bond) {
		// A missing charm, a missing bond, an unevolved bond or a banned bond all remove the link.
		if (!worn || bond == null || !bond.evolved || bond.banned) {
			clear(owner);
			return;
		}

		Link link = OWNERS.get(owner.getUUID());
		if (link != null && (link.owner != owner || !link.maidId.equals(bond.maid))) {
			/* Another player instance with the same UUID holds the link, or the
			   bond now names another maid; the one observed now replaces it. */
			clear(link.owner);
			link = null;
		}
		// A new link activates and announces the owner at once; the maid is attached afterwards
		// and may still be absent.
		if (link == null) {
			link = new Link(owner, bond.maid);
			OWNERS.put(owner.getUUID(), link);
			MAIDS.put(bond.maid, link);
			EternalLoveCombat.activate(owner);
			broadcast(owner, true);
		}
		attach(link, LoveProgressEvents.loadedMaid(bond.maid));
	}

	public static boolean isActive(LivingEntity entity) {
		if (!LoveOrbRegistration.isAvailable()) {
			return false;
		}
		if (entity.level().isClientSide()) {
			return EternalLoveClient.isActive(entity);
		}
		if (entity.isRemoved()) {
			return false;
		}
		if (entity instanceof ServerPlayer player) {
			Link link = OWNERS.get(player.getUUID());
			// The identity check means an older player instance sharing the UUID is never active.
			return link != null && link.owner == player;
		}
		Link link = MAIDS.get(entity.getUUID());
		// The maid counts as active only while its owner is present, the link points at this exact
		// entity, and the entity is still tamed by that owner.
		return link != null && !link.owner.isRemoved()
				&& link.maid.get() == entity
				&& entity instanceof TamableAnimal tame
				&& link.owner.getUUID().equals(tame.getOwnerUUID());
	}

	public static boolean isBoundPair(LivingEntity left, LivingEntity right) {
		if (!(left instanceof ServerPlayer owner) || !isActive(owner)) {
			return false;
		}
		Link link = OWNERS.get(owner.getUUID());
		// The link is non-null here, because isActive(owner) just found it in the same map.
		return link.maidId.equals(right.getUUID()) && isActive(right);
	}

	public static LivingEntity linkedMaid(ServerPlayer owner) {
		Link link = OWNERS.get(owner.getUUID());
		LivingEntity maid = link == null ? null : link.maid.get();
		return maid != null && isActive(maid) ? maid : null;
	}

	public static void tick(ServerPlayer owner) {
		Link link = OWNERS.get(owner.getUUID());
		if (link == null || link.owner != owner) {
			return;
		}
		// A dead or removed owner drops the link instead of ticking it.
		if (!owner.isAlive() || owner.isRemoved()) {
			clear(owner);
			return;
		}
		attach(link, LoveProgressEvents.loadedMaid(link.maidId));
		EternalLoveMobility.tick(owner, linkedMaid(owner));
	}

	public static void maidJoined(LivingEntity maid) {
		Link link = MAIDS.get(maid.getUUID());
		if (link != null) {
			attach(link, maid);
		}
	}

	public static void maidLeft(LivingEntity maid) {
		Link link = MAIDS.get(maid.getUUID());
		// Detaches only when the leaving entity is the one attached, so a duplicate with the same
		// UUID leaving does nothing.
		if (link != null && link.maid.get() == maid) {
			attach(link, null);
		}
	}

	private static void attach(Link link, LivingEntity candidate) {
		// A removed candidate, a non-tamable candidate or one owned by someone else is treated as
		// no maid.
		if (candidate != null && (candidate.isRemoved()
				|| !(candidate instanceof TamableAnimal tame)
				|| !link.owner.getUUID().equals(tame.getOwnerUUID()))) {
			candidate = null;
		}
		LivingEntity previous = link.maid.get();
		// An unchanged maid sends no packets and touches no armour entries.
		if (previous == candidate) {
			return;
		}
		// The previous maid is deactivated before the new one is activated, so each link keeps at
		// most one maid entry in ARMOR_OWNERS.
		if (previous != null) {
			EternalLoveCombat.deactivate(previous);
			broadcast(previous, false);
		}
		link.maid = new WeakReference<>(candidate);
		if (candidate != null) {
			EternalLoveCombat.activate(candidate);
			broadcast(candidate, true);
		}
	}

	public static void clear(ServerPlayer owner) {
		Link link = OWNERS.get(owner.getUUID());
		if (link == null || link.owner != owner) {
			return;
		}
		OWNERS.remove(owner.getUUID());
		// The two-argument remove only deletes the entry if the maid UUID still maps to this link,
		// which leaves a newer link for that maid intact.
		MAIDS.remove(link.maidId, link);
		LivingEntity maid = link.maid.get();
		if (maid != null) {
			EternalLoveCombat.deactivate(maid);
			broadcast(maid, false);
		}
		EternalLoveCombat.deactivate(owner);
		EternalLoveMobility.clear(owner);
		broadcast(owner, false);
	}

	private static void broadcast(LivingEntity entity, boolean active) {
		if (entity.isRemoved()) {
			return;
		}
		PacketDistributor.sendToPlayersTrackingEntityAndSelf(
				entity,
				new EternalLoveStateS2CPacket(entity.getId(), entity.getUUID(), active));
	}

	/**
	 * Gives a player who begins tracking an entity its current state; only active entities are
	 * announced.
	 */
	private static void onStartTracking(PlayerEvent.StartTracking event) {
		if (!(event.getEntity() instanceof ServerPlayer subscriber)
				|| !(event.getTarget() instanceof LivingEntity entity)
				|| !isActive(entity)) {
			return;
		}
		BlessingNetwork.sendToPlayer(subscriber,
				new EternalLoveStateS2CPacket(entity.getId(), entity.getUUID(), true));
	}

	private static void onDimensionChanged(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (event.getEntity() instanceof ServerPlayer owner && isActive(owner)) {
			// Re-announces the owner so that players in the new dimension learn it is active.
			broadcast(owner, true);
		}
	}

	public static void serverStopped() {
		// Iterates over a copy, because clear removes entries from OWNERS.
		for (Link link : List.copyOf(OWNERS.values())) {
			clear(link.owner);
		}
		// Also empties both maps outright, so nothing carries into a later server start even where
		// clear left an entry behind.
		OWNERS.clear();
		MAIDS.clear();
		EternalLoveMobility.serverStopped();
	}
}
