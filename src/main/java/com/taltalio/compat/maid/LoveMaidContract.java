/*
 * Grants a one-time love orb tied to the player's first tamed maid. All progress is kept as flags,
 * plus that maid's UUID and name, in the "PlayerPersisted" compound of the player's persistent
 * data. Taming, login, respawn, equipping a necklace and a sneak-interact recovery path all lead
 * to giveReward. It pays out only when a first maid is recorded, the reward flag is unset, the
 * player is alive and a Pandora necklace is worn. onLogin runs a one-time schema migration that
 * decides legacy recovery eligibility, and onClone copies the state onto the new player entity.
 */
package com.taltalio.compat.maid;

import com.taltalio.LoveOrbRegistration;
import com.taltalio.PandoraItemUtil;
import com.taltalio.compat.love.LoveLedger;
import com.taltalio.compat.love.LoveProgressEvents;
import com.github.tartaricacid.touhoulittlemaid.api.event.MaidTamedEvent;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

public final class LoveMaidContract {
    public static final String FIRST_CONTRACT_SEEN = "taltalio:first_maid_contract_seen";
    public static final String LOVE_REWARDED = "taltalio:love_orb_rewarded";
    public static final String FIRST_MAID = "taltalio:first_maid_uuid";
    public static final String FIRST_MAID_NAME = "taltalio:first_maid_name";
    public static final String CONTRACT_SCHEMA = "taltalio:love_contract_schema";
    /**
     * Set only by the login migration and cleared only by onInteract; while it is true, onTamed
     * refuses to bind a maid, so sneak-interact is the only way such a player gets one.
     */
    public static final String LEGACY_RECOVERY_ELIGIBLE = "taltalio:love_legacy_recovery_eligible";

    /**
     * Compared against earned advancements in onAdvancement and looked up by id in onLogin.
     */
    private static final ResourceLocation FIRST_CONTRACT = ResourceLocation.parse(
            "touhou_little_maid:base/tamed_maid");

    /**
     * Guards against adding every listener twice, which would run each handler twice per event.
     */
    private static boolean registered;

    private LoveMaidContract() {
    }

    public static void register() {
        if (registered) return;
        registered = true;
        IEventBus bus = NeoForge.EVENT_BUS;
        bus.addListener(LoveMaidContract::onAdvancement);
        bus.addListener(LoveMaidContract::onTamed);
        bus.addListener(LoveMaidContract::onLogin);
        bus.addListener(LoveMaidContract::onClone);
        bus.addListener(LoveMaidContract::onCurioChange);
        bus.addListener(LoveMaidContract::onRespawn);
        // LOWEST priority lets this handler see cancellations made by other listeners, since it
        // returns early on a cancelled event.
        bus.addListener(EventPriority.LOWEST, LoveMaidContract::onInteract);
    }

    /**
     * This flag grants nothing by itself; it only feeds the login migration.
     */
    public static void onAdvancement(AdvancementEvent.AdvancementEarnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!FIRST_CONTRACT.equals(event.getAdvancement().id())) return;
        CompoundTag data = persisted(player);
        if (data.getBoolean(FIRST_CONTRACT_SEEN)) return;
        putFlag(player, FIRST_CONTRACT_SEEN);
    }

    public static void onTamed(MaidTamedEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        // Notified for every tame by a server player, including owner conversions and players
        // already rewarded.
        LoveProgressEvents.onOtherTame(player, event.getMaid().getUUID());
        CompoundTag data = persisted(player);
        if (event.isOwnerConversion() || data.getBoolean(LOVE_REWARDED)) return;
        // Only a player with no recorded maid binds this one; later tames keep the stored maid and
        // just retry the reward, for example after taming without the necklace.
        if (!data.hasUUID(FIRST_MAID)) {
            LoveLedger ledger = LoveLedger.get(player.server);
            // Legacy-eligible players, players with a ledger entry and banned players never get a
            // maid bound here.
            if (data.getBoolean(LEGACY_RECOVERY_ELIGIBLE) || ledger.get(player.getUUID()) != null
                    || ledger.isBanned(player.getUUID())) return;
            data.putBoolean(FIRST_CONTRACT_SEEN, true);
            data.putUUID(FIRST_MAID, event.getMaid().getUUID());
            data.putString(FIRST_MAID_NAME, event.getMaid().getName().getString());
            player.getPersistentData().put(Player.PERSISTED_NBT_TAG, data);
        }
        tryGiveReward(player);
    }


    /**
     * Shared retry entry point for every trigger; the success result is ignored.
     */
    public static void tryGiveReward(ServerPlayer player) {
        giveReward(player, "message.taltalio.love_orb.received");
    }

    /**
     * Returns true only when an orb was actually handed out; onInteract uses this to decide
     * whether to consume the click.
     */
    private static boolean giveReward(ServerPlayer player, String message) {
        CompoundTag data = persisted(player);
        if (data.getBoolean(LOVE_REWARDED) || !data.hasUUID(FIRST_MAID) || !player.isAlive()
                || !isWearingNecklace(player)) return false;
        ItemStack reward = LoveOrbRegistration.createStack();
        if (reward.isEmpty()) return false;
        LoveProgressEvents.bindReward(player, data.getUUID(FIRST_MAID),
                data.getString(FIRST_MAID_NAME), reward);
        // The stack is checked again after bindReward, and if it is now empty nothing is flagged
        // or given.
        if (reward.isEmpty()) return false;
        putFlag(player, LOVE_REWARDED);
        // Inventory.add shrinks the stack by what it stored, so whatever is left is the overflow
        // dropped next.
        player.getInventory().add(reward);
        if (!reward.isEmpty()) player.drop(reward, false);
        player.sendSystemMessage(Component.translatable(message));
        return true;
    }

    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // If the advancement is not loaded, the result is null and completed stays false.
        AdvancementHolder advancement = player.server.getAdvancements().get(FIRST_CONTRACT);
        boolean completed = advancement != null
                && player.getAdvancements().getOrStartProgress(advancement).isDone();
        CompoundTag data = persisted(player);
        // One-time migration: mark players who made a contract before the first maid was tracked
        if (data.getInt(CONTRACT_SCHEMA) < 1) {
            LoveLedger ledger = LoveLedger.get(player.server);
            boolean missed = (data.getBoolean(FIRST_CONTRACT_SEEN) || completed)
                    && !data.getBoolean(LOVE_REWARDED) && !data.hasUUID(FIRST_MAID)
                    && ledger.get(player.getUUID()) == null && !ledger.isBanned(player.getUUID());
            data.putBoolean(LEGACY_RECOVERY_ELIGIBLE, missed);
            data.putInt(CONTRACT_SCHEMA, 1);
            player.getPersistentData().put(Player.PERSISTED_NBT_TAG, data);
        }
        if (completed) putFlag(player, FIRST_CONTRACT_SEEN);
        tryGiveReward(player);
    }

    /**
     * Flags are copied only when true. The maid UUID and name are copied together, so the new
     * entity can still receive the reward later.
     */
    public static void onClone(PlayerEvent.Clone event) {
        CompoundTag original = persisted(event.getOriginal());
        if (original.getBoolean(FIRST_CONTRACT_SEEN)) putFlag(event.getEntity(), FIRST_CONTRACT_SEEN);
        if (original.getBoolean(LOVE_REWARDED)) putFlag(event.getEntity(), LOVE_REWARDED);
        if (original.contains(CONTRACT_SCHEMA)) {
            CompoundTag data = persisted(event.getEntity());
            data.putInt(CONTRACT_SCHEMA, original.getInt(CONTRACT_SCHEMA));
            data.putBoolean(LEGACY_RECOVERY_ELIGIBLE, original.getBoolean(LEGACY_RECOVERY_ELIGIBLE));
            event.getEntity().getPersistentData().put(Player.PERSISTED_NBT_TAG, data);
        }
        if (original.hasUUID(FIRST_MAID)) {
            CompoundTag data = persisted(event.getEntity());
            data.putUUID(FIRST_MAID, original.getUUID(FIRST_MAID));
            data.putString(FIRST_MAID_NAME, original.getString(FIRST_MAID_NAME));
            event.getEntity().getPersistentData().put(Player.PERSISTED_NBT_TAG, data);
        }
    }
    /**
     * Only equipping a Pandora necklace triggers a retry; removing one does nothing.
     */
    private static void onCurioChange(CurioChangeEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && PandoraItemUtil.isPandoraNecklace(event.getTo()))
            tryGiveReward(player);
    }

    /**
     * giveReward refuses dead players, so a reward blocked at death is retried on respawn.
     */
    private static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player)
            tryGiveReward(player);
    }

    // Legacy recovery: sneak-interacting with an owned maid binds her as the first maid
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        // Restricting this to the main hand keeps it from running once per hand for a single
        // click.
        if (event.isCanceled() || event.getHand() != InteractionHand.MAIN_HAND
                || !(event.getEntity() instanceof ServerPlayer player)
                || !player.isShiftKeyDown()
                || !(event.getTarget() instanceof EntityMaid maid)
                || !maid.isAlive() || !maid.isTame() || !maid.isOwnedBy(player)) return;
        CompoundTag data = persisted(player);
        if (data.getInt(CONTRACT_SCHEMA) < 1 || !data.getBoolean(LEGACY_RECOVERY_ELIGIBLE)
                || data.getBoolean(LOVE_REWARDED) || data.hasUUID(FIRST_MAID)
                || !isWearingNecklace(player)) return;
        LoveLedger ledger = LoveLedger.get(player.server);
        if (ledger.isBanned(player.getUUID()) || ledger.get(player.getUUID()) != null) return;
        // Eligibility is cleared before giveReward, so recovery binds a maid at most once. If the
        // payout fails, the recorded maid lets later triggers retry it.
        data.putBoolean(LEGACY_RECOVERY_ELIGIBLE, false);
        data.putBoolean(FIRST_CONTRACT_SEEN, true);
        data.putUUID(FIRST_MAID, maid.getUUID());
        data.putString(FIRST_MAID_NAME, maid.getName().getString());
        player.getPersistentData().put(Player.PERSISTED_NBT_TAG, data);
        // The event is cancelled only when the orb was given; otherwise the maid's normal
        // interaction goes ahead.
        if (giveReward(player, "message.taltalio.love_orb.recovered")) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    /**
     * Scans every slot of every Curios slot type; returns false when the player has no Curios
     * inventory.
     */
    private static boolean isWearingNecklace(Player player) {
        var inventory = CuriosApi.getCuriosInventory(player).orElse(null);
        if (inventory == null) return false;
        for (var handler : inventory.getCurios().values()) {
            var stacks = handler.getStacks();
            for (int i = 0; i < stacks.getSlots(); i++) {
                ItemStack stack = stacks.getStackInSlot(i);
                if (!stack.isEmpty() && PandoraItemUtil.isPandoraNecklace(stack)) return true;
            }
        }
        return false;
    }

    /**
     * CompoundTag.getCompound returns a new, unattached tag when the key is missing, which is why
     * every writer puts the compound back afterwards.
     */
    private static CompoundTag persisted(Player player) {
        return player.getPersistentData().getCompound(Player.PERSISTED_NBT_TAG);
    }

    private static void putFlag(Player player, String key) {
        CompoundTag data = persisted(player);
        data.putBoolean(key, true);
        player.getPersistentData().put(Player.PERSISTED_NBT_TAG, data);
    }
}
