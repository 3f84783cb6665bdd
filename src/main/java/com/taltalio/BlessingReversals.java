/*
 * Watches for the seven reversal conditions on the server and hands each met one to
 * ReversalActions.convertWornCurse, which checks the permission switch and the worn curse. Kills
 * (1st, 4th, 5th) are credited through ReversalCombatCredit; the 1st and 5th roll their chance in
 * KillReversalProgress. Each player tick checks the overworld fall (2nd), drains experience under
 * Soul Sculpting (6th) and rolls the Liberation chance (7th); lightning checks the 3rd. The
 * reversal state goes to the player when it changes; cloning carries the kill failures over.
 */
package com.taltalio;

import com.taltalio.network.BlessingNetwork;
import com.taltalio.network.ReversalStateS2CPacket;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "taltalio")
public final class BlessingReversals {
	/**
	 * Height where each player's current fall began (its Y plus fallDistance), kept one tick past
	 * the landing, because landing resets fallDistance in the same step that reaches the bottom.
	 */
	private static final Map<Player, Double> FALL_STARTS = new WeakHashMap<>();

	private BlessingReversals() {
	}

	public static void syncReversalState(Player player) {
		if (!(player instanceof ServerPlayer serverPlayer)) return;
		BlessingNetwork.sendToPlayer(serverPlayer, new ReversalStateS2CPacket(player.getUUID(),
				ReversalPermission.states(player), SixthCurseProgress.state(player),
				SixthCurseProgress.displayValue(player),
				KillReversalProgress.failures(player, BlessingDefinitions.FREEDOM),
				KillReversalProgress.failures(player, BlessingDefinitions.FEARLESSNESS)));
	}

	/** The worn, unblessed stack of that curse, or ItemStack.EMPTY. */
	public static ItemStack findWornCurseStack(Player player, Item curse) {
		return curse == null ? ItemStack.EMPTY
				: EquippedPandora.find(player, stack -> stack.is(curse) && !BlessingNbt.isBlessing(stack));
	}

	/** Lowest priority, so a death another listener cancels (a revive) counts as no kill. */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onLivingDeath(LivingDeathEvent event) {
		LivingEntity victim = event.getEntity();
		if (victim.level().isClientSide) return;
		Player player = ReversalCombatCredit.player(event.getSource());
		if (player == null || player == victim) return;
		if (ReversalConfigUtil.entityMatches(victim, TaltaLioConfig.firstMob()))
			KillReversalProgress.tryConversion(player, BlessingDefinitions.FREEDOM);
		if (ReversalConfigUtil.entityMatches(victim, TaltaLioConfig.fifthMob()))
			KillReversalProgress.tryConversion(player, BlessingDefinitions.FEARLESSNESS);
		// An effect id that resolves to nothing can never be met.
		Holder<MobEffect> effect = ReversalConfigUtil.effect(TaltaLioConfig.fourthEffect());
		if (effect != null && victim.hasEffect(effect) && victim.getMaxHealth() >= TaltaLioConfig.fourthMaxHealth()
				&& ReversalConfigUtil.entityMatches(victim, TaltaLioConfig.fourthMob()))
			ReversalActions.convertWornCurse(player, BlessingDefinitions.STRENGTH);
	}

	@SubscribeEvent
	public static void onStruckByLightning(EntityStruckByLightningEvent event) {
		if (!(event.getEntity() instanceof Player player) || player.level().isClientSide) return;
		Holder<MobEffect> effect = ReversalConfigUtil.effect(TaltaLioConfig.thirdEffect());
		if (effect != null && player.hasEffect(effect))
			ReversalActions.convertWornCurse(player, BlessingDefinitions.SPIRIT);
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		Player player = event.getEntity();
		if (player.level().isClientSide) return;
		checkFall(player);
		boolean changed = absorbExperience(player);
		if (SixthCurseProgress.stateChanged(player) || changed) syncReversalState(player);
		rollLiberation(player);
	}

	@SubscribeEvent
	public static void onClone(PlayerEvent.Clone event) {
		KillReversalProgress.copy(event.getOriginal(), event.getEntity());
	}

	private static void checkFall(Player player) {
		double start;
		if (player.fallDistance > 0.0F) {
			start = player.getY() + player.fallDistance;
			FALL_STARTS.put(player, start);
		} else {
			Double landed = FALL_STARTS.remove(player);
			if (landed == null) return;
			start = landed;
		}
		if (start >= TaltaLioConfig.secondStartY() && player.getY() <= TaltaLioConfig.secondTargetY()
				&& Level.OVERWORLD.equals(player.level().dimension()))
			ReversalActions.convertWornCurse(player, BlessingDefinitions.INFINITY);
	}

	/**
	 * Drains what is still missing while the sixth curse is worn under Soul Sculpting (and its
	 * switch is on), and converts once the target is reached. Without the curse worn the progress
	 * is cleared, but only once the Curios inventory has loaded. Returns whether progress moved.
	 */
	private static boolean absorbExperience(Player player) {
		if (!BlessingNbt.isWearingCurse(player, BlessingDefinitions.REQUIEM.curseItem()))
			return SixthCurseProgress.resetIfInventoryReady(player);
		if (!player.hasEffect(TaltaLio.SOUL_SCULPTING) || !ReversalPermission.isAllowed(player, BlessingDefinitions.REQUIEM))
			return false;
		long target = TaltaLioConfig.sixthExperience();
		int drained = ExperienceMath.drain(ExperienceMath.available(player.experienceLevel, player.experienceProgress,
				player.getXpNeededForNextLevel()), SixthCurseProgress.get(player), target);
		if (drained > 0) {
			player.giveExperiencePoints(-drained);
			SixthCurseProgress.add(player, drained);
		}
		if (SixthCurseProgress.get(player) >= target)
			ReversalActions.convertWornCurse(player, BlessingDefinitions.REQUIEM);
		return drained > 0;
	}

	private static void rollLiberation(Player player) {
		Item curse = BlessingDefinitions.LIBERATION.curseItem();
		ItemStack stack = findWornCurseStack(player, curse);
		if (stack.isEmpty() || !ReversalPermission.isAllowed(player, BlessingDefinitions.LIBERATION)) return;
		double chance = TaltaLioConfig.seventhBaseChance()
				+ TaltaLioConfig.seventhCurseBonus() * CurseEnchantments.count(stack, player.registryAccess());
		if (player.getRandom().nextDouble() >= chance) return;
		// The curses come off the very stack convertWornCurse then converts: both take the first
		// unblessed curse in the same walk.
		if (TaltaLioConfig.SEVENTH_CLEAR_CURSE_ENCHANTMENTS.get())
			EquippedPandora.visitMutable(player, (handler, slot, worn) -> {
				if (!worn.is(curse) || BlessingNbt.isBlessing(worn)) return false;
				ItemStack cleared = worn.copy();
				CurseEnchantments.clear(cleared);
				handler.setStackInSlot(slot, cleared);
				return true;
			});
		ReversalActions.convertWornCurse(player, BlessingDefinitions.LIBERATION);
	}
}
