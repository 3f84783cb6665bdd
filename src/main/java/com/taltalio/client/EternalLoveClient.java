/*
 * Maps entity UUIDs to the network ids that server packets report as under Eternal Love, plus a
 * weak reference to the matching client entity once it is seen. Packets add or remove entries and,
 * when the entity is already loaded, activate or deactivate EternalLoveCombat on it. Join and
 * leave events attach or detach entities that load later, and logout clears the map. Everything is
 * skipped when LoveOrbRegistration.isAvailable() is false.
 */
package com.taltalio.client;

import com.taltalio.LoveOrbRegistration;
import com.taltalio.compat.love.EternalLoveCombat;
import com.taltalio.network.EternalLoveStateS2CPacket;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

/** Client-side tracking of the entities the server reports as under Eternal Love. */
@EventBusSubscriber(modid = "taltalio", value = Dist.CLIENT)
public final class EternalLoveClient {
	private static final Map<UUID, Tracked> ACTIVE = new HashMap<>();

	private EternalLoveClient() {}

	/**
	 * The weak reference starts empty and is filled only once an entity with the same UUID and id
	 * is found. It never keeps an unloaded entity alive.
	 */
	private static final class Tracked {
		final int id;
		WeakReference<LivingEntity> entity = new WeakReference<>(null);

		Tracked(int id) {
			this.id = id;
		}
	}

	public static boolean isActive(LivingEntity entity) {
		Tracked tracked = ACTIVE.get(entity.getUUID());
		// UUID, id and the exact instance must all match, so a stale entry or a different entity
		// object with the same UUID reads as inactive.
		return tracked != null && tracked.id == entity.getId() && tracked.entity.get() == entity;
	}

	public static void receive(EternalLoveStateS2CPacket packet) {
		if (!LoveOrbRegistration.isAvailable())
			return;
		Tracked previous = ACTIVE.get(packet.entityUuid());
		// An active packet always replaces the entry. An inactive packet with no entry, or with a
		// different id, is ignored, so a late packet about an older id cannot remove the current
		// entry.
		if (packet.active())
			ACTIVE.put(packet.entityUuid(), new Tracked(packet.entityId()));
		else if (previous == null || previous.id != packet.entityId())
			return;
		else
			ACTIVE.remove(packet.entityUuid());

		ClientLevel level = Minecraft.getInstance().level;
		// Acts on the loaded entity only when both its id and its UUID match the packet; if it is
		// not loaded yet, joined attaches it later.
		if (level != null && level.getEntity(packet.entityId()) instanceof LivingEntity entity && entity.getUUID().equals(packet.entityUuid())) {
			if (packet.active()) {
				ACTIVE.get(packet.entityUuid()).entity = new WeakReference<>(entity);
				EternalLoveCombat.activate(entity);
			} else {
				EternalLoveCombat.deactivate(entity);
			}
		}
	}

	@SubscribeEvent
	public static void joined(EntityJoinLevelEvent event) {
		if (!LoveOrbRegistration.isAvailable() || !event.getLevel().isClientSide() || !(event.getEntity() instanceof LivingEntity living))
			return;
		Tracked tracked = ACTIVE.get(living.getUUID());
		if (tracked != null && tracked.id == living.getId()) {
			tracked.entity = new WeakReference<>(living);
			EternalLoveCombat.activate(living);
		}
	}

	@SubscribeEvent
	public static void left(EntityLeaveLevelEvent event) {
		if (!LoveOrbRegistration.isAvailable() || !event.getLevel().isClientSide() || !(event.getEntity() instanceof LivingEntity living))
			return;
		Tracked tracked = ACTIVE.get(living.getUUID());
		// The entry is removed only if it points at this very instance, but combat deactivation
		// runs for every living entity that leaves.
		if (tracked != null && tracked.entity.get() == living)
			ACTIVE.remove(living.getUUID());
		EternalLoveCombat.deactivate(living);
	}

	@SubscribeEvent
	public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
		ACTIVE.clear();
	}
}
