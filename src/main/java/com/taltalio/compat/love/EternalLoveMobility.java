/*
 * Keeps a bonded maid's chunk force-loaded and gives her owner flight, but only while the owner's
 * LoveLedger bond is evolved and unbanned and the owner is alive. tick keeps one State per player
 * UUID in STATES, checks or recovers the maid entity, runs EternalLoveMaidFlight, and forces her
 * chunk with tickets owned by the player's UUID. Chunks she leaves stay forced for
 * OLD_CHUNK_LIFETIME ticks before they are released. A lost maid is searched for by force-loading
 * the last chunk stored in Locations. clear and serverStopped release every ticket and the flight
 * grant, and the login and join listeners undo flags left in persistent data.
 */
package com.taltalio.compat.love;

import com.taltalio.compat.maid.EternalLoveMaidFlight;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

public final class EternalLoveMobility {
    /**
     * Ticks a chunk stays forced after the maid leaves it, 600 here. A chunk left at game time
     * 1000 is released by the first expireOld call at or after time 1600.
     */
    public static final int OLD_CHUNK_LIFETIME = 12 * 50;
    public static final int MAX_OLD_CHUNKS = 600;
    /**
     * Key in the maid's persistent data that holds her no-gravity flag; onEntityJoin sets the flag
     * back from it and then deletes the key.
     */
    public static final String SAVED_GRAVITY = "taltalio:eternal_previous_gravity";
    /**
     * Player persistent-data key; when it is present at login, onLogin takes away mayfly and
     * flying from players who are not in creative or spectator mode.
     */
    private static final String FLIGHT_GRANTED = "taltalio:eternal_flight_granted";
    // Tickets restored from disk are dropped; live players re-force their chunks while ticking.
    private static final TicketController TICKETS = new TicketController(ResourceLocation.fromNamespaceAndPath(
            "taltalio", "eternal_love"), (level, helper) -> {
        for (UUID owner : List.copyOf(helper.getEntityTickets().keySet())) helper.removeAllTickets(owner);
    });

    /**
     * TICKETS has to be registered through this event before force can add or remove chunk tickets
     * with it.
     */
    public static void registerTickets(RegisterTicketControllersEvent event) { event.register(TICKETS); }

    /**
     * One State per player UUID. It is replaced when a tick arrives with a different ServerPlayer
     * object or a different bonded maid.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();
    /**
     * These flags stop listeners from being added twice; register also calls
     * registerTicketValidation, so either one may be called first.
     */
    private static boolean registered;
    private static boolean validationRegistered;

    /**
     * A chunk in a given level, packed with ChunkPos.toLong; record equality lets it serve as a
     * map key and be compared across ticks.
     */
    private record Place(ServerLevel level, long chunk) {}

    /**
     * Per-player tracking. current is the chunk forced where the maid is now, old maps chunks she
     * has left to their expiry times, and recovery is a chunk forced while searching for a lost
     * maid.
     */
    private static final class State {
        final ServerPlayer player;
        final UUID maid;
        Place current;
        final LinkedHashMap<Place, Long> old = new LinkedHashMap<>();
        /**
         * A weak reference, so State does not keep an unloaded maid entity reachable.
         */
        WeakReference<LivingEntity> entity = new WeakReference<>(null);
        long nextRecovery;
        long recoveryUntil;
        /**
         * Earliest expiry time in old, or Long.MAX_VALUE when none is pending.
         */
        long nextExpiry = Long.MAX_VALUE;
        /**
         * Overworld game time of the last full update; it makes the body below run at most once
         * per game tick.
         */
        long lastTick = Long.MIN_VALUE;
        Place recovery;

        State(ServerPlayer player, UUID maid) { this.player = player; this.maid = maid; }
    }

    private EternalLoveMobility() {}

    public static void register() {
        if (registered) return;
        registered = true;
        registerTicketValidation();
        NeoForge.EVENT_BUS.addListener((ServerStoppingEvent event) -> serverStopped());
    }

    public static void registerTicketValidation() {
        if (validationRegistered) return;
        validationRegistered = true;
        NeoForge.EVENT_BUS.addListener(EternalLoveMobility::onEntityJoin);
        NeoForge.EVENT_BUS.addListener(EternalLoveMobility::onLogin);
    }

    /**
     * candidate may be null or some other entity; when valid rejects it, recover searches for the
     * maid instead.
     */
    public static void tick(ServerPlayer player, LivingEntity candidate) {
        LoveLedger.Bond bond = LoveLedger.get(player.server).get(player.getUUID());
        if (bond == null || !bond.evolved || bond.banned || !player.isAlive()) { clear(player); return; }
        State state = STATES.get(player.getUUID());
        // A state for the same UUID but an older player object, or for a maid the bond no longer
        // names, is torn down with its tickets before a fresh State is made.
        if (state != null && (state.player != player || !state.maid.equals(bond.maid))) { clear(state.player); state = null; }
        if (state == null) { state = new State(player, bond.maid); STATES.put(player.getUUID(), state); }
        // Runs before the once-per-tick guard, so flight is checked on every call.
        grantFlight(state);
        long now = player.server.overworld().getGameTime();
        if (state.lastTick == now) return;
        state.lastTick = now;
        expireOld(state, now);
        LivingEntity maid = valid(candidate, state) ? candidate : recover(state, now);
        LivingEntity previous = state.entity.get();
        // The maid being dropped or swapped out has her flight state cleared before the reference
        // moves on.
        if (previous != maid && previous != null) EternalLoveMaidFlight.clear(previous);
        if (previous != maid) state.entity = new WeakReference<>(maid);
        // With no maid, current moves into old so it expires later instead of being released at
        // once.
        if (maid == null) {
            if (state.current != null) leaveCurrent(state, now);
            return;
        }
        // recovery is taken out now because the maid has been found and no longer needs a search
        // chunk.
        Place recovery = state.recovery;
        state.recovery = null;
        LivingEntity moved = EternalLoveMaidFlight.tick(player, maid);
        // EternalLoveMaidFlight.tick may return another entity; it is adopted only if valid
        // accepts it.
        if (moved != null && valid(moved, state)) { maid = moved; state.entity = new WeakReference<>(maid); }
        ServerLevel maidLevel = (ServerLevel) maid.level();
        long maidChunk = maid.chunkPosition().toLong();
        Place place = state.current != null && state.current.level == maidLevel && state.current.chunk == maidChunk ?
                state.current : new Place(maidLevel, maidChunk);
        // The recovery chunk is released unless it is still held for another reason.
        if (recovery != null && !recovery.equals(place) && !recovery.equals(state.current)
                && !state.old.containsKey(recovery)) force(state, recovery, false);
        // The location is saved only when the chunk changes, not on every tick.
        boolean changed = !place.equals(state.current);
        keepCurrent(state, place, now);
        if (changed) Locations.get(player.server).remember(player.getUUID(), state.maid, place);
    }

    /**
     * Returns false on null, on a dead, removed or client-side entity, on a UUID other than the
     * bonded maid, or on a TamableAnimal owned by someone else.
     */
    private static boolean valid(LivingEntity maid, State state) {
        return maid != null && maid.isAlive() && !maid.isRemoved() && maid.level() instanceof ServerLevel &&
                state.maid.equals(maid.getUUID()) && maid instanceof TamableAnimal tame &&
                state.player.getUUID().equals(tame.getOwnerUUID());
    }

    /**
     * Tries in order: the cached entity, then the pending recovery chunk until recoveryUntil, then
     * a new search. An unsuccessful wait releases that chunk and waits 1200 ticks. A search
     * started at time 5000 waits until 5100; if she is still missing, the next search starts no
     * sooner than 6300.
     */
    private static LivingEntity recover(State state, long now) {
        LivingEntity known = state.entity.get();
        if (valid(known, state)) return known;
        if (state.recovery != null) {
            Entity found = state.recovery.level.getEntity(state.maid);
            if (found instanceof LivingEntity living && valid(living, state)) return living;
            if (now < state.recoveryUntil) return null;
            if (!state.recovery.equals(state.current) && !state.old.containsKey(state.recovery))
                force(state, state.recovery, false);
            state.recovery = null;
            state.nextRecovery = now + 1200L;
        }
        if (now < state.nextRecovery) return null;
        // Force-load the last remembered chunk of the maid and wait a while for her to appear.
        Location location = Locations.get(state.player.server).entries.get(state.player.getUUID());
        // A stored location that names a different maid is ignored.
        if (location == null || !state.maid.equals(location.maid)) return null;
        ServerLevel level = state.player.server.getLevel(location.dimension);
        // The stored dimension is not loaded on this server, so the search backs off for 1200
        // ticks.
        if (level == null) { state.nextRecovery = now + 1200L; return null; }
        state.recovery = new Place(level, location.chunk);
        force(state, state.recovery, true);
        state.recoveryUntil = now + 100L;
        // A single lookup right away; if she has not loaded yet, later ticks keep checking the
        // recovery chunk.
        Entity found = level.getEntity(state.maid);
        return found instanceof LivingEntity living && valid(living, state) ? living : null;
    }

    private static void grantFlight(State state) {
        // The abilities are resent to the client, and the grant recorded for onLogin, only when
        // EternalLoveFlight.acquire returns true.
        if (EternalLoveFlight.acquire(state.player.getAbilities())) {
            state.player.getPersistentData().putBoolean(FLIGHT_GRANTED, true);
            syncAbilities(state);
        }
    }

    private static void syncAbilities(State state) {
        state.player.onUpdateAbilities();
    }

    /**
     * place is forced only if it is not already held as an old chunk or as the recovery chunk, so
     * each chunk keeps one ticket. Taking it out of old also stops expireOld from releasing it.
     */
    private static void keepCurrent(State state, Place place, long now) {
        if (place.equals(state.current)) return;
        leaveCurrent(state, now);
        boolean already = state.old.remove(place) != null || place.equals(state.recovery);
        state.current = place;
        if (!already) force(state, place, true);
    }

    private static void leaveCurrent(State state, long now) {
        if (state.current == null) return;
        // Removing before putting moves the entry to the end, which keeps old in ascending expiry
        // order for expireOld.
        state.old.remove(state.current);
        state.old.put(state.current, now + OLD_CHUNK_LIFETIME);
        state.nextExpiry = Math.min(state.nextExpiry, now + OLD_CHUNK_LIFETIME);
        state.current = null;
    }

    /**
     * Walks old from the oldest entry and stops at the first unexpired one, whose time becomes
     * nextExpiry. With entries expiring at 1600 and 1700 and now at 1650, the first entry is
     * released and nextExpiry becomes 1700. A chunk that is also current or recovery is dropped
     * from old but keeps its ticket.
     */
    private static void expireOld(State state, long now) {
        if (state.old.isEmpty() || now < state.nextExpiry) return;
        state.nextExpiry = Long.MAX_VALUE;
        Iterator<Map.Entry<Place, Long>> iterator = state.old.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Place, Long> entry = iterator.next();
            if (now < entry.getValue()) { state.nextExpiry = entry.getValue(); break; }
            iterator.remove();
            if (!entry.getKey().equals(state.current) && !entry.getKey().equals(state.recovery))
                force(state, entry.getKey(), false);
        }
    }

    private static void force(State state, Place place, boolean add) {
        ChunkPos chunk = new ChunkPos(place.chunk);
        // The final true asks for a ticking ticket; add picks between adding and removing it.
        TICKETS.forceChunk(place.level, state.player.getUUID(), chunk.x, chunk.z, add, true);
    }

    public static void clear(ServerPlayer player) {
        State state = STATES.get(player.getUUID());
        // A stale player object cannot tear down the state that a newer object for the same UUID
        // owns.
        if (state == null || state.player != player) return;
        STATES.remove(player.getUUID());
        LivingEntity maid = state.entity.get();
        if (maid != null) {
            EternalLoveMaidFlight.clear(maid);
        }
        if (state.current != null) force(state, state.current, false);
        for (Place place : state.old.keySet()) force(state, place, false);
        if (state.recovery != null) force(state, state.recovery, false);
        Abilities abilities = player.getAbilities();
        EternalLoveFlight.release(abilities);
        // Flying stops only if release left mayfly false and the player is neither creative nor
        // spectator. fallDistance is reset so stopping flight mid-air does not count the height
        // already flown.
        if (!player.isCreative() && !player.isSpectator() && !abilities.mayfly) {
            abilities.flying = false;
            player.fallDistance = 0f;
        }
        syncAbilities(state);
        player.getPersistentData().remove(FLIGHT_GRANTED);
    }

    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.getPersistentData().getBoolean(FLIGHT_GRANTED)) return;
        if (!player.isCreative() && !player.isSpectator()) {
            player.getAbilities().mayfly = false;
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }
        player.getPersistentData().remove(FLIGHT_GRANTED);
    }

    private static void onEntityJoin(EntityJoinLevelEvent event) {
        // Only server-side tamable animals that carry the saved-gravity key are touched.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof TamableAnimal maid) ||
                !maid.getPersistentData().contains(SAVED_GRAVITY)) return;
        maid.setNoGravity(maid.getPersistentData().getBoolean(SAVED_GRAVITY));
        maid.getPersistentData().remove(SAVED_GRAVITY);
    }

    public static void serverStopped() {
        // The values are copied first because clear removes entries from STATES during the loop.
        for (State state : List.copyOf(STATES.values())) clear(state.player);
        STATES.clear();
        EternalLoveFlight.clear();
        if (registered) EternalLoveMaidFlight.clearAll();
    }

    /**
     * Stored form of a Place, holding a dimension key instead of a level object so it can be
     * saved.
     */
    private record Location(UUID maid, ResourceKey<Level> dimension, long chunk) {}

    /**
     * Saved data in the overworld storage that maps each owner UUID to the last known chunk of
     * their bonded maid. tick writes it and recover reads it.
     */
    public static final class Locations extends SavedData {
        private static final String FILE = "taltalio_eternal_maid_locations";
        private final Map<UUID, Location> entries = new HashMap<>();

        private static Locations get(MinecraftServer server) {
            return server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(
                    Locations::new, (tag, registries) -> load(tag)), FILE);
        }

        private void remember(UUID owner, UUID maid, Place place) {
            Location next = new Location(maid, place.level.dimension(), place.chunk);
            // put returns the previous location, so the data is marked dirty only when the stored
            // value actually changes.
            if (!next.equals(entries.put(owner, next))) setDirty();
        }

        public static Locations load(CompoundTag tag) {
            Locations data = new Locations();
            ListTag entries = tag.getList("Locations", Tag.TAG_COMPOUND);
            for (int i = 0; i < entries.size(); i++) {
                CompoundTag entry = entries.getCompound(i);
                ResourceLocation dimension = ResourceLocation.tryParse(entry.getString("Dimension"));
                // Entries with an unparsable dimension or a missing owner or maid UUID are
                // skipped.
                if (dimension == null || !entry.hasUUID("Owner") || !entry.hasUUID("Maid")) continue;
                data.entries.put(entry.getUUID("Owner"), new Location(entry.getUUID("Maid"),
                        ResourceKey.create(Registries.DIMENSION, dimension), entry.getLong("Chunk")));
            }
            return data;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag values = new ListTag();
            entries.forEach((owner, location) -> {
                CompoundTag entry = new CompoundTag();
                entry.putUUID("Owner", owner);
                entry.putUUID("Maid", location.maid);
                entry.putString("Dimension", location.dimension.location().toString());
                entry.putLong("Chunk", location.chunk);
                values.add(entry);
            });
            tag.put("Locations", values);
            return tag;
        }
    }
}
