/*
 * Records a change of the player's worn Pandora items made by a conversion or a revert: the sixth
 * curse's wearer state is taken anew (SixthCurseProgress.stateChanged) and the reversal state is
 * sent to the player, so the HUD rows follow at once. The kill and sixth-curse counters themselves
 * are kept by KillReversalProgress and SixthCurseProgress.
 */
package com.taltalio;

import net.minecraft.world.entity.player.Player;

public final class PandoraProgress {
	private PandoraProgress() {
	}

	public static void onCurseConverted(Player player) {
		record(player);
	}

	public static void onCurseReverted(Player player) {
		record(player);
	}

	private static void record(Player player) {
		SixthCurseProgress.stateChanged(player);
		BlessingReversals.syncReversalState(player);
	}
}
