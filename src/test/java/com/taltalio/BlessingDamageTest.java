/*
 * Job 19: real hits on the stand-in host (LivingEntity.hurt posting NeoForge's damage events)
 * changed by the attacker's Fearlessness marks and Requiem combo and floor and the victim's
 * Liberation reduction. Then the rules they rest on: BlessingBenefitMath, the FearlessnessMarks
 * and RequiemCombo windows.
 */
package com.taltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.junit.jupiter.api.Test;

class BlessingDamageTest {
	/** Health the victim lost to a hit of the given amount. */
	private static float hit(ServerPlayer victim, ServerPlayer attacker, float amount) {
		float before = victim.getHealth();
		victim.hurt(new DamageSource(Holder.direct(new DamageType("player", 0F)), attacker), amount);
		return before - victim.getHealth();
	}

	@Test
	void blessingsChangeRealHits() {
		ServerPlayer attacker = TestHost.player();
		ServerPlayer victim = new ServerPlayer(attacker.server, attacker.serverLevel(), UUID.randomUUID(), "Victim");
		attacker.server.getPlayerList().placeNewPlayer(victim);
		victim.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
		victim.setHealth(1000);
		TestHost.wear(attacker, TestHost.blessing(BlessingDefinitions.FEARLESSNESS, attacker.getUUID()),
				TestHost.blessing(BlessingDefinitions.REQUIEM, attacker.getUUID()));

		assertEquals(10F, hit(victim, attacker, 10), 1e-3F);
		assertEquals(11F, hit(victim, attacker, 10), 1e-3F); // one combo layer
		attacker.level().setGameTime(attacker.level().getGameTime() + 201);
		assertEquals(14F, hit(victim, attacker, 10), 1e-3F); // two mature marks, combo expired
		assertEquals(5F, hit(victim, attacker, 1), 1e-3F); // floor: 0.5% of max health

		ItemStack book = new ItemStack(Items.BOOK);
		ItemEnchantments.Mutable levels = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
		levels.set(Holder.direct(new Enchantment(Component.literal("x"), 255)), 100);
		book.set(DataComponents.ENCHANTMENTS, levels.toImmutable());
		victim.setItemSlot(EquipmentSlot.MAINHAND, book);
		TestHost.wear(victim, TestHost.blessing(BlessingDefinitions.LIBERATION, victim.getUUID()));
		assertEquals(10 * 1.4F * 1.2F * 0.8F, hit(victim, attacker, 10), 1e-3F); // two layers, 100 levels
	}

	@Test
	void damageRules() {
		assertEquals(0.8F, BlessingBenefitMath.finalDamage(0.4F, 200, true, 100), 1e-6F);
		assertEquals(0.4F, BlessingBenefitMath.finalDamage(0.4F, 200, false, 0), 1e-6F);
		assertEquals(2F, BlessingBenefitMath.finalDamage(10, 0, false, 1000), 1e-5F); // capped at 0.8
		assertEquals(-1F, BlessingBenefitMath.finalDamage(-1, 200, true, 0));

		FearlessnessMarks marks = new FearlessnessMarks();
		for (int i = 0; i < 6; i++) marks.hit(i < 3 ? 100 : 250);
		assertEquals(0, marks.mature(300)); // 200 ticks old is not yet mature
		assertEquals(3, marks.mature(301));
		assertEquals(5, marks.mature(451)); // six capped at five
		assertEquals(3, marks.mature(501)); // the tick-100 marks are gone after 400
		assertEquals(0, marks.mature(200)); // time went back: all dropped

		RequiemCombo combo = new RequiemCombo();
		for (int i = 0; i < 7; i++) combo.hit(100);
		assertEquals(5, combo.layers(140));
		assertEquals(0, combo.layers(141));
		combo.hit(200);
		assertEquals(0, combo.layers(199));
	}
}
