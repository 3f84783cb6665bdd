/*
 * Jobs 29 and 30 (Touhou Little Maid integration): the love orb given on the first maid taming
 * while a Pandora necklace is worn (MaidTamedEvent), and the sneak-click recovery of a missed orb;
 * the orb's rules: Pandora slot only, owner-stamped, deleted everywhere once its owner is banned.
 * Then the reward rules they rest on.
 */
package com.taltalio;

import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.api.event.MaidTamedEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.taltalio.compat.love.LoveLedger;
import com.taltalio.compat.love.LoveProgressEvents;
import com.taltalio.compat.maid.LoveMaidContract;

import dev.xkmc.pandora.content.base.IPandoraHolder;

import java.util.List;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

class LoveOrbTest {
	/** A maid the player owns, in the player's level. */
	static EntityMaid maid(ServerPlayer owner) {
		// The maid is tamed before it joins the level, so it is owned by the player from its first
		// tick there.
		EntityMaid maid = new EntityMaid(owner.level());
		maid.tame(owner);
		owner.level().addFreshEntity(maid);
		return maid;
	}

	/** Posts the maid mod's taming event. */
	static void tame(ServerPlayer player, EntityMaid maid) {
		// The third argument is false for an ordinary taming; passing true, as the converted
		// player below does, gives no orb.
		NeoForge.EVENT_BUS.post(new MaidTamedEvent(maid, player, false));
	}

	static List<ItemStack> orbs(Player player) {
		// Only main-inventory stacks are counted, so orbs in the necklace, on the ground or in
		// curios slots are not included.
		return player.getInventory().items.stream().filter(LoveOrbRegistration::isLoveFamily).toList();
	}

	static String lastMessage(ServerPlayer player) {
		// An empty string when no message was sent makes the comparisons fail instead of throwing.
		return player.systemMessages.isEmpty() ? "" : player.systemMessages.get(player.systemMessages.size() - 1).getString();
	}

	private static boolean equips(ItemStack orb, String slot, Player player) {
		// Asks the item's own curio rule for the named slot and player, at slot index 0.
		return ((ICurioItem) orb.getItem()).canEquip(new SlotContext(slot, player, 0, false, true), orb);
	}

	private static PlayerInteractEvent.EntityInteract click(ServerPlayer player, InteractionHand hand, EntityMaid maid) {
		return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, hand, maid));
	}

	/** A player who made a contract before the first maid was tracked, after the login migration. */
	private static ServerPlayer legacyPlayer() {
		ServerPlayer player = TestHost.player();
		TestHost.wear(player);
		// Earning the maid mod's tamed-maid advancement marks a contract made earlier.
		NeoForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(player, new AdvancementHolder(
				ResourceLocation.parse("touhou_little_maid:base/tamed_maid"), new Advancement(List.of()))));
		// Login runs the migration after the advancement is in place; the fresh player at the end
		// of the recovery test logs in without it and is not made eligible.
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
		return player;
	}

	@Test
	void firstTamingWithANecklaceGivesAnOrbBoundToThatMaid() {
		ServerPlayer player = TestHost.player();
		TestHost.wear(player);
		EntityMaid maid = maid(player);
		tame(player, maid);
		// The orb arrives in the main inventory, not in the necklace.
		ItemStack orb = orbs(player).get(0);
		assertTrue(LoveOrbRegistration.isLoveOrb(orb));
		// The ledger binds the bond to the maid that was tamed.
		assertEquals(maid.getUUID(), LoveLedger.get(player.server).get(player.getUUID()).maid);
		assertEquals(Component.translatable("message.taltalio.love_orb.received").getString(), lastMessage(player));
	}

	@Test
	void sneakClickOnAnOwnedMaidRecoversAMissedOrb() {
		ServerPlayer player = legacyPlayer();
		EntityMaid maid = maid(player);
		player.setShiftKeyDown(true);
		// A legacy player's sneaking main-hand click on a maid they own is what recovers the orb.
		PlayerInteractEvent.EntityInteract event = click(player, InteractionHand.MAIN_HAND, maid);
		assertTrue(event.isCanceled());
		// Canceling with SUCCESS stops the maid's normal interaction from also running.
		assertEquals(InteractionResult.SUCCESS, event.getCancellationResult());
		assertEquals(1, orbs(player).size());
		assertEquals(maid.getUUID(), LoveLedger.get(player.server).get(player.getUUID()).maid);
		assertEquals(Component.translatable("message.taltalio.love_orb.recovered").getString(), lastMessage(player));
	}

	@Test
	void orbFitsOnlyThePandoraSlotOfItsOwnerAndIsDeletedEverywhereOnceBanned() {
		ServerPlayer player = TestHost.player();
		TestHost.wear(player);
		EntityMaid maid = maid(player);
		tame(player, maid);
		ItemStack orb = orbs(player).get(0);
		ServerPlayer other = new ServerPlayer(player.server, player.serverLevel(), UUID.randomUUID(), "Other");
		// The second player joins the player list so the ban's sweep can reach their inventory.
		player.server.getPlayerList().placeNewPlayer(other);
		// The orb fits only the pandora slot and only for its owner; a fresh orb with no owner
		// stamp fits anyone.
		assertTrue(equips(orb, "pandora", player));
		assertFalse(equips(orb, "necklace", player));
		assertFalse(equips(orb, "pandora", other));
		assertTrue(equips(LoveOrbRegistration.createStack(), "pandora", other));
		// The orb carries the owner, the bound maid's UUID and the maid's name at the time of
		// taming.
		var tag = ItemData.read(orb);
		assertEquals(player.getUUID(), tag.getUUID(LoveProgressEvents.OWNER));
		assertEquals(maid.getUUID(), tag.getUUID(LoveProgressEvents.MAID));
		assertEquals(maid.getName().getString(), tag.getString(LoveProgressEvents.NAME));

		// Copies are placed in three more places, the necklace, the ground and the other player's
		// inventory, each of which the ban must clear.
		TestHost.wear(player, orb.copy());
		ItemEntity drop = player.drop(orb.copy(), true);
		other.getInventory().add(orb.copy());
		player.server.tickServer();
		// This chat line bans the player, as the ledger check confirms; the following tick lets
		// the removal run.
		NeoForge.EVENT_BUS.post(new ServerChatEvent(player, "我讨厌女仆"));
		player.server.tickServer();
		assertTrue(LoveLedger.get(player.server).isBanned(player.getUUID()));
		assertEquals(List.of(), orbs(player));
		ItemStack necklace = CuriosApi.getCuriosInventory(player).orElseThrow().getCurios().get("necklace").getStacks().getStackInSlot(0);
		assertTrue(IPandoraHolder.getItems(necklace).stream().noneMatch(LoveOrbRegistration::isLoveFamily));
		assertTrue(drop.isRemoved());
		assertEquals(List.of(), orbs(other));
		// Once banned, the player cannot equip even a fresh unowned orb.
		assertFalse(equips(LoveOrbRegistration.createStack(), "pandora", player));
	}

	@Test
	void rewardWaitsForANecklaceAndComesOnceOnlyForTheFirstMaid() {
		ServerPlayer player = TestHost.player();
		EntityMaid first = maid(player);
		tame(player, first);
		// Taming without a necklace gives nothing at once.
		assertEquals(List.of(), orbs(player));
		TestHost.wear(player);
		// Putting on the necklace later delivers the pending orb without another taming.
		assertEquals(1, orbs(player).size());
		tame(player, maid(player));
		// A second taming gives no second orb, and the bond stays with the first maid.
		assertEquals(1, orbs(player).size());
		assertEquals(first.getUUID(), LoveLedger.get(player.server).get(player.getUUID()).maid);

		ServerPlayer converted = TestHost.player();
		TestHost.wear(converted);
		NeoForge.EVENT_BUS.post(new MaidTamedEvent(maid(converted), converted, true));
		// A taming flagged with true gives no orb, even with a necklace worn.
		assertEquals(List.of(), orbs(converted));

		ServerPlayer banned = TestHost.player();
		TestHost.wear(banned);
		LoveLedger.get(banned.server).ban(banned.getUUID());
		tame(banned, maid(banned));
		// A banned player gets no orb.
		assertEquals(List.of(), orbs(banned));
	}

	@Test
	void recoveryNeedsALegacyPlayerSneakingWithTheMainHandAndHappensOnce() {
		ServerPlayer player = legacyPlayer();
		EntityMaid maid = maid(player);
		tame(player, maid);
		// The legacy player's taming gives no orb; it comes only through the click below.
		assertEquals(List.of(), orbs(player));
		// Each failing click lacks one condition: not sneaking, the off hand, and a maid with no
		// owner.
		assertFalse(click(player, InteractionHand.MAIN_HAND, maid).isCanceled());
		player.setShiftKeyDown(true);
		assertFalse(click(player, InteractionHand.OFF_HAND, maid).isCanceled());
		EntityMaid stray = new EntityMaid(player.level());
		assertFalse(click(player, InteractionHand.MAIN_HAND, stray).isCanceled());
		assertTrue(click(player, InteractionHand.MAIN_HAND, maid).isCanceled());
		// A second recovery click does nothing, leaving a single orb.
		assertFalse(click(player, InteractionHand.MAIN_HAND, maid).isCanceled());
		assertEquals(1, orbs(player).size());

		ServerPlayer fresh = TestHost.player();
		TestHost.wear(fresh);
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(fresh));
		fresh.setShiftKeyDown(true);
		assertFalse(click(fresh, InteractionHand.MAIN_HAND, maid(fresh)).isCanceled());
		// A player who logs in without the advancement never gets the eligibility flag, so
		// sneak-clicks recover nothing.
		assertFalse(fresh.getPersistentData().getCompound("PlayerPersisted").getBoolean(LoveMaidContract.LEGACY_RECOVERY_ELIGIBLE));
	}
}
