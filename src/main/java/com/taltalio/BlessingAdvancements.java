/*
 * Awards the advancements of a conversion: the tab root taltalio:root and the blessing's own
 * taltalio:reversal/<name> (the id without "blessing_of_"). Both are granted through their single
 * impossible criterion "converted", so nothing else can complete them; an advancement that is not
 * loaded is skipped.
 */
package com.taltalio;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class BlessingAdvancements {
	private BlessingAdvancements() {
	}

	public static void onCurseConverted(Player player, BlessingDefinitions definition) {
		if (!(player instanceof ServerPlayer serverPlayer)) return;
		award(serverPlayer, "root");
		award(serverPlayer, "reversal/" + definition.id().substring("blessing_of_".length()));
	}

	private static void award(ServerPlayer player, String path) {
		AdvancementHolder advancement = player.server.getAdvancements()
				.get(ResourceLocation.fromNamespaceAndPath("taltalio", path));
		if (advancement != null) player.getAdvancements().award(advancement, "converted");
	}
}
