/*
 * Jobs 7-13: each reversal condition, met through the stand-in host (credited kills, falls and
 * player ticks, lightning bolts, Soul Sculpting from ten effects, the per-tick roll), converts the
 * worn curse into its owner-stamped blessing, announces it, awards its advancement and syncs the
 * state; near misses, a switched-off permission and an unworn curse convert nothing. Also the kill
 * failures (raised chance, kept on clone), kept absorbed experience and cleared curse enchantments.
 */
package com.taltalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltalio.network.ReversalStateS2CPacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/**
 * wearing, kill, strike and fall each drive one kind of game event through the server, and
 * assertConverted or assertUnconverted then check the outcome. Config values are static state
 * shared across tests, so any test that changes them resets them in a finally block. assertSynced
 * removes the player's queued clientbound packets while checking them, so a later check sees only
 * packets sent after it; the Requiem test removes them by hand for the same reason.
 */
class BlessingReversalsTest {
	private static ServerPlayer wearing(BlessingDefinitions definition) {
		ServerPlayer player = TestHost.player();
		TestHost.wear(player, TestHost.curse(definition));
		return player;
	}

	/** Asserts the worn curse became the player's blessing, announced, awarded and synced. */
	private static void assertConverted(ServerPlayer player, BlessingDefinitions definition) {
		// Picks the worn stack that is this definition's blessing, which must carry this player's
		// UUID as owner.
		ItemStack blessing = EquippedPandora.find(player, stack -> BlessingNbt.isBlessing(stack, definition));
		assertTrue(BlessingOwners.isOwner(blessing, player.getUUID()), definition.id());
		// A non-empty systemMessages list is taken as the announcement.
		assertFalse(player.systemMessages.isEmpty());
		// Both the mod's root advancement and the reversal advancement must be done; the reversal
		// path uses the id past its first twelve characters.
		for (String path : List.of("root", "reversal/" + definition.id().substring(12))) {
			var advancement = player.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath(TaltaLio.MODID, path));
			assertTrue(player.getAdvancements().getOrStartProgress(advancement).isDone(), path);
		}
		assertSynced(player);
	}

	private static void assertSynced(ServerPlayer player) {
		// Passes if any queued packet for the player is a ReversalStateS2CPacket; remove also
		// empties that queue.
		assertTrue(PacketDistributor.CLIENTBOUND.remove(player.getUUID()).stream().anyMatch(ReversalStateS2CPacket.class::isInstance));
	}

	/**
	 * Unconverted means no blessing of this kind is worn and no system message was sent.
	 */
	private static void assertUnconverted(ServerPlayer player, BlessingDefinitions definition) {
		assertFalse(BlessingNbt.isWearingBlessing(player, definition), definition.id());
		assertTrue(player.systemMessages.isEmpty());
	}

	/**
	 * A 100000 hit from a damage source naming the player kills the mob and credits the kill to
	 * the player. Weakness is added before the hit when asked.
	 */
	private static LivingEntity kill(ServerPlayer player, EntityType<? extends LivingEntity> type, boolean weakened) {
		LivingEntity victim = type.create(player.level());
		if (weakened) victim.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200));
		victim.hurt(new DamageSource(Holder.direct(new DamageType("player", 0.1F)), player), 100000.0F);
		return victim;
	}

	private static void strike(ServerPlayer player) {
		// The bolt is placed on the player and only acts during the tick that follows.
		LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(player.level());
		bolt.setPos(player.getX(), player.getY(), player.getZ());
		player.level().addFreshEntity(bolt);
		player.server.tickServer();
	}

	private static void fall(ServerPlayer player, double y, float fallDistance) {
		// Position and fall distance are set directly, and the tick lets the reversal check see
		// them.
		player.setPos(0, y, 0);
		player.fallDistance = fallDistance;
		player.server.tickServer();
	}

	@Test
	void killsConvertFreedomAndFearlessnessAfterFailures() {
		// Base chances go to 0 and failure bonuses to 100, so the first counted kill must fail and
		// record one failure, and the next kill succeeds. The list alternates base chance and
		// bonus, hence the 2i and 2i+1 indexes.
		List<ModConfigSpec.DoubleValue> values = List.of(TaltaLioConfig.FIRST_BASE_CHANCE_PERCENT,
				TaltaLioConfig.FIRST_FAILURE_BONUS_PERCENT, TaltaLioConfig.FIFTH_BASE_CHANCE_PERCENT,
				TaltaLioConfig.FIFTH_FAILURE_BONUS_PERCENT);
		List<Double> saved = values.stream().map(ModConfigSpec.DoubleValue::get).toList();
		try {
			for (int i = 0; i < 2; i++) values.get(2 * i).set(0.0D);
			for (int i = 0; i < 2; i++) values.get(2 * i + 1).set(100.0D);
			for (BlessingDefinitions definition : List.of(BlessingDefinitions.FREEDOM, BlessingDefinitions.FEARLESSNESS)) {
				EntityType<? extends LivingEntity> mob = definition == BlessingDefinitions.FREEDOM ? EntityType.WITHER : EntityType.WARDEN;
				ServerPlayer unworn = TestHost.player();
				// Killing the target mob without the curse worn records no failure.
				kill(unworn, mob, false);
				assertEquals(0L, KillReversalProgress.failures(unworn, definition));
				ServerPlayer player = wearing(definition);
				// A zombie is not the target mob for either definition.
				kill(player, EntityType.ZOMBIE, false);
				// With the permission toggled off the kill records nothing; toggling again turns
				// the permission back on.
				ReversalPermission.toggle(player, definition);
				kill(player, mob, false);
				assertEquals(0L, KillReversalProgress.failures(player, definition));
				ReversalPermission.toggle(player, definition);
				kill(player, mob, false);
				assertUnconverted(player, definition);
				assertEquals(1L, KillReversalProgress.failures(player, definition));
				ServerPlayer clone = TestHost.player();
				// The death clone, flagged true, carries the one failure over to the new player.
				// The failure also sent a sync.
				NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(clone, player, true));
				assertEquals(1L, KillReversalProgress.failures(clone, definition));
				assertSynced(player);
				kill(player, mob, false);
				assertConverted(player, definition);
				// Once the curse is converted, kills no longer record failures.
				kill(player, mob, false);
				assertEquals(0L, KillReversalProgress.failures(player, definition));
			}
		} finally {
			for (int i = 0; i < values.size(); i++) values.get(i).set(saved.get(i));
		}
	}

	@Test
	void fallFromStartYToTargetYConvertsInfinity() {
		ServerPlayer player = wearing(BlessingDefinitions.INFINITY);
		// A player in a nether level falling to -61 with distance 800 converts nothing, so falls
		// there do not count.
		ServerLevel nether = new ServerLevel(player.server, Level.NETHER);
		player.server.addLevel(nether);
		ServerPlayer away = new ServerPlayer(player.server, nether, UUID.randomUUID(), "Away");
		player.server.getPlayerList().placeNewPlayer(away);
		TestHost.wear(away, TestHost.curse(BlessingDefinitions.INFINITY));
		fall(away, -61, 800);
		assertUnconverted(away, BlessingDefinitions.INFINITY);
		// Distance 700 at -59 followed by a tick at -61 falls short, as does 620 at -61 alone.
		// Distance 730 at -59 followed by a tick at -61 converts.
		fall(player, -59, 700);
		fall(player, -61, 0);
		fall(player, -61, 620);
		assertUnconverted(player, BlessingDefinitions.INFINITY);
		fall(player, -59, 730);
		fall(player, -61, 0);
		assertConverted(player, BlessingDefinitions.INFINITY);
	}

	@Test
	void lightningUnderInvisibilityConvertsSpirit() {
		ServerPlayer player = wearing(BlessingDefinitions.SPIRIT);
		// A strike without Invisibility converts nothing; the same strike under Invisibility
		// converts.
		strike(player);
		assertUnconverted(player, BlessingDefinitions.SPIRIT);
		player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 200));
		strike(player);
		assertConverted(player, BlessingDefinitions.SPIRIT);
	}

	@Test
	void killOfWeakenedStrongMobConvertsStrength() {
		ServerPlayer player = wearing(BlessingDefinitions.STRENGTH);
		// A weakened Wither and an unweakened Warden both fail; only the Warden killed under
		// Weakness converts.
		kill(player, EntityType.WITHER, true);
		kill(player, EntityType.WARDEN, false);
		assertUnconverted(player, BlessingDefinitions.STRENGTH);
		kill(player, EntityType.WARDEN, true);
		assertConverted(player, BlessingDefinitions.STRENGTH);
	}

	@Test
	void experienceAbsorbedUnderSoulSculptingConvertsRequiem() {
		// The experience needed is set to 1000 and put back afterwards.
		int saved = TaltaLioConfig.SIXTH_EXPERIENCE.get();
		TaltaLioConfig.SIXTH_EXPERIENCE.set(1000);
		try {
			ServerPlayer player = wearing(BlessingDefinitions.REQUIEM);
			// Experience gained without Soul Sculpting is not absorbed.
			player.giveExperiencePoints(600);
			player.server.tickServer();
			assertEquals(0L, SixthCurseProgress.get(player));
			// Ten vanilla effects at once grant Soul Sculpting on the next tick. With the
			// permission off, nothing is absorbed yet.
			var effects = List.of(MobEffects.MOVEMENT_SPEED, MobEffects.DIG_SPEED, MobEffects.DAMAGE_BOOST, MobEffects.JUMP,
					MobEffects.REGENERATION, MobEffects.DAMAGE_RESISTANCE, MobEffects.FIRE_RESISTANCE,
					MobEffects.INVISIBILITY, MobEffects.NIGHT_VISION, MobEffects.ABSORPTION);
			effects.forEach(effect -> player.addEffect(new MobEffectInstance(effect, 1000)));
			ReversalPermission.toggle(player, BlessingDefinitions.REQUIEM);
			player.server.tickServer();
			assertTrue(player.hasEffect(TaltaLio.SOUL_SCULPTING));
			assertEquals(0L, SixthCurseProgress.get(player));
			ReversalPermission.toggle(player, BlessingDefinitions.REQUIEM);
			// With the permission back on, the next tick absorbs all 600 points and leaves level
			// 0. A further tick with no new experience leaves progress at 600.
			player.server.tickServer();
			assertEquals(600L, SixthCurseProgress.get(player));
			assertEquals(0, player.experienceLevel);
			player.server.tickServer();
			assertEquals(600L, SixthCurseProgress.get(player));
			assertUnconverted(player, BlessingDefinitions.REQUIEM);
			// 550 more makes 1150 of the 1000 needed, so the curse converts and 1150 - 1000 = 150
			// points stay with the player.
			player.giveExperiencePoints(550);
			// Earlier syncs are dropped first, so the sync check inside assertConverted can only
			// pass on packets from this tick.
			PacketDistributor.CLIENTBOUND.remove(player.getUUID());
			player.server.tickServer();
			assertConverted(player, BlessingDefinitions.REQUIEM);
			assertEquals(150, Math.round(ExperienceMath.available(player.experienceLevel, player.experienceProgress,
					player.getXpNeededForNextLevel())));
		} finally {
			TaltaLioConfig.SIXTH_EXPERIENCE.set(saved);
		}
	}

	@Test
	void curseEnchantmentsRaiseLiberationChance() {
		// Saved so the finally block can put them back.
		double base = TaltaLioConfig.SEVENTH_BASE_CHANCE_PERCENT.get(), bonus = TaltaLioConfig.SEVENTH_CURSE_BONUS_PERCENT.get();
		TaltaLioConfig.SEVENTH_BASE_CHANCE_PERCENT.set(0.0D);
		// With base 0 and a bonus of 100, a curse with no curse enchantment never converts, and
		// one Pandora curse makes conversion certain.
		TaltaLioConfig.SEVENTH_CURSE_BONUS_PERCENT.set(100.0D);
		var pandora = TestHost.player().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(TaltaLio.PANDORA_CURSE);
		try {
			ServerPlayer plain = wearing(BlessingDefinitions.LIBERATION);
			plain.server.tickServer();
			assertUnconverted(plain, BlessingDefinitions.LIBERATION);
			for (boolean clear : new boolean[] {true, false}) {
				// The loop runs once clearing curse enchantments on conversion and once keeping
				// them, so the blessing ends with Pandora level 0 or 1.
				TaltaLioConfig.SEVENTH_CLEAR_CURSE_ENCHANTMENTS.set(clear);
				ItemStack curse = TestHost.curse(BlessingDefinitions.LIBERATION);
				EnchantmentHelper.updateEnchantments(curse, enchantments -> enchantments.set(pandora, 1));
				ServerPlayer player = TestHost.player();
				TestHost.wear(player, curse);
				// With the permission off the certain chance still converts nothing.
				ReversalPermission.toggle(player, BlessingDefinitions.LIBERATION);
				player.server.tickServer();
				assertUnconverted(player, BlessingDefinitions.LIBERATION);
				ReversalPermission.toggle(player, BlessingDefinitions.LIBERATION);
				player.server.tickServer();
				assertConverted(player, BlessingDefinitions.LIBERATION);
				ItemStack blessing = EquippedPandora.find(player, BlessingNbt::isBlessing);
				assertEquals(clear ? 0 : 1, EnchantmentHelper.getItemEnchantmentLevel(pandora, blessing));
			}
		} finally {
			TaltaLioConfig.SEVENTH_BASE_CHANCE_PERCENT.set(base);
			TaltaLioConfig.SEVENTH_CURSE_BONUS_PERCENT.set(bonus);
			TaltaLioConfig.SEVENTH_CLEAR_CURSE_ENCHANTMENTS.set(true);
		}
	}
}
