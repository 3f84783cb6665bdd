/*
 * Job 2: loading taltalio.toml moves the old sixth-curse experience 2000000 to 1200000 and saves
 * the file; a reload sends every online player the settings and reversal-state packets. Then the
 * once-only rule of that migration.
 */
package com.taltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltalio.network.ReversalConfigS2CPacket;
import com.taltalio.network.ReversalStateS2CPacket;

import java.nio.file.Files;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class ConfigTest {
	/**
	 * This is the first config of the mod's container. It gives the saved file's path and is used
	 * to reload and load by hand.
	 */
	private static final ModConfig CONFIG = TestHost.LOADER.container.getConfigs().get(0);

	@Test
	void loadMigratesAndReloadSyncsPlayers() throws Exception {
		// The host has already loaded the config by this point, so the value and the saved file
		// both show the migration's result.
		assertEquals(1_200_000, TaltaLioConfig.sixthExperience());
		String saved = Files.readString(CONFIG.getFullPath());
		assertTrue(saved.contains("experience = 1200000") && saved.contains("experienceDefaultMigrated = true"));

		ServerPlayer player = TestHost.player();
		// Anything queued for this player earlier is dropped first, so the packets found after the
		// reload and one server tick can only come from that reload.
		PacketDistributor.CLIENTBOUND.remove(player.getUUID());
		CONFIG.reload();
		player.server.tickServer();
		var sent = PacketDistributor.CLIENTBOUND.remove(player.getUUID());
		assertTrue(sent.stream().anyMatch(ReversalConfigS2CPacket.class::isInstance));
		assertTrue(sent.stream().anyMatch(ReversalStateS2CPacket.class::isInstance));
	}

	@Test
	void migrationRunsOnlyOnce() {
		// The old value 2000000 is written back and saved while the migrated flag stays true in
		// the file, so the load that follows keeps 2000000 instead of moving it.
		TaltaLioConfig.SIXTH_EXPERIENCE.set(2_000_000);
		TaltaLioConfig.SPEC.save();
		try {
			CONFIG.load();
			assertEquals(2_000_000, TaltaLioConfig.sixthExperience());
		} finally {
			// Restores 1200000 on disk, so later tests see the migrated value.
			TaltaLioConfig.SIXTH_EXPERIENCE.set(1_200_000);
			TaltaLioConfig.SPEC.save();
		}
	}
}
