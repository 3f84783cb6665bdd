/*
 * Job 27: the settings, reversal state, love progress and eternal-love state packets sent to the
 * stand-in client are stored and shown; the client's logout resets all of them.
 */
package com.taltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltalio.client.ClientReversalPermission;
import com.taltalio.client.EternalLoveClient;
import com.taltalio.client.LoveProgressClient;
import com.taltalio.compat.love.LoveProgressEvents;
import com.taltalio.network.EternalLoveStateS2CPacket;
import com.taltalio.network.LoveProgressS2CPacket;
import com.taltalio.network.ReversalConfigS2CPacket;
import com.taltalio.network.ReversalStateS2CPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class ClientPacketsTest {
	@Test
	void storedAndShownUntilLogout() {
		ServerPlayer player = TestHost.player();
		UUID id = player.getUUID();
		// The client's level is pointed at the local player's level, the same level the zombie
		// below is added to; the finally block clears both the level and the player again, so
		// later tests do not start with a client world.
		LocalPlayer local = TestHost.client(player);
		Minecraft.getInstance().level = (ClientLevel) local.level();
		try {
			ReversalSettings settings = new ReversalSettings("minecraft:zombie", 1, 2, 3, 4, "minecraft:speed", 5,
					"minecraft:speed", "minecraft:zombie", "minecraft:husk", 6, 7, 8, 9, 10);
			PacketDistributor.sendToPlayer(player, new ReversalConfigS2CPacket(settings));
			// The state packet names the player's own UUID. Its flag array has false at index 1,
			// which matches the isAllowed(1) check that fails below. Of the three longs, 500 is
			// read back as the sixth absorbed experience and 4 as the Fearlessness kill failures.
			PacketDistributor.sendToPlayer(player, new ReversalStateS2CPacket(id,
					new boolean[] {true, false, true, true, true, true, true}, 1, 500L, 3L, 4L));
			// The progress packet is keyed to this player's UUID. With the orb's owner tag set to
			// the same UUID below, tooltip() returns more than one line; after logout it returns
			// exactly one.
			PacketDistributor.sendToPlayer(player, new LoveProgressS2CPacket(id, UUID.randomUUID(), "Reimu",
					40L, 0L, 0D, 5, true, false, false, false, true, true));
			// A zombie serves as the entity here because the eternal-love packet names it by
			// entity id and UUID, and isActive is checked on this exact instance.
			LivingEntity maid = EntityType.ZOMBIE.create(local.level());
			local.level().addFreshEntity(maid);
			PacketDistributor.sendToPlayer(player, new EternalLoveStateS2CPacket(maid.getId(), maid.getUUID(), true));
			ItemStack orb = LoveOrbRegistration.createStack();
			CompoundTag tag = new CompoundTag();
			// The owner is written under LoveProgressEvents.OWNER as this player's UUID, so the
			// orb's tooltip is tied to the progress sent above.
			tag.putUUID(LoveProgressEvents.OWNER, id);
			ItemData.write(orb, tag);

			assertEquals(settings, ReversalSettings.display());
			assertFalse(ClientReversalPermission.isAllowed(1));
			assertEquals(500L, ClientReversalPermission.sixthAbsorbedExperience());
			assertEquals(4L, ClientReversalPermission.killFailures(BlessingDefinitions.FEARLESSNESS));
			assertTrue(tooltip(orb).size() > 1);
			assertTrue(EternalLoveClient.isActive(maid));

			// Posting the logout event on the NeoForge bus is what drives the reset. After it,
			// display() equals capture() instead of the record sent earlier, permission 1 is
			// allowed again, the failures read 0, no progress is current, and the maid is no
			// longer active.
			NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(local));
			assertEquals(ReversalSettings.capture(), ReversalSettings.display());
			assertTrue(ClientReversalPermission.isAllowed(1));
			assertEquals(0L, ClientReversalPermission.killFailures(BlessingDefinitions.FEARLESSNESS));
			assertNull(LoveProgressClient.current());
			assertEquals(1, tooltip(orb).size());
			assertFalse(EternalLoveClient.isActive(maid));
		} finally {
			// This cleanup runs even when an assertion fails. The packets still queued for this
			// UUID are also dropped from PacketDistributor.CLIENTBOUND, so later tests that read
			// that queue see none of them.
			Minecraft.getInstance().player = null;
			Minecraft.getInstance().level = null;
			PacketDistributor.CLIENTBOUND.remove(id);
		}
	}

	/**
	 * Only the lines LoveProgressClient.append adds to an empty list are collected, without the
	 * item's own hover text, so the counts of one and more than one measure that method alone.
	 */
	private static List<Component> tooltip(ItemStack stack) {
		List<Component> lines = new ArrayList<>();
		LoveProgressClient.append(stack, lines);
		return lines;
	}
}
