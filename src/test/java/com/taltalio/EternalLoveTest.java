/*
 * Job 33: eternal love on the stand-in host - fixed armour, scaled damage, the owner's hit on the
 * maid refused, the revive and its cooldown, the maid's chunk ticket, the owner's flight lease and
 * the maid's flight (EternalLoveCombat, EternalLoveMobility, EternalLoveFlight,
 * EternalLoveMaidFlight); then the rules they rest on.
 */
package com.taltalio;

import static org.junit.jupiter.api.Assertions.*;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.taltalio.compat.love.EternalLoveCombat;
import com.taltalio.compat.love.EternalLoveEffects;
import com.taltalio.compat.love.EternalLoveFlight;
import com.taltalio.compat.love.EternalLoveMobility;
import com.taltalio.compat.love.LoveLedger;
import com.taltalio.mixin.LoveMobMoveControlAccessor;
import com.taltalio.mixin.LoveMobNavigationAccessor;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.common.world.chunk.TicketHelper;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

class EternalLoveTest {
	/**
	 * The inherited navigation and moveControl fields are written directly, so this maid answers
	 * the setters that the two accessor interfaces declare.
	 */
	private static final class Maid extends EntityMaid implements LoveMobNavigationAccessor, LoveMobMoveControlAccessor {
		Maid(Level level) {
			super(level);
		}

		public void taltalio$setNavigation(PathNavigation value) {
			navigation = value;
		}

		public void taltalio$setMoveControl(MoveControl value) {
			moveControl = value;
		}
	}

	private static DamageSource hit(Entity attacker) {
		// Builds a damage type with zero exhaustion whose direct and causing entity is the given
		// attacker.
		return new DamageSource(Holder.direct(new DamageType("mob", 0F)), attacker);
	}

	/** A maid tamed by the owner, an evolved bond with her, the eternal orb worn, one server tick. */
	private static Maid eternal(ServerPlayer owner) {
		Maid maid = new Maid(owner.level());
		maid.tame(owner);
		owner.level().addFreshEntity(maid);
		LoveLedger.get(owner.server).bind(owner, maid.getUUID(), "Reimu").evolved = true;
		TestHost.wear(owner, LoveOrbRegistration.createEternalStack());
		// One tick lets the server pick up the worn orb and the evolved bond before the tests
		// check their effects.
		owner.server.tickServer();
		return maid;
	}

	private static TicketController controller() {
		// Finds the ticket controller registered under this mod's namespace; orElseThrow fails the
		// test if there is none.
		return TestHost.LOADER.tickets.controllers.stream().filter(c -> c.id().getNamespace().equals(TaltaLio.MODID)).findFirst().orElseThrow();
	}

	private static Set<Long> tickets(ServerPlayer owner) {
		// Returns the packed chunk positions force-loaded for this owner in the owner's level, or
		// an empty set when there are none.
		return controller().forcedChunks(owner.serverLevel()).getOrDefault(owner.getUUID(), Set.of());
	}

	@Test
	void eternalLoveGuardsThePairAndCarriesTheMaid() {
		ServerPlayer owner = TestHost.player();
		Maid maid = eternal(owner);
		// Armor reads 520 for the owner's attribute and for the maid, whatever value is passed in
		// (2 here); once the orb is taken off, the passed 0 comes back instead.
		assertEquals(520D, EternalLoveCombat.armorValue(owner.getAttribute(Attributes.ARMOR), 2D));
		assertEquals(520, EternalLoveCombat.armorValue(maid, 2));
		Maid stranger = new Maid(owner.level());
		stranger.hurt(hit(owner), 1F);
		// The owner's 1-point hit on an unbound maid takes 14.14 of her 20 health, within 1e-4.
		assertEquals(20F - 14.14F, stranger.getHealth(), 1e-4);
		// Hits between the pair are refused in both directions and leave health unchanged.
		assertFalse(maid.hurt(hit(owner), 5F));
		assertEquals(20F, maid.getHealth());
		assertFalse(owner.hurt(hit(maid), 5F));
		assertEquals(Set.of(maid.chunkPosition().toLong()), tickets(owner));
		assertFalse(owner.getAbilities().mayfly);
		assertTrue(EternalLoveFlight.allowed(owner.getAbilities()));
		// The walking navigation is kept so the test can check that the same instance is restored
		// when flight ends.
		PathNavigation walking = maid.getNavigation();
		owner.getAbilities().flying = true;
		owner.server.tickServer();
		assertInstanceOf(FlyingPathNavigation.class, maid.getNavigation());
		assertTrue(maid.isNoGravity());
		owner.getAbilities().flying = false;
		owner.server.tickServer();
		assertSame(walking, maid.getNavigation());
		assertFalse(maid.isNoGravity());
		// The first lethal hit is survived at full health through the revive. The second, still
		// inside the cooldown, kills her.
		maid.hurt(hit(stranger), 1000F);
		assertEquals(20F, maid.getHealth());
		maid.hurt(hit(stranger), 1000F);
		assertFalse(maid.isAlive());
	}

	@Test
	void combatRulesScaleCapAndReviveOncePerWindow() {
		ServerPlayer owner = TestHost.player();
		Maid maid = eternal(owner);
		Maid stranger = new Maid(owner.level());
		// A finite 3e37 is capped at Float.MAX_VALUE, while infinity passes through unchanged. The
		// stranger's hit on the owner stays at 6.
		assertEquals(Float.MAX_VALUE, EternalLoveCombat.scaleDamage(stranger, hit(owner), 3e37F));
		assertEquals(Float.POSITIVE_INFINITY, EternalLoveCombat.scaleDamage(stranger, hit(owner), Float.POSITIVE_INFINITY));
		assertEquals(6F, EternalLoveCombat.scaleDamage(owner, hit(stranger), 6F));
		ItemEntity thrown = new ItemEntity(owner.level(), 0, 0, 0, ItemStack.EMPTY);
		thrown.setThrower(owner);
		owner.level().addFreshEntity(thrown);
		// The direct entity is the thrown item and there is no causing entity. responsibleAttacker
		// still resolves it to the thrower, so the maid blocks it as the owner's hit.
		DamageSource shot = new DamageSource(Holder.direct(new DamageType("mob", 0F)), thrown, null);
		assertSame(owner, EternalLoveCombat.responsibleAttacker(shot));
		assertTrue(EternalLoveCombat.blocksAttack(maid, shot));
		// Attributes other than armor get back the value passed in.
		assertEquals(1.5D, EternalLoveCombat.armorValue(owner.getAttribute(Attributes.MAX_HEALTH), 1.5D));
		var clock = owner.server.overworld();
		// After this revive, preventDeath refuses at REVIVE_COOLDOWN - 1 ticks later and allows at
		// exactly REVIVE_COOLDOWN ticks.
		maid.hurt(hit(stranger), 1000F);
		clock.setGameTime(clock.getGameTime() + EternalLoveCombat.REVIVE_COOLDOWN - 1);
		assertFalse(EternalLoveCombat.preventDeath(maid, hit(stranger)));
		clock.setGameTime(clock.getGameTime() + 1);
		assertTrue(EternalLoveCombat.preventDeath(maid, hit(stranger)));
		assertFalse(EternalLoveCombat.preventDeath(stranger, hit(owner)));
		Maid second = new Maid(owner.level());
		second.tame(owner);
		owner.level().addFreshEntity(second);
		LoveLedger.Bond rebound = new LoveLedger.Bond(second.getUUID(), "Sakuya");
		rebound.evolved = true;
		// The bond to a second maid is handed to observe directly, not bound through the ledger,
		// and isBoundPair then accepts that maid.
		EternalLoveEffects.observe(owner, true, rebound);
		assertTrue(EternalLoveEffects.isBoundPair(owner, second));
	}

	@Test
	void leftChunksExpireAndTakingTheOrbOffUndoesEverything() {
		ServerPlayer owner = TestHost.player();
		Maid maid = eternal(owner);
		long first = maid.chunkPosition().toLong();
		// Moving both to x = 40 puts the maid in a new chunk; the first chunk keeps its ticket
		// beside the new one.
		maid.setPos(40, 0, 0);
		owner.setPos(40, 0, 0);
		owner.server.tickServer();
		long second = maid.chunkPosition().toLong();
		assertEquals(Set.of(first, second), tickets(owner));
		var clock = owner.server.overworld();
		// At OLD_CHUNK_LIFETIME - 2 ticks on, the tick still leaves the old chunk's ticket; the
		// tick after that drops it.
		clock.setGameTime(clock.getGameTime() + EternalLoveMobility.OLD_CHUNK_LIFETIME - 2);
		owner.server.tickServer();
		assertEquals(Set.of(first, second), tickets(owner));
		owner.server.tickServer();
		assertEquals(Set.of(second), tickets(owner));
		owner.getAbilities().flying = true;
		owner.server.tickServer();
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(owner));
		assertFalse(owner.getAbilities().flying, "a grant still on record at login is taken back");
		// The controller's validation callback removes both restored tickets under unknown UUIDs,
		// leaving the map empty.
		Map<UUID, Set<Long>> restored = new HashMap<>(Map.of(UUID.randomUUID(), Set.of(1L), UUID.randomUUID(), Set.of(2L)));
		controller().callback().validateTickets(owner.serverLevel(), new TicketHelper(restored));
		assertEquals(Map.of(), restored);
		// Calling wear with no item takes the orb off. One tick then clears the tickets, the
		// flight lease, flying, the maid's no-gravity and the armor override.
		TestHost.wear(owner);
		owner.server.tickServer();
		assertEquals(Set.of(), tickets(owner));
		assertFalse(EternalLoveFlight.allowed(owner.getAbilities()));
		assertFalse(owner.getAbilities().flying);
		assertFalse(maid.isNoGravity());
		assertEquals(0, EternalLoveCombat.armorValue(maid, 0));
	}

	@Test
	void maidFlightFetchesALaggingMaidSkipsASittingOneAndGravityComesBack() {
		ServerPlayer owner = TestHost.player();
		Maid maid = eternal(owner);
		owner.getAbilities().flying = true;
		maid.setPos(30, 0, 0);
		owner.server.tickServer();
		// A squared distance of at most 8 means she is within about 2.83 blocks of the owner after
		// a single tick.
		assertTrue(maid.distanceToSqr(owner) <= 8D, "teleported beside the owner");
		ServerLevel nether = new ServerLevel(owner.server, Level.NETHER);
		owner.server.addLevel(nether);
		maid.teleportTo(nether, 0, 0, 0, Set.of(), 0F, 0F);
		// She is fetched from another dimension only on the tenth tick; the nine ticks before it
		// leave her in the nether.
		for (int i = 0; i < 9; i++)
			owner.server.tickServer();
		assertSame(nether, maid.level(), "one try in 10 ticks");
		owner.server.tickServer();
		assertSame(owner.level(), maid.level());
		assertInstanceOf(FlyingPathNavigation.class, maid.getNavigation());
		// A sitting maid gets gravity and walking navigation back on the next tick.
		maid.setOrderedToSit(true);
		owner.server.tickServer();
		assertFalse(maid.isNoGravity());
		assertFalse(maid.getNavigation() instanceof FlyingPathNavigation);
		// A maid that joins with no-gravity set and SAVED_GRAVITY false has her gravity restored
		// at join, and the key is removed.
		Maid saved = new Maid(owner.level());
		saved.setNoGravity(true);
		saved.getPersistentData().putBoolean(EternalLoveMobility.SAVED_GRAVITY, false);
		owner.level().addFreshEntity(saved);
		assertFalse(saved.isNoGravity());
		assertFalse(saved.getPersistentData().contains(EternalLoveMobility.SAVED_GRAVITY));
	}
}
