/*
 * Keeps the sixth cost's experience progress and a completion flag in the player's persisted data
 * compound, and derives a wearer state code from which requiem item is worn. add clamps progress
 * to the configured target, reset and resetIfInventoryReady clear it, and markCompleted sets the
 * flag that lets state report a finished blessing. stateChanged records the last reported state so
 * callers can act only on transitions. displayValue uses that state to choose between the stored
 * progress and the full target.
 */
package com.taltalio;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * Owns the sixth cost's persistent progress and the wearer state derived from it: not wearing,
 * wearing the sixth curse, wearing a completed sixth blessing, or wearing an unfinished one.
 */
public final class SixthCurseProgress {
	/**
	 * These codes are returned by state and stored as ints by stateChanged, so their values must
	 * stay stable.
	 */
	public static final int NOT_WEARING = 0;
	public static final int WEARING_CURSE = 1;
	public static final int WEARING_COMPLETED_BLESSING = 2;
	public static final int WEARING_BLESSING = 3;

	private static final String COMPLETED_TAG = "taltalio:requiem_completed";
	private static final String PROGRESS = "taltalio:requiem_progress";
	private static final String LAST_STATE = "taltalio:requiem_last_state";

	private SixthCurseProgress() {
	}

	public static long get(Player player) {
		return getStored(player.getPersistentData().getCompound(Player.PERSISTED_NBT_TAG));
	}

	public static long add(Player player, long amount) {
		CompoundTag root = player.getPersistentData();
		// getCompound returns a new empty tag when none is stored. Putting the tag back after
		// writing ensures the progress is attached to the player's data.
		CompoundTag persisted = root.getCompound(Player.PERSISTED_NBT_TAG);
		long value = addStored(persisted, amount, TaltaLioConfig.sixthExperience());
		root.put(Player.PERSISTED_NBT_TAG, persisted);
		return value;
	}

	public static boolean reset(Player player) {
		// Unlike add, this does not put the compound back. When no persisted tag exists, there is
		// no progress to remove.
		CompoundTag persisted = player.getPersistentData().getCompound(Player.PERSISTED_NBT_TAG);
		boolean existed = persisted.contains(PROGRESS);
		persisted.remove(PROGRESS);
		return existed;
	}

	/**
	 * Clears stored progress only once the player's Curios inventory is available and has at least
	 * one slot type.
	 */
	static boolean resetIfInventoryReady(Player player) {
		// Zero progress, including none stored, returns false without consulting the Curios
		// inventory.
		if (get(player) == 0L) {
			return false;
		}
		ICuriosItemHandler inventory = CuriosApi.getCuriosInventory(player).orElse(null);
		// reset runs only when both checks pass, and the result is true only if progress was
		// actually removed.
		return inventory != null && !inventory.getCurios().isEmpty() && reset(player);
	}

	static long getStored(CompoundTag persisted) {
		// Stored negative values read as zero.
		return Math.max(0L, persisted.getLong(PROGRESS));
	}

	static long addStored(CompoundTag persisted, long amount, long target) {
		// For example, with target 100, stored 90 and amount 25, current is 90, the increase is
		// min(25, 10) = 10, and 100 is stored. A stored value above the target is first clamped
		// down, and a negative amount adds nothing.
		long current = Math.min(target, getStored(persisted));
		long value = current + Math.min(Math.max(0L, amount), target - current);
		persisted.putLong(PROGRESS, value);
		return value;
	}

	public static void markCompleted(Player player) {
		CompoundTag root = player.getPersistentData();
		CompoundTag persisted = root.getCompound(Player.PERSISTED_NBT_TAG);
		persisted.putBoolean(COMPLETED_TAG, true);
		root.put(Player.PERSISTED_NBT_TAG, persisted);
	}

	public static boolean isCompleted(Player player) {
		return player.getPersistentData().getCompound(Player.PERSISTED_NBT_TAG).getBoolean(COMPLETED_TAG);
	}

	public static int state(Player player) {
		Item curse = BlessingDefinitions.REQUIEM.curseItem();
		// The curse is checked first, so wearing both the curse and the blessing reports
		// WEARING_CURSE.
		if (curse != null && BlessingNbt.isWearingCurse(player, curse)) {
			return WEARING_CURSE;
		}
		if (BlessingNbt.isWearingBlessing(player, BlessingDefinitions.REQUIEM)) {
			return isCompleted(player) ? WEARING_COMPLETED_BLESSING : WEARING_BLESSING;
		}
		return NOT_WEARING;
	}

	/**
	 * Stores the current state and returns whether it differs from the previously stored one.
	 */
	public static boolean stateChanged(Player player) {
		return stateChanged(player, state(player));
	}

	static boolean stateChanged(Player player, int current) {
		CompoundTag root = player.getPersistentData();
		// Unlike progress, LAST_STATE is kept in the root persistent data rather than under
		// PERSISTED_NBT_TAG. The first call for a player always reports a change.
		boolean changed = !root.contains(LAST_STATE) || root.getInt(LAST_STATE) != current;
		if (changed) {
			root.putInt(LAST_STATE, current);
		}
		return changed;
	}

	/** A completed blessing shows the full target; otherwise the stored progress is shown. */
	public static long displayValue(Player player) {
		return displayValue(player, state(player));
	}

	static long displayValue(Player player, int state) {
		return state == WEARING_COMPLETED_BLESSING ? TaltaLioConfig.sixthExperience() : get(player);
	}
}
