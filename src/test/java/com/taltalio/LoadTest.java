/*
 * Job 1: loading the mod registers its item, effect, attribute, loot-modifier codec, love orbs,
 * config and payloads.
 */
package com.taltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;

class LoadTest {
	/**
	 * Every lookup below goes through this, so each id is in the mod's own namespace; a vanilla
	 * entry with the same path would not satisfy a check.
	 */
	private static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath(TaltaLio.MODID, path);
	}

	@Test
	void loadingRegistersEverything() {
		var loader = TestHost.LOADER;
		assertTrue(BuiltInRegistries.ITEM.containsKey(id("reversal_control")));
		assertTrue(BuiltInRegistries.ITEM.containsKey(id("love_orb")));
		assertTrue(BuiltInRegistries.ITEM.containsKey(id("eternal_love_orb")));
		assertTrue(LoveOrbRegistration.isAvailable());
		// Fetching the entry and testing its type checks the object registered under the id, not
		// only that the key exists.
		assertTrue(BuiltInRegistries.MOB_EFFECT.get(id("soul_sculpting")) instanceof SoulSculptingEffect);
		assertTrue(BuiltInRegistries.ATTRIBUTE.containsKey(id("soul_damage_taken")));
		// The loot-modifier serializer registry is reached through the root registry by its key's
		// location.
		assertTrue(BuiltInRegistries.REGISTRY.get(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS.location())
				.containsKey(id("starting_gift")));
		// Reads the container's first config, so at least one must be registered, and it must be
		// the common one under the file name TaltaLioConfig gives.
		ModConfig config = loader.container.getConfigs().get(0);
		assertEquals(ModConfig.Type.COMMON, config.getType());
		assertEquals(TaltaLioConfig.FILE_NAME, config.getFileName());
		// Exactly eight payload types must be in the mod's namespace; adding or dropping one makes
		// this fail.
		assertEquals(8, NetworkRegistry.PAYLOADS.keySet().stream().filter(key -> key.getNamespace().equals(TaltaLio.MODID)).count());
		Monster wither = EntityType.WITHER.create(TestHost.player().level());
		// The attribute must be attached to a vanilla monster type, with a value of 1.0 when no
		// modifiers apply.
		assertNotNull(wither.getAttribute(TaltaLio.SOUL_DAMAGE_TAKEN));
		assertEquals(1.0D, wither.getAttributeValue(TaltaLio.SOUL_DAMAGE_TAKEN));
	}
}
