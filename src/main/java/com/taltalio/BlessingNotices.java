/*
 * Shows a blessing notice, such as the gold conversion and revert messages, to one player as a
 * system chat message.
 */
package com.taltalio;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public final class BlessingNotices {
	private BlessingNotices() {
	}

	public static void show(Player player, Component message) {
		player.sendSystemMessage(message);
	}
}
