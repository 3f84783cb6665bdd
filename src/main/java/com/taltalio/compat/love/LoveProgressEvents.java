/*
 * Tracks, on the server, the bond between a player and one maid recorded in LoveLedger, and keeps
 * every Love-family stack in line with that bond. Listeners feed observations in: worn-slot scans
 * arrive through observeWorn, ticks grow the worn and romance counters, and maid damage, chess
 * wins, chat vows and taming feed the other progress fields. Each of these marks the ledger dirty
 * and calls tryEvolve. When a bond evolves, is reset or is banned, normalize rewrites stacks in
 * inventories, Curios slots, Pandora containers and tracked item entities to the matching variant
 * and stamp, or empties them. Per-player Session state lives only in memory and is dropped on
 * logout, dimension change and server stop, and sync sends a packet only when it differs from the
 * last one sent.
 */
package com.taltalio.compat.love;

import com.taltalio.ItemData;
import com.taltalio.LoveOrbRegistration;
import com.taltalio.network.BlessingNetwork;
import com.taltalio.network.LoveProgressS2CPacket;

import dev.xkmc.pandora.content.base.IPandoraHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/** Server-side events tracking Love Pandora bonds and their progress. */
public final class LoveProgressEvents {
    /**
     * Item-data keys stamped on a bound stack: the owning player's UUID, the bound maid's UUID and
     * the maid's name as captured when the bond was made.
     */
    public static final String OWNER = "taltalio:love_owner";
    public static final String MAID = "taltalio:love_maid";
    public static final String NAME = "taltalio:love_maid_name";
    /**
     * Registry id compared against an entity's type id in isMaid.
     */
    private static final ResourceLocation MAID_TYPE = ResourceLocation.parse("touhou_little_maid:maid");

    /** Server-local session state; it is not saved. */
    private static final class Session {
        boolean worn;
        boolean equipped;
        boolean romance;
        /**
         * Long.MIN_VALUE never equals a real game time, so the first tickPlayer call for a new
         * session always proceeds.
         */
        long lastTick = Long.MIN_VALUE;
        long nextRomanceCheck;
        long nextSync;
        long nextRequest;
        BlockPos playerPos;
        BlockPos maidPos;
        ResourceKey<Level> dimension;
        LoveProgressS2CPacket lastSent;
    }

    /**
     * Keyed by player UUID; entries are created lazily by observeWorn, requestSync and sync.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /**
     * Maid UUID to a weak reference so tracking never keeps a maid in memory; stale entries are
     * pruned in loadedMaid.
     */
    private static final Map<UUID, WeakReference<LivingEntity>> LOADED_MAIDS = new HashMap<>();
    /**
     * Item entities carrying Love stacks or Pandora containers, held through a WeakHashMap so the
     * set never keeps an entity alive; rescanned every 20 server ticks and after a betrayal.
     */
    private static final Set<ItemEntity> DROPS = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Also gates recordDamage and recordDeath, which do nothing unless the listeners were
     * registered.
     */
    private static boolean registered;

    private LoveProgressEvents() {}

    /** Registers the listeners once, and only when Love Pandora is available. */
    public static void register() {
        // Repeated calls do nothing, and if Love Pandora is unavailable nothing is registered and
        // the flag stays false.
        if (registered || !LoveOrbRegistration.isAvailable()) return;
        registered = true;
        IEventBus bus = NeoForge.EVENT_BUS;
        // Tick and chat run at LOWEST priority, after other listeners; onChat then skips messages
        // those listeners canceled.
        bus.addListener(EventPriority.LOWEST, LoveProgressEvents::onPlayerTick);
        bus.addListener(EventPriority.LOWEST, LoveProgressEvents::onChat);
        bus.addListener(LoveProgressEvents::onJoin);
        bus.addListener(LoveProgressEvents::onLeave);
        bus.addListener(LoveProgressEvents::onToss);
        // Pickup runs at HIGHEST so the stack is normalized or refused before other listeners act
        // on the pickup.
        bus.addListener(EventPriority.HIGHEST, LoveProgressEvents::onPickup);
        bus.addListener(LoveProgressEvents::onLogin);
        bus.addListener(LoveProgressEvents::onLogout);
        // Dropping the session on a dimension change discards cached positions and flags; until
        // the next observeWorn, isWearingBound and isWearingLove report false.
        bus.addListener((PlayerEvent.PlayerChangedDimensionEvent event) -> SESSIONS.remove(event.getEntity().getUUID()));
        bus.addListener(LoveProgressEvents::onServerTick);
        bus.addListener(LoveProgressEvents::onServerStopped);
    }

    /**
     * Compares the registry key of the entity's type, so only that exact entity type counts.
     */
    public static boolean isMaid(Entity entity) {
        return MAID_TYPE.equals(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
    }

    /**
     * Returns null when the stack carries no owner stamp.
     */
    public static UUID owner(ItemStack stack) {
        CompoundTag tag = ItemData.read(stack);
        return tag.hasUUID(OWNER) ? tag.getUUID(OWNER) : null;
    }

    /** A Love stack is usable by an unbanned player, and only by its owner once it is stamped. */
    public static boolean canUse(ServerPlayer player, ItemStack stack) {
        if (!LoveOrbRegistration.isLoveFamily(stack)) return false;
        LoveLedger ledger = LoveLedger.get(player.server);
        UUID owner = owner(stack);
        // && binds tighter than ||, so the owner clause reads owner == null || (owner is this
        // player && owner not banned); an unbanned player holding a stack stamped for someone else
        // gets false.
        return !ledger.isBanned(player.getUUID()) && (owner == null || owner.equals(player.getUUID()) && !ledger.isBanned(owner));
    }

    /**
     * Remembers the live maid instance so tickPlayer can find it without searching the world, then
     * binds by UUID and name.
     */
    public static void bindReward(ServerPlayer player, LivingEntity maid, ItemStack stack) {
        LOADED_MAIDS.put(maid.getUUID(), new WeakReference<>(maid));
        bindReward(player, maid.getUUID(), maid.getName().getString(), stack);
    }

    /** Binds the maid to the player; the reward stack is emptied if the ledger refuses the bond. */
    public static void bindReward(ServerPlayer player, UUID maid, String name, ItemStack stack) {
        LoveLedger ledger = LoveLedger.get(player.server);
        LoveLedger.Bond bond = ledger.bind(player, maid, name);
        // A null bond means the ledger refused; a zero count makes the stack empty instead of
        // handing out an unbound reward.
        if (bond == null) {
            stack.setCount(0);
            return;
        }
        // Once stamped, matches holds for this stack, so observeWorn counts it as the bound orb.
        stamp(stack, player.getUUID(), bond);
        sync(player);
    }

    private static void stamp(ItemStack stack, UUID owner, LoveLedger.Bond bond) {
        // Reads the item data, sets owner, maid UUID and maid name, and writes the tag back; other
        // keys in the tag are kept.
        CompoundTag tag = ItemData.read(stack);
        tag.putUUID(OWNER, owner);
        tag.putUUID(MAID, bond.maid);
        tag.putString(NAME, bond.maidName);
        ItemData.write(stack, tag);
    }

    private static boolean matches(ItemStack stack, UUID owner, LoveLedger.Bond bond) {
        // True only for a Love-family stack whose owner and maid stamps both equal this owner and
        // bond; the name stamp is not compared.
        if (!LoveOrbRegistration.isLoveFamily(stack)) return false;
        CompoundTag tag = ItemData.read(stack);
        return tag.hasUUID(OWNER) && owner.equals(tag.getUUID(OWNER))
                && tag.hasUUID(MAID) && bond.maid.equals(tag.getUUID(MAID));
    }

    public static void observeWorn(ServerPlayer player, List<ItemStack> slots) {
        // Both flags are recomputed from the given stacks on every call: equipped means any stack
        // passes canUse, worn means some stack is stamped for this player's own bond. Both are
        // false while the player is dead.
        LoveLedger ledger = LoveLedger.get(player.server);
        LoveLedger.Bond bond = ledger.get(player.getUUID());
        Session session = SESSIONS.computeIfAbsent(player.getUUID(), ignored -> new Session());
        boolean previousEquipment = session.equipped;
        session.equipped = player.isAlive() && slots.stream().anyMatch(stack -> canUse(player, stack));
        session.worn = bond != null && !ledger.isBanned(player.getUUID()) && player.isAlive()
                && slots.stream().anyMatch(stack -> matches(stack, player.getUUID(), bond));
        // The first worn observation starts the bond; from then on taming another maid resets
        // progress and chat vows are classified.
        if (session.worn && !bond.started) {
            bond.started = true;
            ledger.setDirty();
            sync(player);
        }
        // Losing the bound orb clears romance so it is computed afresh once the orb is worn again.
        if (!session.worn) {
            session.romance = false;
            session.nextRomanceCheck = 0L;
        }
        EternalLoveEffects.observe(player, session.worn, bond);
        // A change in equipped alone still sends a packet, since the snapshot includes
        // isWearingLove.
        if (previousEquipment != session.equipped) sync(player);
    }

    /** The last observation shows this player may currently use a Love Pandora. */
    public static boolean isWearingLove(ServerPlayer player) {
        // Reads the cached flag, so it changes only with observeWorn or stopWearing, but alive,
        // removed and ban are re-checked on every call.
        Session session = SESSIONS.get(player.getUUID());
        return session != null && session.equipped && player.isAlive() && !player.isRemoved()
                && !LoveLedger.get(player.server).isBanned(player.getUUID());
    }

    /** Clears the worn and equipped state at once instead of waiting for the next scan. */
    public static void stopWearing(ServerPlayer player) {
        Session session = SESSIONS.get(player.getUUID());
        if (session == null) return;
        // Syncs only when a flag actually flips, so clearing an already cleared session sends
        // nothing.
        boolean changed = session.equipped || session.worn;
        session.romance = false;
        session.worn = false;
        session.equipped = false;
        session.nextRomanceCheck = 0L;
        if (changed) sync(player);
    }

    /** Forces a fresh sync, at most once every 10 ticks. */
    public static void requestSync(ServerPlayer player) {
        if (!LoveOrbRegistration.isAvailable()) return;
        // Rate limit: a call at game time 100 sets nextRequest to 110, so calls at 101 to 109
        // return early and the one at 110 passes.
        Session session = SESSIONS.computeIfAbsent(player.getUUID(), ignored -> new Session());
        long now = player.server.overworld().getGameTime();
        if (now < session.nextRequest) return;
        session.nextRequest = now + 10L;
        LoveSharing.refresh(player);
        // Clearing lastSent defeats sync's equality check, so the packet is sent even when
        // unchanged.
        session.lastSent = null;
        sync(player);
    }

    /**
     * Like isWearingLove, but requires the orb stamped for the bond rather than any usable Love
     * stack.
     */
    public static boolean isWearingBound(ServerPlayer player) {
        Session session = SESSIONS.get(player.getUUID());
        return session != null && session.worn && player.isAlive() && !player.isRemoved()
                && !LoveLedger.get(player.server).isBanned(player.getUUID());
    }

    /**
     * Advances bond progress by one game tick while the bound orb is worn, and syncs at most every
     * 20 ticks.
     */
    public static void tickPlayer(ServerPlayer player) {
        // Effects tick even when the player has no session yet.
        EternalLoveEffects.tick(player);
        Session session = SESSIONS.get(player.getUUID());
        if (session == null) return;
        // Overworld game time is one clock for all dimensions, so with the lastTick guard several
        // calls in one tick count once.
        long time = player.server.overworld().getGameTime();
        if (session.lastTick == time) return;
        session.lastTick = time;
        LoveLedger ledger = LoveLedger.get(player.server);
        LoveLedger.Bond bond = ledger.get(player.getUUID());
        if (bond == null || !isWearingBound(player)) return;
        // These counters stop once the bond has evolved.
        if (!bond.evolved) {
            // Adds one per counted tick and stops at ETERNITY_TICKS.
            bond.wornTicks = Math.min(LoveLedger.ETERNITY_TICKS, bond.wornTicks + 1L);
            LivingEntity maid = loadedMaid(bond.maid);
            // The maid counts only when loaded, alive, in the player's level and owned by this
            // player through TamableAnimal; an entity with that UUID owned by someone else never
            // qualifies.
            boolean together = maid != null && maid.isAlive() && maid.level() == player.level()
                    && maid instanceof TamableAnimal tame && player.getUUID().equals(tame.getOwnerUUID());
            if (!together) {
                session.romance = false;
                session.nextRomanceCheck = 0L;
            } else {
                // Block-position movement invalidates the once-per-second biome check early.
                if (time >= session.nextRomanceCheck
                        || !player.blockPosition().equals(session.playerPos)
                        || !maid.blockPosition().equals(session.maidPos)
                        || player.level().dimension() != session.dimension) {
                    // Example: a check at time 500 schedules the next at 520, unless either block
                    // position or the dimension changes first.
                    session.nextRomanceCheck = time + 20L;
                    session.playerPos = player.blockPosition();
                    session.maidPos = maid.blockPosition();
                    session.dimension = player.level().dimension();
                    // Romance needs both the player's and the maid's block to be in a flower
                    // forest biome; otherwise the cached flag stays false until the next recheck.
                    session.romance = player.level().getBiome(player.blockPosition()).is(Biomes.FLOWER_FOREST)
                            && maid.level().getBiome(maid.blockPosition()).is(Biomes.FLOWER_FOREST);
                }
                // Stops one above ROMANCE_TICKS.
                if (session.romance) bond.romanceTicks = Math.min(LoveLedger.ROMANCE_TICKS + 1L, bond.romanceTicks + 1L);
            }
            // Marked dirty on every counted tick because wornTicks changed above.
            ledger.setDirty();
            tryEvolve(player, bond, ledger);
        }
        // sync still compares against the last packet, so this only bounds how often a snapshot is
        // built.
        if (time >= session.nextSync) {
            session.nextSync = time + 20L;
            sync(player);
        }
    }

    /** Loaded-maid reference speeds up tick/damage work but never implies ownership or identity. */
    static LivingEntity loadedMaid(UUID id) {
        // A cleared reference or a removed entity drops the entry, so callers only get a live,
        // non-removed instance or null.
        WeakReference<LivingEntity> ref = LOADED_MAIDS.get(id);
        LivingEntity entity = ref == null ? null : ref.get();
        if (entity == null || entity.isRemoved()) {
            LOADED_MAIDS.remove(id);
            return null;
        }
        return entity;
    }

    /** Attribute only actual damage dealt by the bound maid of a player wearing the bound orb. */
    public static void recordDamage(LivingEntity target, DamageSource source, float finalAmount) {
        // Rejects non-positive, NaN and infinite amounts; NaN passes the <= 0 test but fails
        // Float.isFinite.
        if (!registered || target.level().isClientSide || finalAmount <= 0 || !Float.isFinite(finalAmount)) return;
        // The source's entity must be a TamableAnimal of the maid type whose owner is an online
        // ServerPlayer wearing the bound orb.
        if (!(source.getEntity() instanceof TamableAnimal maid) || !isMaid(maid)
                || !(maid.getOwner() instanceof ServerPlayer player) || !isWearingBound(player)) return;
        LoveLedger ledger = LoveLedger.get(player.server);
        LoveLedger.Bond bond = ledger.get(player.getUUID());
        // Only the bound maid counts, and damage it deals to itself is excluded.
        if (bond == null || bond.evolved || !bond.maid.equals(maid.getUUID()) || target == maid) return;
        // Counts only health actually removed: 10 damage against a target at 4 health adds 4, and
        // a target at 0 or below adds nothing.
        double actual = Math.min(finalAmount, Math.max(0F, target.getHealth()));
        if (actual <= 0) return;
        // The total stops at DAMAGE_TARGET.
        bond.damage = Math.min(LoveLedger.DAMAGE_TARGET, bond.damage + actual);
        ledger.setDirty();
        tryEvolve(player, bond, ledger);
    }

    /**
     * Records one win per game type against the bound maid while the bound orb is worn.
     */
    public static void onChessWin(ServerPlayer player, UUID maid, String game) {
        // Refresh sharing state before checking whether the bound orb is worn.
        LoveSharing.refresh(player);
        if (!isWearingBound(player)) return;
        LoveLedger ledger = LoveLedger.get(player.server);
        LoveLedger.Bond bond = ledger.get(player.getUUID());
        if (bond == null || bond.evolved || !bond.maid.equals(maid)) return;
        // Each game maps to one bit so a win counts once per type: games 1 after a gomoku win
        // becomes 5 after a chess win, and a second gomoku win returns early.
        int bit = switch (game) {
            case "gomoku" -> 1;
            case "cchess", "xiangqi" -> 2;
            case "wchess", "chess" -> 4;
            default -> 0;
        };
        if (bit == 0 || (bond.games & bit) != 0) return;
        bond.games |= bit;
        ledger.setDirty();
        tryEvolve(player, bond, ledger);
        sync(player);
    }

    /** Taming another maid after the bond has started resets the bond's progress. */
    public static void onOtherTame(ServerPlayer player, UUID maid) {
        LoveLedger ledger = LoveLedger.get(player.server);
        LoveLedger.Bond bond = ledger.get(player.getUUID());
        // Before the bond starts, taming only refreshes sharing; nothing is reset.
        if (bond != null && !bond.started) LoveSharing.refresh(player);
        // Taming the bound maid itself, or taming with a banned or unstarted bond, never resets
        // progress.
        if (bond == null || !bond.started || bond.banned || bond.maid.equals(maid)) return;
        bond.resetProgress();
        ledger.setDirty();
        // Normalizing after the reset rewrites held stacks to match the bond's current state.
        prepareInventory(player);
        LoveSharing.refresh(player);
        player.sendSystemMessage(Component.translatable("message.taltalio.love.jealousy"));
        sync(player);
    }

    /**
     * Classifies chat as a vow: a betrayal bans the player, a promise made while wearing the bound
     * orb records the oath.
     */
    public static void handleChat(ServerPlayer player, String message) {
        LoveLedger ledger = LoveLedger.get(player.server);
        LoveLedger.Bond bond = ledger.get(player.getUUID());
        // Sharing refreshes for any bonded player, even when the vow check below returns early.
        if (bond != null) LoveSharing.refresh(player);
        if (bond == null || !bond.started || bond.banned) return;
        LoveVow.Result result = LoveVow.classify(message);
        if (result == LoveVow.Result.BETRAYAL) {
            // After the ban, normalize returns EMPTY for any stack this player holds or that
            // carries their stamp, so prepareInventory clears their inventory, cursor and Curios
            // slots, and the drop rescan discards their dropped orbs.
            ledger.ban(player.getUUID());
            prepareInventory(player);
            LoveSharing.logout(player);
            Session session = SESSIONS.get(player.getUUID());
            // Only romance and worn are cleared; isWearingBound already fails for a banned player.
            if (session != null) {
                session.romance = false;
                session.worn = false;
            }
            // Only the tracked drops are rescanned here, not every loaded entity.
            for (ItemEntity drop : List.copyOf(DROPS)) updateDrop(drop);
            player.sendSystemMessage(Component.translatable("message.taltalio.love.broken"));
            sync(player);
        } else if (result == LoveVow.Result.PROMISE && isWearingBound(player) && !bond.oath) {
            bond.oath = true;
            ledger.setDirty();
            tryEvolve(player, bond, ledger);
            sync(player);
        }
    }

    /** Records a maid's death in the ledger and syncs its owner. */
    public static void recordDeath(LivingEntity maid) {
        // Returns on the client, for other entity types, or when there is no server.
        if (!registered || maid.level().isClientSide || !isMaid(maid) || maid.getServer() == null) return;
        LoveLedger ledger = LoveLedger.get(maid.getServer());
        ledger.recordDeath(maid.getUUID());
        // Only an online owner is synced; the death is recorded either way.
        if (maid instanceof TamableAnimal tame && tame.getOwner() instanceof ServerPlayer player) sync(player);
    }

    private static void tryEvolve(ServerPlayer player, LoveLedger.Bond bond, LoveLedger ledger) {
        // Evolution also needs the bound orb worn at the moment of the check, so goals met while
        // it is off wait for the next progress event or tick; complete is told whether the bound
        // maid is recorded dead.
        if (!bond.evolved && isWearingBound(player) && bond.complete(ledger.isDead(bond.maid))) {
            bond.evolved = true;
            ledger.setDirty();
            // With evolved now true, normalize swaps each matching stack for the eternal variant.
            prepareInventory(player);
            LoveSharing.refresh(player);
            player.sendSystemMessage(Component.translatable("message.taltalio.love.evolved"));
            sync(player);
        }
    }

    /** Updates owned container contents, not merely the standalone stacks observable by Curios. */
    public static void prepareInventory(ServerPlayer player) {
        LoveLedger ledger = LoveLedger.get(player.server);
        Inventory inventory = player.getInventory();
        // Only slots whose normalized stack is a different instance are written back, so unchanged
        // slots cause no updates.
        for (int index = 0; index < inventory.getContainerSize(); index++) {
            ItemStack old = inventory.getItem(index);
            ItemStack next = normalize(old, player.getUUID(), ledger);
            if (next != old) inventory.setItem(index, next);
        }
        // The stack on the cursor in an open menu is outside the inventory and needs its own pass.
        ItemStack carried = player.containerMenu.getCarried();
        ItemStack normalizedCarried = normalize(carried, player.getUUID(), ledger);
        if (normalizedCarried != carried) player.containerMenu.setCarried(normalizedCarried);
        ICuriosItemHandler curios = CuriosApi.getCuriosInventory(player).orElse(null);
        if (curios == null) return;
        // Iterates over a copy of the entries while writing into each handler's stacks; the
        // pandora slot type is skipped here and handled separately below.
        for (var entry : new ArrayList<>(curios.getCurios().entrySet())) {
            if (entry.getKey().equals("pandora")) continue;
            var stacks = entry.getValue().getStacks();
            for (int index = 0; index < stacks.getSlots(); index++) {
                ItemStack old = stacks.getStackInSlot(index);
                ItemStack next = normalize(old, player.getUUID(), ledger);
                if (next != old) stacks.setStackInSlot(index, next);
            }
        }
        ICurioStacksHandler handler = curios.getCurios().get("pandora");
        if (handler == null) return;
        var stacks = handler.getStacks();
        for (int index = 0; index < stacks.getSlots(); index++) {
            ItemStack old = stacks.getStackInSlot(index);
            ItemStack next = normalize(old, player.getUUID(), ledger);
            if (next != old) stacks.setStackInSlot(index, next);
        }
    }

    /**
     * Normalizes one direct stack, an owned Pandora container, or one level inside that container.
     *
     * @param holder the player whose inventory owns {@code stack}, or null for an ownerless item entity.
     */
    public static ItemStack normalize(ItemStack stack, UUID holder, LoveLedger ledger) {
        // Callers detect a change by instance identity, so every path that leaves a stack as it is
        // returns the same object.
        if (stack.isEmpty()) return stack;
        if (LoveOrbRegistration.isLoveFamily(stack)) {
            UUID owner = owner(stack);
            // A banned holder or a banned owner deletes the stack outright.
            if ((holder != null && ledger.isBanned(holder)) || (owner != null && ledger.isBanned(owner))) return ItemStack.EMPTY;
            // An unstamped stack adopts its holder; with no holder, as for an ownerless item
            // entity, there is no bond and the stack comes back unchanged.
            if (owner == null) owner = holder;
            LoveLedger.Bond bond = owner == null ? null : ledger.get(owner);
            if (bond == null) return stack;
            // On a variant mismatch a fresh stack of the right variant gets the old component
            // patch, then the owner and bond stamp; a plain orb whose bond has evolved becomes an
            // eternal stack with the same components.
            if (LoveOrbRegistration.isEternal(stack) != bond.evolved) {
                ItemStack converted = bond.evolved ? LoveOrbRegistration.createEternalStack() : LoveOrbRegistration.createStack();
                converted.applyComponents(stack.getComponentsPatch());
                stamp(converted, owner, bond);
                return converted;
            }
            // Example: an unstamped plain orb held by a player with an unevolved bond passes the
            // variant check, fails matches for lack of an owner stamp, and comes back as a stamped
            // copy.
            if (!matches(stack, owner, bond)) {
                ItemStack corrected = stack.copy();
                stamp(corrected, owner, bond);
                return corrected;
            }
        } else if (stack.getItem() instanceof IPandoraHolder) {
            // Containers with no Love contents are returned as is, avoiding a copy.
            if (!hasFamilyInside(stack)) return stack;
            // Normalize the contents, then write them into a copy of the container.
            List<ItemStack> contents = IPandoraHolder.getItems(stack);
            boolean changed = false;
            for (int index = 0; index < contents.size(); index++) {
                ItemStack old = contents.get(index);
                // Only Love-family contents are normalized, so a container nested inside is never
                // entered and normalization stays one level deep.
                if (!LoveOrbRegistration.isLoveFamily(old)) continue;
                ItemStack next = normalize(old, holder, ledger);
                if (next != old) {
                    contents.set(index, next);
                    changed = true;
                }
            }
            // The original container is left untouched; changed contents go into a copy through
            // its item-handler capability, orElseThrow fails if the copy exposes none, and slots
            // beyond the capability's size are not written.
            if (changed) {
                ItemStack copy = stack.copy();
                IItemHandlerModifiable cap = (IItemHandlerModifiable) ((IPandoraHolder) copy.getItem()).getCap(copy).orElseThrow();
                for (int index = 0; index < contents.size() && index < cap.getSlots(); index++) {
                    cap.setStackInSlot(index, contents.get(index));
                }
                return copy;
            }
        }
        return stack;
    }

    public static void updateDrop(ItemEntity entity) {
        if (entity.level().isClientSide || entity.isRemoved() || entity.getServer() == null) return;
        // The holder is the entity's owner only when that resolves to an online ServerPlayer;
        // otherwise the stack's own stamps decide.
        UUID holder = entity.getOwner() instanceof ServerPlayer player ? player.getUUID() : null;
        ItemStack original = entity.getItem();
        ItemStack next = normalize(original, holder, LoveLedger.get(entity.getServer()));
        // An empty result, from a banned holder or owner, removes the entity.
        if (next.isEmpty()) {
            entity.discard();
        } else if (next != original) {
            entity.setItem(next);
        }
    }

    public static void sync(ServerPlayer player) {
        // Creates a session if needed, so lastSent is remembered even before the first
        // observation.
        Session session = SESSIONS.computeIfAbsent(player.getUUID(), ignored -> new Session());
        LoveProgressS2CPacket packet = snapshot(player);
        // Relies on packet equality, so a snapshot identical to the last one sent never reaches
        // the network.
        if (packet.equals(session.lastSent)) return;
        session.lastSent = packet;
        BlessingNetwork.sendToPlayer(player, packet);
    }

    public static LoveProgressS2CPacket snapshot(ServerPlayer player) {
        return LoveProgressS2CPacket.capture(player.getUUID(), LoveLedger.get(player.server), isWearingLove(player));
    }

    private static boolean hasFamilyInside(ItemStack stack) {
        // Looks only at the direct contents.
        for (ItemStack content : IPandoraHolder.getItems(stack)) if (LoveOrbRegistration.isLoveFamily(content)) return true;
        return false;
    }

    private static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) tickPlayer(player);
    }

    private static void onChat(ServerChatEvent event) {
        // Canceled chat never counts as a vow.
        if (!event.isCanceled()) handleChat(event.getPlayer(), event.getRawText());
    }

    private static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        Entity entity = event.getEntity();
        // Every loaded maid is tracked by UUID, not only bound ones, so tickPlayer and
        // recordDamage callers can find whichever maid a bond names.
        if (entity instanceof LivingEntity living && isMaid(entity)) {
            LOADED_MAIDS.put(entity.getUUID(), new WeakReference<>(living));
            EternalLoveEffects.maidJoined(living);
        }
        // Tracks drops that may need normalizing and normalizes them at once.
        if (entity instanceof ItemEntity drop && (LoveOrbRegistration.isLoveFamily(drop.getItem()) || drop.getItem().getItem() instanceof IPandoraHolder)) {
            DROPS.add(drop);
            updateDrop(drop);
            // If updateDrop discarded the entity, canceling the join keeps the deleted stack out
            // of the level entirely.
            if (drop.isRemoved()) {
                DROPS.remove(drop);
                event.setCanceled(true);
            }
        }
    }

    private static void onLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        Entity entity = event.getEntity();
        if (isMaid(entity)) {
            WeakReference<LivingEntity> current = LOADED_MAIDS.get(entity.getUUID());
            // Removes the entry only if it still points to this exact instance, so a newer
            // instance registered under the same UUID stays tracked.
            if (current != null && current.get() == entity) LOADED_MAIDS.remove(entity.getUUID());
            if (entity instanceof LivingEntity living) EternalLoveEffects.maidLeft(living);
        }
        if (entity instanceof ItemEntity item) DROPS.remove(item);
    }

    private static void onToss(ItemTossEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player) {
            // Normalizes with the tossing player as holder before the drop enters the level; an
            // emptied stack is discarded and the toss canceled.
            ItemStack next = normalize(event.getEntity().getItem(), player.getUUID(), LoveLedger.get(player.server));
            if (next.isEmpty()) {
                event.getEntity().discard();
                event.setCanceled(true);
            } else if (next != event.getEntity().getItem()) {
                event.getEntity().setItem(next);
            }
        }
    }

    private static void onPickup(ItemEntityPickupEvent.Pre event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        ItemStack original = event.getItemEntity().getItem();
        ItemStack next = normalize(original, player.getUUID(), LoveLedger.get(player.server));
        // A deleted stack is emptied, its entity discarded and the pickup refused.
        if (next.isEmpty()) {
            original.setCount(0);
            event.getItemEntity().discard();
            event.setCanPickup(TriState.FALSE);
        } else if (next != original) {
            // Refuse this pickup and place the corrected stack on the next server tick.
            event.setCanPickup(TriState.FALSE);
            // One tick later the stack is replaced only if the entity is still present and holds
            // the exact original instance, so a stack changed meanwhile is not overwritten; the
            // next pickup then sees a stack normalize leaves as it is.
            player.server.tell(new TickTask(player.server.getTickCount() + 1, () -> {
                if (!event.getItemEntity().isRemoved() && event.getItemEntity().getItem() == original) {
                    event.getItemEntity().setItem(next);
                }
            }));
        }
    }

    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Applies ledger changes made while the player was offline to their stacks before the
            // first packet.
            prepareInventory(player);
            sync(player);
        }
    }

    private static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only the session is dropped; ledger progress is kept.
        SESSIONS.remove(event.getEntity().getUUID());
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        // Runs once every 20 server ticks.
        if (event.getServer().getTickCount() % 20 != 0) return;
        // Iterates over a copy because entries are removed inside the loop.
        for (ItemEntity drop : List.copyOf(DROPS)) {
            if (drop.isRemoved()) {
                DROPS.remove(drop);
                continue;
            }
            updateDrop(drop);
        }
    }

    private static void onServerStopped(ServerStoppedEvent event) {
        EternalLoveEffects.serverStopped();
        // Static maps outlive a server instance, so clearing them keeps entries from reaching a
        // later server in the same process.
        SESSIONS.clear();
        LOADED_MAIDS.clear();
        DROPS.clear();
    }
}
