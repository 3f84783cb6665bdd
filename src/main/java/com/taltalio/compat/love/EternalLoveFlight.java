/*
 * Tracks, in a concurrent set keyed by instance, which player Abilities objects hold a flight
 * lease. The package acquires and releases these leases, and allowed also grants flight whenever
 * mayfly is set.
 */
package com.taltalio.compat.love;

import com.taltalio.LoveOrbRegistration;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Abilities;

/** Leases are keyed by the exact abilities instance. */
public final class EternalLoveFlight {
	private static final Set<Abilities> LEASES = ConcurrentHashMap.newKeySet();

	private EternalLoveFlight() {
	}

	public static boolean allowed(Abilities abilities) {
		return abilities.mayfly
				|| (LoveOrbRegistration.enabledAtStartup()
				&& LEASES.contains(abilities));
	}

	static boolean acquire(Abilities abilities) {
		// Returns false when this instance already holds a lease.
		return LEASES.add(abilities);
	}

	static void release(Abilities abilities) {
		LEASES.remove(abilities);
	}

	static void clear() {
		LEASES.clear();
	}
}
