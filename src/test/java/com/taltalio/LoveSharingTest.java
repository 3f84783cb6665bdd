/*
 * Job 34: the owner's worn items reach the owner's maid - a blessing's bit, attribute bonuses and
 * enchantment levels (LoveSharing, BlessingEnchantmentLevels), and a Curse of Pandora item's
 * effect on the sharing maid (LovePandoraEffects); then the rules they rest on.
 */
package com.taltalio;

import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.taltalio.compat.love.LoveSharing;

import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.junit.jupiter.api.Test;

class LoveSharingTest {
	/**
	 * Builds a Curse of Pandora item by id with the curse enchantment at the given level.
	 */
	private static ItemStack pandora(String path, int levels) {
		ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("curseofpandora", path)));
		var enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
		enchantments.set(PandoraCurseEnchantment.resolve(TestHost.LOADER.registryAccess), levels);
		stack.set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
		return stack;
	}

	/**
	 * Each step runs two server ticks before the maid is checked.
	 */
	private static void tick(ServerPlayer owner) {
		owner.server.tickServer();
		owner.server.tickServer();
	}

	@Test
	void wornItemsReachTheOwnersMaid() {
		ServerPlayer owner = TestHost.player();
		EntityMaid maid = LoveOrbTest.maid(owner);
		ItemStack blessing = TestHost.curse(BlessingDefinitions.FREEDOM);
		// The blessing is bound to the owner's UUID, so its bit is shared.
		BlessingNbt.convertToBlessing(blessing, BlessingDefinitions.FREEDOM, owner.getUUID());
		// The orb must be worn alongside the items for anything to be shared.
		TestHost.wear(owner, LoveOrbRegistration.createStack(), blessing, pandora("charm_of_health", 3));
		tick(owner);
		assertEquals(1 << BlessingDefinitions.FREEDOM.ordinal(), LoveSharing.blessingMask(maid));
		// The level-3 charm raises the maid's max health from 20 to 24 and counts 3 enchantment
		// levels.
		assertEquals(24F, maid.getMaxHealth());
		assertEquals(3, BlessingEnchantmentLevels.total(maid));
		TestHost.wear(owner, LoveOrbRegistration.createStack(), pandora("charm_of_health", 0), pandora("curse_of_flesh", 0));
		tick(owner);
		assertTrue(LoveSharing.has(maid, "curse_of_flesh"));
		// With the curse of flesh worn, the charm's bonus no longer shows, and max health is back
		// at 20.
		assertEquals(20F, maid.getMaxHealth());
	}

	@Test
	void sharingSkipsForeignBlessingsCapsLevelsAndEndsWithTheOrb() {
		ServerPlayer owner = TestHost.player();
		EntityMaid maid = LoveOrbTest.maid(owner), stray = new EntityMaid(owner.level());
		stray.tame(TestHost.player());
		owner.level().addFreshEntity(stray);
		ItemStack foreign = TestHost.curse(BlessingDefinitions.SPIRIT);
		// A blessing bound to another UUID is skipped.
		BlessingNbt.convertToBlessing(foreign, BlessingDefinitions.SPIRIT, UUID.randomUUID());
		TestHost.wear(owner, LoveOrbRegistration.createStack(), foreign, pandora("charm_of_health", 255),
				pandora("charm_of_health", 255), pandora("curse_of_flesh", 0));
		tick(owner);
		assertEquals(0, LoveSharing.blessingMask(maid));
		// Two charms at 255 would make 510 levels; the total is capped at 400.
		assertEquals(400, LoveSharing.enchantmentLevels(maid));
		assertEquals(400, BlessingEnchantmentLevels.total(maid));
		// A maid owned by someone else shares nothing.
		assertFalse(LoveSharing.active(stray));
		assertEquals(20F, maid.getMaxHealth());
		TestHost.wear(owner, LoveOrbRegistration.createStack(), pandora("charm_of_health", 0), pandora("charm_of_health", 0));
		tick(owner);
		// Without the curse, two charms give 4 each: 20 + 8 = 28.
		assertEquals(28F, maid.getMaxHealth());
		var health = maid.getAttribute(Attributes.MAX_HEALTH);
		// Stripping every max-health modifier by hand is undone within the next ticks, back to 28.
		health.getModifiers().forEach(modifier -> health.removeModifier(modifier.id()));
		for (int i = 0; i < 20; i++)
			owner.server.tickServer();
		assertEquals(28F, maid.getMaxHealth());
		maid.setHealth(28F);
		// Without the orb, sharing stops, max health drops to 20, and the current health of 28 is
		// brought down to 20.
		TestHost.wear(owner, pandora("charm_of_health", 0));
		tick(owner);
		assertFalse(LoveSharing.active(maid));
		assertEquals(20F, maid.getMaxHealth());
		assertEquals(20F, maid.getHealth());
	}
}
