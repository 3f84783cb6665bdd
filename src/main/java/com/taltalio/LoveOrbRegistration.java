/*
 * Registers the love orb and eternal love orb only when Touhou Little Maid is loaded. At startup
 * it reads the allowMaidCompat setting from the file, before the items are built, and picks either
 * working LoveOrbItem instances or disabled, unequippable items. The static enabled flag and the
 * holders then gate every query: stack creation and item checks return empty or false unless the
 * integration is enabled and the holder is bound. initCompat installs its hooks only after
 * register has enabled the integration.
 */
package com.taltalio;

import com.taltalio.compat.love.EternalLoveEffects;
import com.taltalio.compat.love.LoveProgressEvents;
import com.taltalio.compat.love.LoveSharing;
import com.taltalio.compat.maid.LoveMaidContract;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public final class LoveOrbRegistration {
	public static final String MAID_MOD_ID = "touhou_little_maid";

	private static boolean enabled;
	private static DeferredHolder<Item, Item> loveOrb;
	private static DeferredHolder<Item, Item> eternalLoveOrb;

	private LoveOrbRegistration() {
	}

	/** Reads allowMaidCompat straight from the TOML file at startup. */
	private static boolean configuredAtStartup() {
		Path standaloneConfig = FMLPaths.CONFIGDIR.get().resolve("taltalio.toml");
		// The file in the config directory wins; when it is missing, the file under the default
		// config path in the game directory is tried.
		Path configFile = Files.notExists(standaloneConfig)
				? FMLPaths.GAMEDIR.get().resolve(FMLConfig.defaultConfigPath())
				.resolve("taltalio.toml")
				: standaloneConfig;
		if (!Files.isRegularFile(configFile)) return false;
		try (BufferedReader reader = Files.newBufferedReader(configFile)) {
			// Only a boolean true enables the integration; a missing key, a quoted "true" or any
			// other value counts as disabled.
			return Boolean.TRUE.equals(new TomlParser().parse(reader).get("allowMaidCompat"));
		} catch (IOException | ParsingException exception) {
			LogUtils.getLogger().warn(
					"Unable to read {} at startup. Touhou Little Maid integration is disabled.",
					configFile, exception);
			return false;
		}
	}

	/** Stand-in registered when the integration is disabled; it can't be used or equipped. */
	private static final class DormantOrb extends Item implements ICurioItem {
		DormantOrb() {
			super(new Properties().stacksTo(1));
		}

		@Override
		public boolean isEnabled(FeatureFlagSet enabledFeatures) {
			return false;
		}

		@Override
		public boolean canEquip(SlotContext context, ItemStack stack) {
			return false;
		}
	}

	public static void register(DeferredRegister<Item> items) {
		// A second call, or a game without the maid mod, registers nothing, so every check below
		// stays false.
		if (loveOrb != null || !ModList.get().isLoaded(MAID_MOD_ID)) return;
		enabled = configuredAtStartup();
		// Both ids are registered whether or not the integration is enabled, and only the item
		// class differs. The suppliers read enabled after it has been set on the line above.
		loveOrb = items.register("love_orb", () -> orb(Rarity.RARE));
		eternalLoveOrb = items.register("eternal_love_orb", () -> orb(Rarity.EPIC));
	}

	private static Item orb(Rarity rarity) {
		return enabled
				? new LoveOrbItem(new Item.Properties().stacksTo(1).rarity(rarity))
				: new DormantOrb();
	}

	public static void initCompat() {
		if (isAvailable()) {
			LoveMaidContract.register();
			LoveProgressEvents.register();
			EternalLoveEffects.register();
			LoveSharing.register();
		}
	}

	/** Whether the integration was enabled in the config when the items were registered. */
	public static boolean enabledAtStartup() {
		return enabled;
	}

	/** True when the integration is enabled and the love orb is registered. */
	public static boolean isAvailable() {
		return enabled && loveOrb != null && loveOrb.isBound();
	}

	public static ItemStack createStack() {
		return isAvailable() ? new ItemStack(loveOrb.get()) : ItemStack.EMPTY;
	}

	public static boolean isLoveOrb(ItemStack stack) {
		return isAvailable() && !stack.isEmpty() && stack.is(loveOrb.get());
	}

	/**
	 * Checks the eternal holder directly, so the result does not depend on the plain orb being
	 * bound.
	 */
	public static boolean isEternal(ItemStack stack) {
		return enabled && eternalLoveOrb != null && eternalLoveOrb.isBound()
				&& stack.is(eternalLoveOrb.get());
	}

	public static boolean isLoveFamily(ItemStack stack) {
		return isLoveOrb(stack) || isEternal(stack);
	}

	public static ItemStack createEternalStack() {
		return enabled && eternalLoveOrb != null && eternalLoveOrb.isBound()
				? new ItemStack(eternalLoveOrb.get()) : ItemStack.EMPTY;
	}
}
