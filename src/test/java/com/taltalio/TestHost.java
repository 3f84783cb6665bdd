/*
 * Loads the mod once per test run through the stand-in loader, as NeoForge would (client side, so
 * the client subscribers are joined too, with Touhou Little Maid present and allowMaidCompat on),
 * and makes fresh servers and players wearing a Pandora necklace with given items inside.
 */
package com.taltalio;

import dev.xkmc.pandora.init.registrate.PandoraItems;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import top.theillusivec4.curios.api.CuriosApi;

final class TestHost {
	static final Path CONFIG_DIR;
	static final ModLoader LOADER;

	static {
		try {
			CONFIG_DIR = Files.createTempDirectory("taltalio-config");
			Files.writeString(CONFIG_DIR.resolve("taltalio.toml"), "allowMaidCompat = true\n[reversal_sixth]\nexperience = 2000000\n");
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
		LOADER = ModLoader.load(TaltaLio.MODID, TaltaLio.class, Dist.CLIENT, CONFIG_DIR, LoveOrbRegistration.MAID_MOD_ID);
	}

	private TestHost() {
	}

	/** A new server (the current one from now on) with one survival player in its overworld. */
	static ServerPlayer player() {
		MinecraftServer server = LOADER.newServer();
		ServerPlayer player = new ServerPlayer(server, server.overworld(), UUID.randomUUID(), "Tester");
		server.getPlayerList().placeNewPlayer(player);
		return player;
	}

	/** Makes the stand-in client play the player (connected, in a client overworld); reset Minecraft.getInstance().player after. */
	static net.minecraft.client.player.LocalPlayer client(ServerPlayer player) {
		var level = new net.minecraft.client.multiplayer.ClientLevel(net.minecraft.world.level.Level.OVERWORLD, player.server.registryAccess());
		return net.minecraft.client.Minecraft.getInstance().player = new net.minecraft.client.player.LocalPlayer(level,
				player.getUUID(), player.getScoreboardName(), new net.minecraft.client.multiplayer.ClientPacketListener());
	}

	static ItemStack curse(BlessingDefinitions definition) {
		return new ItemStack(definition.curseItem());
	}

	/** The curse converted to its blessing, stamped with the owner (none when null). */
	static ItemStack blessing(BlessingDefinitions definition, UUID owner) {
		ItemStack stack = curse(definition);
		BlessingNbt.convertToBlessing(stack, definition, owner);
		return stack;
	}

	/** Puts a necklace holding the items into the player's necklace slot and returns it. */
	static ItemStack wear(Player player, ItemStack... items) {
		ItemStack necklace = new ItemStack(PandoraItems.NECKLACE);
		necklace.set(PandoraItems.DC_ITEMS.get(), ItemContainerContents.fromItems(List.of(items)));
		CuriosApi.getCuriosInventory(player).orElseThrow().getCurios().get("necklace").getStacks().setStackInSlot(0, necklace);
		return necklace;
	}
}
