/*
 * Keeps a failure counter per player for the Freedom and Fearlessness kill reversals. It is stored
 * in the player's persistent "PlayerPersisted" compound, keyed by the definition id, and raises
 * the success chance as it grows. tryConversion reads the count and rolls; on a miss it increments
 * the count and syncs the reversal state. copy carries the counters over to a replacement player
 * object. Other definitions always read as zero and are never written.
 */
package com.taltalio;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;

/** Persistently records failed kill-reversal rolls for Freedom and Fearlessness. */
public final class KillReversalProgress {
	private static final String PROGRESS = "taltalio:kill_reversal_failures";

	private KillReversalProgress() {
	}

	public static long failures(Player player, BlessingDefinitions definition) {
		if (!isKillReversal(definition)) return 0L;
		// Negative stored values read as 0.
		return Math.max(0L, player.getPersistentData().getCompound(Player.PERSISTED_NBT_TAG)
				.getCompound(PROGRESS).getLong(definition.id()));
	}

	/** Clamps the inputs to finite non-negative values and the result to 100. */
	public static double chancePercent(double base, double failureBonus, long failures) {
		double safeBase = Double.isFinite(base) ? Math.max(0.0D, base) : 0.0D;
		double safeBonus = Double.isFinite(failureBonus) ? Math.max(0.0D, failureBonus) : 0.0D;
		// Example: base 10, bonus 5 and 3 failures give 25; 20 failures would give 110, which is
		// returned as 100.
		return Math.min(100.0D, safeBase + safeBonus * Math.max(0L, failures));
	}

	public static long recordFailure(Player player, BlessingDefinitions definition) {
		if (!isKillReversal(definition)) return 0L;
		long current = failures(player, definition);
		// Stops at Long.MAX_VALUE instead of wrapping around.
		long next = current == Long.MAX_VALUE ? current : current + 1L;
		CompoundTag root = player.getPersistentData();
		CompoundTag persisted = root.getCompound(Player.PERSISTED_NBT_TAG);
		CompoundTag progress = persisted.getCompound(PROGRESS);
		progress.putLong(definition.id(), next);
		// Each level is put back into its parent, so the value is stored even when those compounds
		// did not exist yet.
		persisted.put(PROGRESS, progress);
		root.put(Player.PERSISTED_NBT_TAG, persisted);
		return next;
	}

	public static boolean reset(Player player, BlessingDefinitions definition) {
		if (!isKillReversal(definition)) return false;
		CompoundTag progress = player.getPersistentData().getCompound(Player.PERSISTED_NBT_TAG)
				.getCompound(PROGRESS);
		boolean existed = progress.contains(definition.id());
		progress.remove(definition.id());
		return existed;
	}

	public static void copy(Player original, Player replacement) {
		CompoundTag source = original.getPersistentData().getCompound(Player.PERSISTED_NBT_TAG);
		CompoundTag root = replacement.getPersistentData();
		CompoundTag persisted = root.getCompound(Player.PERSISTED_NBT_TAG);
		// Only the progress entry is replaced, and the replacement's other PlayerPersisted keys
		// stay. When the source has no progress, the replacement's entry is cleared.
		if (source.contains(PROGRESS, Tag.TAG_COMPOUND))
			persisted.put(PROGRESS, source.getCompound(PROGRESS).copy());
		else
			persisted.remove(PROGRESS);
		root.put(Player.PERSISTED_NBT_TAG, persisted);
	}

	/** Returns true when the server converted the worn curse. */
	public static boolean tryConversion(Player player, BlessingDefinitions definition) {
		if (player.level().isClientSide || !isKillReversal(definition)
				|| !ReversalPermission.isAllowed(player, definition)
				|| !BlessingNbt.isWearingCurse(player, definition.curseItem()))
			return false;

		// Freedom uses the first chance settings; Fearlessness uses the fifth.
		double base = definition == BlessingDefinitions.FREEDOM
				? TaltaLioConfig.firstBaseChancePercent()
				: TaltaLioConfig.fifthBaseChancePercent();
		double bonus = definition == BlessingDefinitions.FREEDOM
				? TaltaLioConfig.firstFailureBonusPercent()
				: TaltaLioConfig.fifthFailureBonusPercent();
		double chance = chancePercent(base, bonus, failures(player, definition));

		// A roll that passes but whose conversion fails is still counted as a failure. A success
		// returns without touching the count.
		if (player.getRandom().nextDouble() * 100.0D < chance
				&& ReversalActions.convertWornCurse(player, definition)) {
			return true;
		}
		recordFailure(player, definition);
		BlessingReversals.syncReversalState(player);
		return false;
	}

	private static boolean isKillReversal(BlessingDefinitions definition) {
		return definition == BlessingDefinitions.FREEDOM
				|| definition == BlessingDefinitions.FEARLESSNESS;
	}
}
