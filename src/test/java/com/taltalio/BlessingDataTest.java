/*
 * Blessing data under jobs 7-13: converting and reverting a stack (blessing data, owner stamp,
 * other custom data kept), the owner rule, the curse-enchantment count and the item data round
 * trip. Names are tested in BlessingNamesTest, the advancement award with every conversion in
 * BlessingReversalsTest.
 */
package com.taltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import org.junit.jupiter.api.Test;

/**
 * Both tests use players only for their UUIDs and registry access and run no ticks. The first
 * follows one stack through conversion and reversion; the second checks CurseEnchantments.count
 * and the ItemData read and write helpers on a Liberation curse.
 */
class BlessingDataTest {
	@Test
	void convertAndRevertKeepTheOwnerRule() {
		ServerPlayer owner = TestHost.player(), other = TestHost.player();
		ItemStack stack = TestHost.curse(BlessingDefinitions.SPIRIT);
		// Custom data written before conversion has to come through both the conversion and the
		// reversion.
		CompoundTag extra = new CompoundTag();
		extra.putString("other", "kept");
		ItemData.write(stack, extra);
		BlessingNbt.convertToBlessing(stack, BlessingDefinitions.SPIRIT, owner.getUUID());
		assertEquals(BlessingDefinitions.SPIRIT, BlessingNbt.getUsableBlessing(stack, owner));
		// The blessing is usable only by the UUID stamped at conversion; any other player gets
		// null.
		assertNull(BlessingNbt.getUsableBlessing(stack, other));
		assertTrue(BlessingOwners.isOwner(stack, owner.getUUID()));
		BlessingNbt.revertToCurse(stack);
		assertFalse(BlessingNbt.isBlessing(stack));
		assertFalse(BlessingOwners.isOwner(stack, owner.getUUID()));
		assertEquals("kept", ItemData.string(stack, "other"));
		// A stack made by createStack is usable by any player.
		ItemStack icon = BlessingNbt.createStack(BlessingDefinitions.REQUIEM);
		assertEquals(BlessingDefinitions.REQUIEM, BlessingNbt.getUsableBlessing(icon, other));
		ItemStack wrongItem = TestHost.curse(BlessingDefinitions.FREEDOM);
		// Converting a Freedom curse as Requiem leaves it a curse, so conversion needs the
		// matching curse item.
		BlessingNbt.convertToBlessing(wrongItem, BlessingDefinitions.REQUIEM, null);
		assertFalse(BlessingNbt.isBlessing(wrongItem));
	}

	@Test
	void curseEnchantmentCountAndItemData() {
		var pandora = TestHost.player().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(TaltaLio.PANDORA_CURSE);
		ItemStack stack = TestHost.curse(BlessingDefinitions.LIBERATION);
		Holder<Enchantment> plain = Holder.direct(new Enchantment(Component.literal("plain"), 5));
		EnchantmentHelper.updateEnchantments(stack, enchantments -> {
			enchantments.set(pandora, 2);
			enchantments.set(plain, 3);
		});
		var registries = TestHost.player().registryAccess();
		// The level-2 Pandora curse counts once and the plain enchantment not at all; an empty
		// stack counts 0.
		assertEquals(1, CurseEnchantments.count(stack, registries));
		assertEquals(0, CurseEnchantments.count(ItemStack.EMPTY, registries));
		CompoundTag tag = new CompoundTag();
		tag.putString("key", "value");
		tag.putUUID("id", UUID.randomUUID());
		ItemData.write(stack, tag);
		// read gives a tag equal to what was written, and removing a key from that tag leaves the
		// stack's data as it was.
		CompoundTag read = ItemData.read(stack);
		assertEquals(tag, read);
		read.remove("key");
		assertEquals("value", ItemData.string(stack, "key"));
		assertEquals("", ItemData.string(stack, "missing"));
		// Writing an empty tag leaves the stack with no data.
		ItemData.write(stack, new CompoundTag());
		assertFalse(ItemData.has(stack));
	}
}
