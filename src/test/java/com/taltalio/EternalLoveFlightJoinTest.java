/*
 * Issue 6, mend 7: the eternal bond's flight lease counts as mayfly where the game reads it (the
 * abilities packet built for the client, the server's handling of the client's abilities packet),
 * through EternalLoveFlightMixin's handler, called here as the applied mixin would.
 */
package com.taltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.taltalio.compat.love.EternalLoveMobility;
import com.taltalio.compat.love.LoveLedger;
import com.taltalio.mixin.EternalLoveFlightMixin;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;

import org.junit.jupiter.api.Test;

class EternalLoveFlightJoinTest {
	private static final class Target extends EternalLoveFlightMixin {
	}

	@Test
	void leaseCountsAsMayfly() throws Exception {
		Method mayFly = EternalLoveFlightMixin.class.getDeclaredMethod("taltalio$mayFly", Abilities.class);
		mayFly.setAccessible(true);
		ServerPlayer player = TestHost.player();
		Abilities abilities = player.getAbilities();
		LoveLedger.get(player.server).bind(player, UUID.randomUUID(), "Reimu").evolved = true;

		EternalLoveMobility.tick(player, null);
		List<Object> sent = player.connection.sent;
		assertInstanceOf(ClientboundPlayerAbilitiesPacket.class, sent.get(sent.size() - 1));
		assertFalse(abilities.mayfly);
		assertEquals(true, mayFly.invoke(new Target(), abilities));

		EternalLoveMobility.clear(player);
		assertEquals(false, mayFly.invoke(new Target(), abilities));
	}
}
