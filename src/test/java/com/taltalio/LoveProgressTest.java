/*
 * Job 31 (Touhou Little Maid integration): each bond counter - worn time, romance in a flower forest
 * with the maid, the maid's damage, the gomoku, xiangqi and chess wins (board tile entities and the
 * handler LoveMaidChessMixin calls), the oath by chat - then evolution to the eternal orb once all
 * are met. Then the rules they rest on: counting only with the bound orb worn, the damage and win
 * crediting, vows and betrayal, jealousy on another taming, the maid's death, the thresholds.
 */
package com.taltalio;

import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.entity.favorability.Type;
import com.github.tartaricacid.touhoulittlemaid.entity.item.EntitySit;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.tileentity.BoardTable;
import com.github.tartaricacid.touhoulittlemaid.tileentity.TileEntityCChess;
import com.github.tartaricacid.touhoulittlemaid.tileentity.TileEntityGomoku;
import com.github.tartaricacid.touhoulittlemaid.tileentity.TileEntityWChess;
import com.taltalio.compat.love.LoveLedger;
import com.taltalio.compat.love.LoveProgressEvents;
import com.taltalio.compat.love.LoveVow;
import com.taltalio.compat.maid.LoveMaidChess;

import dev.xkmc.pandora.content.base.IPandoraHolder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

class LoveProgressTest {
	/** The player gets the orb on taming a maid, wears it in the necklace, and one tick starts the bond. */
	static EntityMaid bonded(ServerPlayer player) {
		// The necklace is worn first so the taming's orb is given at once; that orb lands in
		// inventory slot 0.
		TestHost.wear(player);
		EntityMaid maid = LoveOrbTest.maid(player);
		LoveOrbTest.tame(player, maid);
		// A copy goes into the necklace and slot 0 is emptied, so the only orb left is the worn
		// one.
		TestHost.wear(player, player.getInventory().items.get(0).copy());
		player.getInventory().items.set(0, net.minecraft.world.item.ItemStack.EMPTY);
		// This tick already counts: three more ticks in the first test bring worn time to 4.
		player.server.tickServer();
		return maid;
	}

	static LoveLedger.Bond bond(ServerPlayer player) {
		return LoveLedger.get(player.server).get(player.getUUID());
	}

	private static void hit(LivingEntity target, Entity attacker, float amount) {
		// The maid passed as attacker is the entity that damage crediting checks; the damage type
		// is a plain one with no exhaustion.
		target.hurt(new DamageSource(Holder.direct(new DamageType("mob", 0F)), attacker), amount);
	}

	private static void chat(ServerPlayer player, String text) {
		NeoForge.EVENT_BUS.post(new ServerChatEvent(player, text));
	}

	/** Seats the maid at the board and reports the favorability event as LoveMaidChessMixin does. */
	private static <T extends BoardTable> T play(EntityMaid maid, T board, Type type) {
		// A board already in a level is reused; a new one is placed first.
		if (board.getLevel() == null) maid.level().setBlockEntity(board);
		EntitySit sit = new EntitySit(maid.level(), new Vec3(board.getBlockPos().getX(), 64, 0), board.getBlockPos());
		maid.level().addFreshEntity(sit);
		board.setSitId(sit.getUUID());
		// stopRiding lets the same maid play a board again, as the second test does with one
		// gomoku board.
		maid.stopRiding();
		maid.startRiding(sit);
		// The result is reported only after the maid is seated at the board.
		LoveMaidChess.onFavorability(maid, type);
		return board;
	}

	private static TileEntityGomoku gomokuWon(int x) {
		TileEntityGomoku board = new TileEntityGomoku(new BlockPos(x, 64, 0), new BlockState());
		// Five pieces of the same value in one row leave the board in a won state.
		for (int i = 0; i < 5; i++) board.setChessData(i, 7, 1);
		return board;
	}

	/**
	 * Without this move a xiangqi win is not credited, as the second test shows with an unmoved
	 * board.
	 */
	private static <T extends BoardTable> T mate(T board) {
		(board instanceof TileEntityCChess c ? c.getChessData() : ((TileEntityWChess) board).getChessData()).move(true, true);
		return board;
	}

	private static void flowerForest(ServerPlayer player) {
		// The level's biome becomes a flower forest, where romance time counts.
		player.serverLevel().setBiome(new Holder.Reference<>(Biomes.FLOWER_FOREST, new Biome()));
	}

	@Test
	void everyCounterGrowsAndTheOrbTurnsEternalOnceAllAreMet() {
		ServerPlayer player = TestHost.player();
		// The biome is set before bonding so the bonding tick also counts romance.
		flowerForest(player);
		EntityMaid maid = bonded(player);
		LoveLedger.Bond bond = bond(player);
		for (int i = 0; i < 3; i++) player.server.tickServer();
		// One tick from bonded plus three here give 4 for both worn and romance time.
		assertEquals(4L, bond.wornTicks);
		assertEquals(4L, bond.romanceTicks);
		LivingEntity target = EntityType.ZOMBIE.create(player.level());
		hit(target, maid, 6F);
		assertEquals(6D, bond.damage);
		play(maid, gomokuWon(0), Type.GOMOKU_WIN);
		play(maid, mate(new TileEntityCChess(new BlockPos(2, 64, 0), new BlockState())), Type.CCHESS_WIN);
		play(maid, mate(new TileEntityWChess(new BlockPos(4, 64, 0), new BlockState())), Type.WCHESS_WIN);
		// A gomoku win adds 1, as the second test shows, so the two chess wins add the other 6,
		// for 7 in all.
		assertEquals(7, bond.games);
		chat(player, "女仆，我爱你");
		assertTrue(bond.oath);

		// Each counter is left just short of or at its line: worn time one short, romance exactly
		// at ROMANCE_TICKS, damage one short.
		bond.wornTicks = LoveLedger.ETERNITY_TICKS - 1;
		bond.romanceTicks = LoveLedger.ROMANCE_TICKS;
		bond.damage = LoveLedger.DAMAGE_TARGET - 1;
		// The tick brings worn time to ETERNITY_TICKS and romance to ROMANCE_TICKS + 1, but damage
		// is still one short, so nothing evolves.
		player.server.tickServer();
		assertFalse(bond.evolved);
		hit(target, maid, 1F);
		// The last point of damage completes the bond, and the orb evolves at once without waiting
		// for a tick.
		assertTrue(bond.evolved);
		var necklace = CuriosApi.getCuriosInventory(player).orElseThrow().getCurios().get("necklace").getStacks().getStackInSlot(0);
		assertTrue(LoveOrbRegistration.isEternal(IPandoraHolder.getItems(necklace).get(0)));
		// The eternal orb in the necklace keeps its owner.
		assertEquals(player.getUUID(), LoveProgressEvents.owner(IPandoraHolder.getItems(necklace).get(0)));
	}

	@Test
	void countersMoveOnlyWithTheBoundOrbWornTheMaidTogetherAndRealDamage() {
		ServerPlayer player = TestHost.player();
		EntityMaid maid = bonded(player);
		LoveLedger.Bond bond = bond(player);
		player.server.tickServer();
		// Outside a flower forest only worn time grows: 2 after the bonding tick and this one.
		assertEquals(2L, bond.wornTicks);
		assertEquals(0L, bond.romanceTicks);
		LivingEntity target = EntityType.ZOMBIE.create(player.level());
		target.setHealth(4F);
		hit(target, maid, 10F);
		// The 10-point hit on a 4-health target counts as 4, the damage actually dealt.
		assertEquals(4D, bond.damage);
		EntityMaid stranger = LoveOrbTest.maid(player);
		hit(EntityType.ZOMBIE.create(player.level()), stranger, 5F);
		hit(maid, maid, 1F);
		// Hits by another owned maid and by the maid on itself add nothing.
		assertEquals(4D, bond.damage);

		TileEntityGomoku gomoku = play(maid, gomokuWon(0), Type.GOMOKU_LOST);
		gomoku.setPlayerTurn(false);
		play(maid, gomoku, Type.GOMOKU_WIN);
		play(maid, new TileEntityCChess(new BlockPos(2, 64, 0), new BlockState()), Type.CCHESS_WIN);
		// No credit for a loss, for a win while the player-turn flag is false, or for an unmated
		// xiangqi board.
		assertEquals(0, bond.games);
		gomoku.setPlayerTurn(true);
		play(maid, gomoku, Type.GOMOKU_WIN);
		assertEquals(1, bond.games);
		bond.games = 0;
		play(maid, gomoku, Type.GOMOKU_WIN);
		// A board's win is credited once per round, even after the counter is reset by hand.
		assertEquals(0, bond.games);
		// Starting a new round lets the same board credit a win again.
		LoveMaidChess.onNewRound(gomoku);
		play(maid, gomoku, Type.GOMOKU_WIN);
		assertEquals(1, bond.games);

		TestHost.wear(player);
		player.server.tickServer();
		player.server.tickServer();
		// With the orb gone from the necklace, two ticks leave worn time at 2, and a vow is
		// ignored.
		assertEquals(2L, bond.wornTicks);
		chat(player, "女仆我爱你");
		assertFalse(bond.oath);
	}

	@Test
	void vowsAreReadFromNormalisedTextAndABetrayalBansAndWipesTheBond() {
		// Spaces and the zero-width space are removed before matching, so this line is a promise;
		// the next two lines, each holding only part of it, are NONE.
		assertEquals(LoveVow.Result.PROMISE, LoveVow.classify("女 仆\u200b，我爱你"));
		assertEquals(LoveVow.Result.NONE, LoveVow.classify("我爱你"));
		assertEquals(LoveVow.Result.NONE, LoveVow.classify("女仆你好"));
		assertEquals(LoveVow.Result.BETRAYAL, LoveVow.classify("女仆我不爱你"));
		ServerPlayer player = TestHost.player();
		bonded(player);
		LoveLedger.Bond bond = bond(player);
		ServerChatEvent canceled = new ServerChatEvent(player, "我讨厌女仆");
		canceled.setCanceled(true);
		// A chat event that is already canceled is ignored.
		NeoForge.EVENT_BUS.post(canceled);
		assertFalse(bond.banned);
		chat(player, "女仆我爱你");
		chat(player, "我讨厌女仆");
		// A promise followed by a betrayal bans the player and wipes the bond's progress.
		assertTrue(bond.banned);
		assertEquals(0L, bond.wornTicks);
		assertFalse(bond.oath);
		chat(player, "女仆我爱你");
		// After the ban a vow is ignored, and the ledger refuses a new bond by returning null.
		assertFalse(bond.oath);
		assertNull(LoveLedger.get(player.server).bind(player, player.getUUID(), "x"));
	}

	@Test
	void tamingAnotherMaidResetsAStartedBondAndADeadMaidBlocksEvolution() {
		ServerPlayer player = TestHost.player();
		EntityMaid maid = bonded(player);
		LoveLedger.Bond bond = bond(player);
		bond.damage = 10;
		bond.oath = true;
		LoveOrbTest.tame(player, maid);
		// Taming the bound maid again changes nothing.
		assertEquals(10D, bond.damage);
		LoveOrbTest.tame(player, LoveOrbTest.maid(player));
		// Taming a different maid resets damage and oath but keeps the bound maid and the started
		// flag, and sends the jealousy message.
		assertEquals(0D, bond.damage);
		assertFalse(bond.oath);
		assertEquals(maid.getUUID(), bond.maid);
		assertTrue(bond.started);
		assertEquals(net.minecraft.network.chat.Component.translatable("message.taltalio.love.jealousy").getString(),
				LoveOrbTest.lastMessage(player));

		bond.wornTicks = LoveLedger.ETERNITY_TICKS;
		bond.romanceTicks = LoveLedger.ROMANCE_TICKS + 1;
		bond.damage = LoveLedger.DAMAGE_TARGET;
		bond.games = 7;
		hit(maid, player, 100F);
		assertTrue(maid.isDeadOrDying());
		// The death is recorded directly, as a maid death would be.
		LoveProgressEvents.recordDeath(maid);
		chat(player, "女仆我爱你");
		assertTrue(bond.oath);
		assertFalse(bond.evolved);
		// With every threshold met and the oath set, the recorded death keeps the orb from
		// evolving and shows in the snapshot.
		assertTrue(LoveProgressEvents.snapshot(player).dead());
	}

	@Test
	void completionNeedsEveryThresholdAndLoadClampsStoredProgress() {
		LoveLedger.Bond bond = new LoveLedger.Bond(java.util.UUID.randomUUID(), "Maid");
		bond.wornTicks = LoveLedger.ETERNITY_TICKS;
		bond.romanceTicks = LoveLedger.ROMANCE_TICKS + 1;
		bond.damage = LoveLedger.DAMAGE_TARGET;
		bond.games = 7;
		bond.oath = true;
		// With every value met, complete(false) holds; passing true makes it fail anyway.
		assertTrue(bond.complete(false));
		assertFalse(bond.complete(true));
		// Romance time must be above ROMANCE_TICKS: at exactly the limit the bond is incomplete,
		// and 6 games are not enough.
		bond.romanceTicks--;
		assertFalse(bond.complete(false));
		bond.romanceTicks++;
		bond.games = 6;
		assertFalse(bond.complete(false));

		ServerPlayer player = TestHost.player();
		LoveLedger ledger = LoveLedger.get(player.server);
		LoveLedger.Bond stored = ledger.bind(player, bond.maid, "Maid");
		stored.wornTicks = Long.MAX_VALUE;
		stored.romanceTicks = -5;
		stored.damage = Double.NaN;
		stored.games = 15;
		stored.evolved = true;
		// A banned entry is saved alongside the bond, so load reads both kinds.
		ledger.ban(java.util.UUID.randomUUID());
		// A save and load round trip; save is given a null registry lookup.
		LoveLedger.Bond loaded = LoveLedger.load(ledger.save(new CompoundTag(), null)).get(player.getUUID());
		// Loading clamps each value: worn time to ETERNITY_TICKS, negative romance to 0, NaN
		// damage to 0 and games from 15 to 7, while the evolved flag is kept.
		assertEquals(LoveLedger.ETERNITY_TICKS, loaded.wornTicks);
		assertEquals(0L, loaded.romanceTicks);
		assertEquals(0D, loaded.damage);
		assertEquals(7, loaded.games);
		assertTrue(loaded.evolved);
	}
}
