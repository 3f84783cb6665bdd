/*
 * Converts a level plus fractional progress into total experience points, and bounds how many
 * points one step may drain.
 */
package com.taltalio;

/** Vanilla level-to-total-experience formula. */
public final class ExperienceMath {
	private ExperienceMath() {
	}

	public static long atLevel(int level) {
		long value = Math.max(0, level);
		if (value <= 16) return value * value + 6 * value;
		// Example: level 20 gives 5*400/2 - 1620/2 + 360 = 1000 - 810 + 360 = 550.
		if (value <= 31) return 5 * value * value / 2 - 81 * value / 2 + 360;
		if (value > 1_000_000_000L) return Long.MAX_VALUE;
		return 9 * value * value / 2 - 325 * value / 2 + 2_220;
	}

	public static long available(int level, float progress, int nextLevelCost) {
		long levelPoints = atLevel(level);
		double fraction = Float.isFinite(progress) ? Math.max(0.0F, Math.min(1.0F, progress)) : 0.0D;
		long nextPoints = Math.round(fraction * Math.max(0, nextLevelCost));
		if (levelPoints > Long.MAX_VALUE - nextPoints) return Long.MAX_VALUE;
		return levelPoints + nextPoints;
	}

	public static int drain(long available, long progress, long target) {
		// Takes only what is still missing to reach target, limited by what is available and kept
		// within 0..50000. For example, available 300, progress 900 and target 1000 give 100.
		long capped = Math.min(available, Math.max(0L, target - progress));
		return (int) Math.max(0L, Math.min(50_000L, capped));
	}
}
