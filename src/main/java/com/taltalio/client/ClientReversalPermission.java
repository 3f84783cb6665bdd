/*
 * Holds the client's latest reversal permission flags and counters. All of them are replaced
 * together through setStates and read back through the static getters.
 */
package com.taltalio.client;

import com.taltalio.BlessingDefinitions;

import java.util.Arrays;

/** Client copy of the server's reversal permission states and counters. */
public final class ClientReversalPermission {
	/**
	 * setStates accepts only arrays of exactly this length; an array of any other length leaves
	 * the current flags unchanged.
	 */
	private static final int BLESSING_COUNT = 7;
	private static boolean[] allowed = new boolean[BLESSING_COUNT];
	private static int sixthCurseState;
	private static long sixthAbsorbedExperience;
	private static long firstKillFailures;
	private static long fifthKillFailures;

	static {
		Arrays.fill(allowed, true);
	}

	private ClientReversalPermission() {
	}

	/**
	 * Indices outside the array count as allowed, so an out-of-range index never blocks anything.
	 */
	public static boolean isAllowed(int index) {
		return index < 0 || index >= allowed.length || allowed[index];
	}

	public static long sixthAbsorbedExperience() {
		return sixthAbsorbedExperience;
	}

	public static int sixthCurseState() {
		return sixthCurseState;
	}

	/**
	 * Only FREEDOM and FEARLESSNESS keep kill-failure counts; every other definition reports zero.
	 */
	public static long killFailures(BlessingDefinitions definition) {
		if (definition == BlessingDefinitions.FREEDOM)
			return firstKillFailures;
		if (definition == BlessingDefinitions.FEARLESSNESS)
			return fifthKillFailures;
		return 0L;
	}

	public static void setStates(boolean[] states, int curseState, long absorbedExperience, long firstFailures, long fifthFailures) {
		// The array is cloned, so later writes by the caller cannot change the stored flags.
		// Negative counters and a negative curse state are clamped to zero.
		if (states != null && states.length == BLESSING_COUNT)
			allowed = states.clone();
		sixthCurseState = Math.max(0, curseState);
		sixthAbsorbedExperience = Math.max(0L, absorbedExperience);
		firstKillFailures = Math.max(0L, firstFailures);
		fifthKillFailures = Math.max(0L, fifthFailures);
	}
}
