/*
 * Persists each player's bond with one maid and its progress counters, along with a set of dead
 * maid UUIDs and a set of banned player UUIDs, as a single saved-data instance in the overworld
 * storage. get fetches or creates that instance; bind, recordDeath and ban change it and mark it
 * dirty so save writes it out. Bond.complete compares progress with the constants here, and load
 * clamps stored numbers into the ranges that complete tests.
 */
package com.taltalio.compat.love;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public final class LoveLedger extends SavedData {
    /**
     * 72,000 × 24 = 1,728,000 ticks; complete needs wornTicks at least this, and load caps
     * wornTicks here.
     */
    public static final long ETERNITY_TICKS = 72_000L * 24L;
    /**
     * complete needs romanceTicks strictly greater than this value.
     */
    public static final long ROMANCE_TICKS = 36_000L;
    /**
     * complete needs damage at least this value, and load caps stored damage here.
     */
    public static final double DAMAGE_TARGET = 1_314_520.0;

    private static final String FILE = "taltalio_love_bonds";
    private final Map<UUID, Bond> bonds = new HashMap<>();
    private final Set<UUID> deadMaids = new HashSet<>();
    private final Set<UUID> bannedPlayers = new HashSet<>();

    /**
     * maid and maidName are fixed at creation; the progress fields are public and are changed
     * directly by callers.
     */
    public static final class Bond {
        public final UUID maid;
        public final String maidName;
        public long wornTicks, romanceTicks;
        public double damage;
        public int games;
        public boolean oath;
        public boolean started;
        public boolean banned;
        public boolean evolved;

        public Bond(UUID maid, String maidName) {
            this.maid = maid;
            this.maidName = maidName;
        }

        /**
         * Death is passed in because it is kept in the ledger's deadMaids set, not in the Bond.
         * games must be exactly 7.
         */
        public boolean complete(boolean maidHasDied) {
            return !banned && !maidHasDied && wornTicks >= ETERNITY_TICKS
                    && romanceTicks > ROMANCE_TICKS && damage >= DAMAGE_TARGET
                    && games == 7 && oath;
        }

        /**
         * started and banned survive the reset, and evolved and oath are cleared.
         */
        public void resetProgress() {
            romanceTicks = wornTicks = 0L;
            damage = 0.0D;
            games = 0;
            evolved = oath = false;
        }
    }

    public static LoveLedger get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(
                LoveLedger::new, (tag, registries) -> load(tag)), FILE);
    }

    public Bond get(UUID player) { return bonds.get(player); }

    public boolean isDead(UUID maid) { return deadMaids.contains(maid); }

    public boolean isBanned(UUID player) { return bannedPlayers.contains(player); }

    /**
     * Returns null for a banned player. An existing bond is returned unchanged even when a
     * different maid is given, so a player keeps the first bond made.
     */
    public Bond bind(ServerPlayer player, UUID maid, String name) {
        if (isBanned(player.getUUID())) return null;
        Bond existing = bonds.get(player.getUUID());
        if (existing != null) return existing;
        Bond bond = new Bond(maid, name);
        bonds.put(player.getUUID(), bond);
        setDirty();
        return bond;
    }

    public void recordDeath(UUID maid) {
        // Marks the data dirty only for a maid not already recorded.
        if (deadMaids.add(maid)) setDirty();
    }

    /**
     * Adds the ban and also wipes the progress of any existing bond; the data is always marked
     * dirty.
     */
    public void ban(UUID player) {
        bannedPlayers.add(player);
        Bond bond = bonds.get(player);
        if (bond != null) {
            bond.banned = true;
            bond.resetProgress();
        }
        setDirty();
    }

    public static LoveLedger load(CompoundTag tag) {
        LoveLedger ledger = new LoveLedger();
        ListTag entries = tag.getList("bonds", Tag.TAG_COMPOUND);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.getCompound(i);
            if (!entry.hasUUID("owner") || !entry.hasUUID("maid")) continue;
            Bond bond = new Bond(entry.getUUID("maid"), entry.getString("name"));
            // Stored progress is clamped to the ranges the requirements can use.
            bond.wornTicks = Math.max(0L, Math.min(ETERNITY_TICKS, entry.getLong("time")));
            // The upper bound is one above ROMANCE_TICKS because complete needs strictly more than
            // it.
            bond.romanceTicks = Math.max(0L, Math.min(ROMANCE_TICKS + 1L, entry.getLong("romance")));
            bond.damage = entry.getDouble("damage");
            // NaN, infinities and negative values reset to zero before the cap is applied.
            if (!Double.isFinite(bond.damage) || bond.damage < 0.0D) bond.damage = 0.0D;
            bond.damage = Math.min(DAMAGE_TARGET, bond.damage);
            // Keeps only the low three bits, so 9 loads as 1 and 15 loads as 7.
            bond.games = entry.getInt("games") & 7;
            bond.oath = entry.getBoolean("oath");
            bond.started = entry.getBoolean("started");
            bond.banned = entry.getBoolean("banned");
            // A banned bond never loads as evolved.
            bond.evolved = entry.getBoolean("evolved") && !bond.banned;
            UUID owner = entry.getUUID("owner");
            ledger.bonds.put(owner, bond);
            // Banned bonds fill bannedPlayers here as well as through the "bans" list read below.
            if (bond.banned) ledger.bannedPlayers.add(owner);
        }
        readIds(tag.getList("deaths", Tag.TAG_COMPOUND), ledger.deadMaids);
        readIds(tag.getList("bans", Tag.TAG_COMPOUND), ledger.bannedPlayers);
        return ledger;
    }

    private static void readIds(ListTag list, Set<UUID> result) {
        // List entries without an "id" UUID are skipped.
        for (int i = 0; i < list.size(); i++)
            if (list.getCompound(i).hasUUID("id")) result.add(list.getCompound(i).getUUID("id"));
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag entries = new ListTag();
        bonds.forEach((owner, bond) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("owner", owner);
            entry.putUUID("maid", bond.maid);
            entry.putString("name", bond.maidName);
            entry.putLong("time", bond.wornTicks);
            entry.putLong("romance", bond.romanceTicks);
            entry.putDouble("damage", bond.damage);
            entry.putInt("games", bond.games);
            entry.putBoolean("oath", bond.oath);
            entry.putBoolean("started", bond.started);
            entry.putBoolean("banned", bond.banned);
            entry.putBoolean("evolved", bond.evolved);
            entries.add(entry);
        });
        tag.put("bonds", entries);
        tag.put("deaths", writeIds(deadMaids));
        tag.put("bans", writeIds(bannedPlayers));
        return tag;
    }

    /**
     * Each UUID is wrapped in its own compound under "id", the shape readIds expects.
     */
    private static ListTag writeIds(Set<UUID> ids) {
        ListTag result = new ListTag();
        for (UUID id : ids) {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("id", id);
            result.add(tag);
        }
        return result;
    }
}
