/*
 * Blessings at work on server ticks: the attribute benefits of each worn blessing (job 17), the
 * Curios slots each grants and the legacy slot-modifier migration (18), Soul Sculpting's grant,
 * health and damage (20), the movement speed limit through BlessingMovementAttributeMixin's
 * handler (22); then the thresholds, the spirit timer, the food bonus and the modifier arithmetic
 * these rest on.
 */
package com.taltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.xkmc.curseofpandora.init.registrate.CoPAttrs;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/**
 * Each player test takes a fresh TestHost player, sets base attribute values, equips stacks with
 * TestHost.wear and runs tickServer before asserting, because blessing modifiers only show after a
 * server tick. A later wear call replaces what is worn, and an empty call strips everything back
 * to the base values. The slots and value helpers read a Curios slot handler and an attribute's
 * full value for those asserts. The spirit-timer and arithmetic tests call BlessingBenefitMath on
 * plain numbers and a bare CompoundTag, with no player at all.
 */
class BlessingBenefitsTest {
	/**
	 * orElseThrow fails the test outright if the player has no Curios inventory; the map lookup
	 * yields null for a slot type that is not registered.
	 */
	private static ICurioStacksHandler slots(ServerPlayer player, String type) {
		return CuriosApi.getCuriosInventory(player).orElseThrow().getCurios().get(type);
	}

	private static double value(ServerPlayer player, Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute) {
		return player.getAttributeValue(attribute);
	}

	@Test
	void eachBlessingGrantsItsAttributeBenefit() {
		ServerPlayer player = TestHost.player();
		// Base values of 0.5 and 2 come out as 1.0 and 3.0 below once the blessings act, and
		// return to 0.5 and 2 when nothing is worn.
		player.getAttribute(Attributes.ATTACK_SPEED).setBaseValue(0.5);
		player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE).setBaseValue(2);
		// A Reality of 5 is what the benefits here need; the threshold test stays just under it
		// with 4.9.
		player.getAttribute(CoPAttrs.REALITY).setBaseValue(5);
		TestHost.wear(player, TestHost.blessing(BlessingDefinitions.FREEDOM, player.getUUID()), TestHost.blessing(BlessingDefinitions.INFINITY, null),
				TestHost.blessing(BlessingDefinitions.SPIRIT, player.getUUID()), TestHost.blessing(BlessingDefinitions.STRENGTH, player.getUUID()));
		// The loop runs 2399 ticks, one short of the spirit timer's 2400 cap. Max health is
		// therefore still 20 at this point and becomes 40 after the single next tick.
		for (int tick = 1; tick < 2400; tick++) player.server.tickServer();
		assertEquals(1.0, value(player, Attributes.ATTACK_SPEED), 1e-9);
		assertEquals(3.0, value(player, Attributes.ENTITY_INTERACTION_RANGE), 1e-9);
		// Attack damage 1.4 and speed 0.14 come with the default food level; dropping food to 13
		// below takes damage back to 1.0.
		assertEquals(1.4, value(player, Attributes.ATTACK_DAMAGE), 1e-9);
		assertEquals(0.14, value(player, Attributes.MOVEMENT_SPEED), 1e-9);
		assertEquals(20, player.getMaxHealth());
		player.server.tickServer();
		assertEquals(40, player.getMaxHealth());
		player.setHealth(40);
		// Food 13 ends the fed state: the timer key is removed, max health returns to 20, and the
		// current health of 40 is cut down to 20.
		player.getFoodData().setFoodLevel(13);
		player.server.tickServer();
		assertEquals(20, player.getMaxHealth());
		assertEquals(20, player.getHealth());
		assertEquals(1.0, value(player, Attributes.ATTACK_DAMAGE), 1e-9);
		assertFalse(player.getPersistentData().contains(BlessingBenefits.SPIRIT_FED_TICKS));
		// Wearing nothing and ticking once must remove every blessing modifier, leaving the base
		// values set above.
		TestHost.wear(player);
		player.server.tickServer();
		assertEquals(0.5, value(player, Attributes.ATTACK_SPEED), 1e-9);
		assertEquals(2.0, value(player, Attributes.ENTITY_INTERACTION_RANGE), 1e-9);
		assertEquals(0.1, value(player, Attributes.MOVEMENT_SPEED), 1e-9);
	}

	@Test
	void benefitsNeedTheirThresholdAndTheOwner() {
		ServerPlayer player = TestHost.player();
		// Each setting misses one rule: attack speed 0.51 sits above the first test's 0.5, Reality
		// 4.9 is under 5, Freedom has no owner and Infinity belongs to some other UUID. Every
		// value therefore stays at its base.
		player.getAttribute(Attributes.ATTACK_SPEED).setBaseValue(0.51);
		player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE).setBaseValue(2);
		player.getAttribute(CoPAttrs.REALITY).setBaseValue(4.9);
		TestHost.wear(player, TestHost.blessing(BlessingDefinitions.FREEDOM, null), TestHost.blessing(BlessingDefinitions.INFINITY, UUID.randomUUID()),
				TestHost.blessing(BlessingDefinitions.STRENGTH, null));
		player.server.tickServer();
		assertEquals(0.51, value(player, Attributes.ATTACK_SPEED), 1e-9);
		assertEquals(2.0, value(player, Attributes.ENTITY_INTERACTION_RANGE), 1e-9);
		assertEquals(1.0, value(player, Attributes.ATTACK_DAMAGE), 1e-9);
	}

	@Test
	void spiritTimerCountsFedTicksUpToItsCap() {
		// fedTicks returns the capped count when fed, here 2400 for 2400. It returns 0 as soon as
		// the player is not fed, even one tick short of the cap.
		assertEquals(2400, BlessingBenefitMath.fedTicks(2400, true));
		assertEquals(0, BlessingBenefitMath.fedTicks(2399, false));
		CompoundTag data = new CompoundTag();
		// A stored 9000 is clamped to 2400 and written back. A stored -5 counts from 0, so one fed
		// tick gives 1, and an unfed call returns 0 and deletes the key.
		data.putInt(BlessingBenefits.SPIRIT_FED_TICKS, 9000);
		assertEquals(2400, BlessingBenefitMath.updateSpiritTimer(data, true));
		assertEquals(2400, data.getInt(BlessingBenefits.SPIRIT_FED_TICKS));
		data.putInt(BlessingBenefits.SPIRIT_FED_TICKS, -5);
		assertEquals(1, BlessingBenefitMath.updateSpiritTimer(data, true));
		assertEquals(0, BlessingBenefitMath.updateSpiritTimer(data, false));
		assertFalse(data.contains(BlessingBenefits.SPIRIT_FED_TICKS));
	}

	@Test
	void foodBonusAndModifierArithmetic() {
		// The bonus needs Reality of at least 5 and food above 16, then adds 0.05 per food point:
		// 18 gives 0.1, 19 gives 0.15 and 25 gives 0.4. Negative food gives nothing even at
		// Reality 100.
		assertEquals(0, BlessingBenefitMath.foodBonus(20, 4.99));
		assertEquals(0, BlessingBenefitMath.foodBonus(16, 5));
		assertEquals(0.1, BlessingBenefitMath.foodBonus(18, 5), 1e-9);
		assertEquals(0.15, BlessingBenefitMath.foodBonus(19, 5), 1e-9);
		assertEquals(0.4, BlessingBenefitMath.foodBonus(25, 5), 1e-9);
		assertEquals(0, BlessingBenefitMath.foodBonus(-1, 100));
		ResourceLocation skip = ResourceLocation.parse("test:skip");
		List<AttributeModifier> mods = List.of(new AttributeModifier(ResourceLocation.parse("test:a"), 2, Operation.ADD_VALUE),
				new AttributeModifier(ResourceLocation.parse("test:b"), 0.5, Operation.ADD_MULTIPLIED_BASE),
				new AttributeModifier(ResourceLocation.parse("test:c"), 0.5, Operation.ADD_MULTIPLIED_TOTAL),
				new AttributeModifier(skip, 100, Operation.ADD_VALUE),
				new AttributeModifier(ResourceLocation.parse("test:d"), -1, Operation.ADD_VALUE));
		// Without the flag, the additions 4+2-1 make 5, the base multiplier gives 5×1.5 = 7.5 and
		// the total multiplier gives 7.5×1.5 = 11.25; the skip modifier's 100 is never added. With
		// the flag, the result matches leaving out the -1: 6×1.5×1.5 = 13.5.
		assertEquals(11.25, BlessingBenefitMath.calculate(4, mods, skip, false), 1e-9);
		assertEquals(13.5, BlessingBenefitMath.calculate(4, mods, skip, true), 1e-9);
	}

	@Test
	void blessingsGrantCuriosSlotsAndMigrateLegacyOnes() {
		ServerPlayer player = TestHost.player();
		UUID owner = player.getUUID();
		// A modifier with an older blessing id is put in both the transient and the cached maps,
		// and the tick must clear it from both.
		AttributeModifier legacy = new AttributeModifier(ResourceLocation.parse("taltalio:blessing_of_freedom_necklace"), 1, Operation.ADD_VALUE);
		slots(player, "necklace").addTransientModifier(legacy);
		slots(player, "necklace").getCachedModifiers().add(legacy);
		TestHost.wear(player, TestHost.blessing(BlessingDefinitions.FREEDOM, owner), TestHost.blessing(BlessingDefinitions.INFINITY, owner),
				TestHost.blessing(BlessingDefinitions.SPIRIT, owner), TestHost.blessing(BlessingDefinitions.FEARLESSNESS, owner),
				TestHost.blessing(BlessingDefinitions.LIBERATION, owner), TestHost.blessing(BlessingDefinitions.REQUIEM, owner),
				TestHost.blessing(BlessingDefinitions.STRENGTH, owner));
		player.server.tickServer();
		// Counts are compared in the fixed order necklace, bracelet, curio, hands, charm. Wearing
		// only Liberation afterwards lowers them, so the granted slots follow the stacks now worn.
		assertEquals(List.of(2, 2, 2, 3, 3), slotCounts(player));
		assertNull(slots(player, "necklace").getModifiers().get(legacy.id()));
		assertTrue(slots(player, "necklace").getCachedModifiers().isEmpty());
		TestHost.wear(player, TestHost.blessing(BlessingDefinitions.LIBERATION, owner));
		player.server.tickServer();
		assertEquals(List.of(1, 1, 1, 2, 0), slotCounts(player));
	}

	private static List<Integer> slotCounts(ServerPlayer player) {
		return List.of("necklace", "bracelet", "curio", "hands", "charm").stream().map(type -> slots(player, type).getSlots()).toList();
	}

	@Test
	void soulSculptingComesWithTenOtherEffects() {
		ServerPlayer player = TestHost.player();
		// These are the first ten registered effects other than Soul Sculpting itself. Nine of
		// them are not enough; the tenth grants Soul Sculpting on the next tick.
		List<Holder.Reference<MobEffect>> effects = BuiltInRegistries.MOB_EFFECT.holders()
				.filter(effect -> !effect.is(TaltaLio.SOUL_SCULPTING.unwrapKey().orElseThrow())).limit(10).toList();
		for (Holder<MobEffect> effect : effects.subList(0, 9)) player.addEffect(new MobEffectInstance(effect, 1000));
		player.server.tickServer();
		assertFalse(player.hasEffect(TaltaLio.SOUL_SCULPTING));
		player.addEffect(new MobEffectInstance(effects.get(9), 1000));
		player.server.tickServer();
		assertTrue(player.hasEffect(TaltaLio.SOUL_SCULPTING));
		// Max health rises from 20 to 24. A hit of 10 at full health leaves 12, so 12 was taken,
		// which is 1.2 times the damage.
		assertEquals(24, player.getMaxHealth(), 1e-4);
		player.setHealth(24);
		player.hurt(new DamageSource(Holder.direct(new DamageType("generic", 0F))), 10);
		assertEquals(12, player.getHealth(), 1e-4);
		// After 200 ticks with the ten effects still active, Soul Sculpting keeps more than 20
		// ticks left. Losing one of the ten then ends it on the next tick and restores max health
		// 20 and damage taken 1.0.
		for (int tick = 0; tick < 200; tick++) player.server.tickServer();
		assertTrue(player.getEffect(TaltaLio.SOUL_SCULPTING).getDuration() > 20);
		player.removeEffect(effects.get(0));
		player.server.tickServer();
		assertFalse(player.hasEffect(TaltaLio.SOUL_SCULPTING));
		assertEquals(20, player.getMaxHealth(), 1e-4);
		assertEquals(1.0, player.getAttributeValue(TaltaLio.SOUL_DAMAGE_TAKEN), 1e-9);
	}

	@Test
	void movementSpeedLimitCapsSpeed() {
		ServerPlayer player = TestHost.player();
		AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
		// A +1 base multiplier doubles the default 0.1 to 0.2, which limit returns unchanged while
		// the limit is off.
		speed.addTransientModifier(new AttributeModifier(ResourceLocation.parse("test:fast"), 1, Operation.ADD_MULTIPLIED_BASE));
		assertEquals(0.2, MovementSpeedLimit.limit(speed, speed.getValue()), 1e-9);
		MovementSpeedLimit.setEnabled(player, true);
		assertTrue(MovementSpeedLimit.isEnabled(player));
		// Once the limit is enabled, the doubled speed is cut to MAXIMUM while 0.1 passes through
		// as it is.
		assertEquals(MovementSpeedLimit.MAXIMUM, MovementSpeedLimit.limit(speed, speed.getValue()));
		assertEquals(0.1, MovementSpeedLimit.limit(speed, 0.1));
		// Strength with Reality 5 adds the IGNORE_SLOWNESS modifier. valueWithout with the flag
		// leaves out the -0.9 slow modifier and gives 0.24, which the limit still caps until it is
		// switched off.
		speed.addTransientModifier(new AttributeModifier(ResourceLocation.parse("test:slow"), -0.9, Operation.ADD_MULTIPLIED_TOTAL));
		player.getAttribute(CoPAttrs.REALITY).setBaseValue(5);
		TestHost.wear(player, TestHost.blessing(BlessingDefinitions.STRENGTH, null));
		player.server.tickServer();
		assertTrue(speed.hasModifier(BlessingBenefits.IGNORE_SLOWNESS));
		double ignoringSlowness = BlessingBenefitMath.valueWithout(speed, null, true);
		assertEquals(0.24, ignoringSlowness, 1e-9);
		assertEquals(MovementSpeedLimit.MAXIMUM, MovementSpeedLimit.limit(speed, ignoringSlowness));
		MovementSpeedLimit.setEnabled(player, false);
		assertEquals(0.24, MovementSpeedLimit.limit(speed, ignoringSlowness), 1e-9);
	}
}
