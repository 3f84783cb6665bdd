/*
 * Jobs 14-16: the reversal packets sent from the stand-in client as the game would: a toggle flips
 * one permission switch and the speed limit on the next server tick and resends state (14), a
 * request is answered with the settings and state packets (15), and the debug action converts or
 * reverts only for a creative or op player holding the Reversal Control (16).
 */
package com.taltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltalio.client.ClientReversalPermission;
import com.taltalio.network.ReversalActionC2SPacket;
import com.taltalio.network.ReversalConfigS2CPacket;
import com.taltalio.network.ReversalRequestC2SPacket;
import com.taltalio.network.ReversalStateS2CPacket;
import com.taltalio.network.ReversalToggleC2SPacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ReversalPacketsTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh server player.
	 */
	private ServerPlayer player = TestHost.player();

	@AfterEach
	void reset() {
		Minecraft.getInstance().player = null;
		PacketDistributor.CLIENTBOUND.remove(player.getUUID());
		ReversalSettings.setServerSettings(null);
		// Restores the client's seven permission flags to allowed and its counters to zero, so
		// later tests start from that state.
		ClientReversalPermission.setStates(new boolean[] {true, true, true, true, true, true, true}, 0, 0L, 0L, 0L);
	}

	private List<CustomPacketPayload> sent() {
		// Packets queued for this player, or an empty list if none were sent.
		return PacketDistributor.CLIENTBOUND.getOrDefault(player.getUUID(), List.of());
	}

	@Test
	void toggleAppliesOnNextTickAndResendsState() {
		TestHost.client(player);
		PacketDistributor.sendToServer(new ReversalToggleC2SPacket(player.getUUID(), BlessingDefinitions.SPIRIT));
		PacketDistributor.sendToServer(ReversalToggleC2SPacket.speedLimit(player.getUUID()));
		// Before the server ticks, neither toggle has applied yet.
		assertTrue(ReversalPermission.isAllowed(player, BlessingDefinitions.SPIRIT));
		assertFalse(MovementSpeedLimit.isEnabled(player));
		player.server.tickServer();
		assertFalse(ReversalPermission.isAllowed(player, BlessingDefinitions.SPIRIT));
		// INFINITY stays allowed, so a toggle flips only the one definition it names.
		assertTrue(ReversalPermission.isAllowed(player, BlessingDefinitions.INFINITY));
		assertTrue(MovementSpeedLimit.isEnabled(player));
		// The state resent on that tick has reached the client copy.
		assertFalse(ClientReversalPermission.isAllowed(BlessingDefinitions.SPIRIT.ordinal()));
	}

	@Test
	void requestIsAnsweredWithSettingsAndState() {
		TestHost.client(player);
		// A request carrying a UUID other than the player's gets no settings reply.
		PacketDistributor.sendToServer(new ReversalRequestC2SPacket(UUID.randomUUID()));
		player.server.tickServer();
		assertFalse(sent().stream().anyMatch(ReversalConfigS2CPacket.class::isInstance));
		PacketDistributor.sendToServer(new ReversalRequestC2SPacket(player.getUUID()));
		player.server.tickServer();
		assertEquals(ReversalSettings.capture(), sent().stream().filter(ReversalConfigS2CPacket.class::isInstance)
				.map(p -> ((ReversalConfigS2CPacket) p).settings()).findFirst().orElseThrow());
		assertTrue(sent().stream().anyMatch(ReversalStateS2CPacket.class::isInstance));
	}

	@Test
	void actionNeedsControlAndCreativeOrOp() {
		// The convert fails in creative without the control and in survival with it; it works in
		// creative with the control, and the revert then works in survival at permission level 2.
		TestHost.wear(player, TestHost.curse(BlessingDefinitions.FREEDOM));
		TestHost.client(player);
		var convert = new ReversalActionC2SPacket(player.getUUID(), BlessingDefinitions.FREEDOM, ReversalActionC2SPacket.CONVERT_TO_BLESSING);
		player.setGameMode(GameType.CREATIVE);
		PacketDistributor.sendToServer(convert);
		assertFalse(blessed());
		player.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(TaltaLio.REVERSAL_CONTROL.get()));
		player.setGameMode(GameType.SURVIVAL);
		PacketDistributor.sendToServer(convert);
		assertFalse(blessed());
		player.setGameMode(GameType.CREATIVE);
		PacketDistributor.sendToServer(convert);
		assertTrue(blessed());
		player.setGameMode(GameType.SURVIVAL);
		player.setPermissionLevel(2);
		PacketDistributor.sendToServer(new ReversalActionC2SPacket(player.getUUID(), BlessingDefinitions.FREEDOM, ReversalActionC2SPacket.REVERT_TO_CURSE));
		assertFalse(blessed());
		// After the revert the Freedom curse is found worn again, not just the blessing gone.
		assertFalse(BlessingReversals.findWornCurseStack(player, BlessingDefinitions.FREEDOM.curseItem()).isEmpty());
	}

	private boolean blessed() {
		// blessed() is true while any stack EquippedPandora.find returns is a Freedom blessing.
		return !EquippedPandora.find(player, stack -> BlessingNbt.isBlessing(stack, BlessingDefinitions.FREEDOM)).isEmpty();
	}
}
