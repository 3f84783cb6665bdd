/*
 * On client logout, clears the server-sent settings and resets ClientReversalPermission to every
 * blessing allowed with all counters at zero, so the next connection starts from defaults.
 */
package com.taltalio.client;

import com.taltalio.BlessingDefinitions;
import com.taltalio.ReversalSettings;

import java.util.Arrays;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/** Resets server-provided reversal settings and permissions when the client logs out. */
@EventBusSubscriber(modid = "taltalio", value = Dist.CLIENT)
public final class ClientReversalConnection {
	@SubscribeEvent
	public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
		ReversalSettings.setServerSettings(null);
		// Uses one slot per BlessingDefinitions value. setStates ignores the array unless its
		// length equals BLESSING_COUNT.
		boolean[] allowed = new boolean[BlessingDefinitions.values().length];
		Arrays.fill(allowed, true);
		ClientReversalPermission.setStates(allowed, 0, 0L, 0L, 0L);
	}
}
