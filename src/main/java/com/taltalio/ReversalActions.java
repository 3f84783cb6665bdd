/*
 * Turns a curse item the player is wearing into its blessing, or turns a worn blessing back into
 * the curse, by walking the equipped slots through EquippedPandora.visitMutable. Each slot visit
 * either declines by returning false or replaces the stack with an edited copy. It then records
 * advancements and progress, clears the kill or sixth-curse trackers where the definition uses
 * them, shows a gold notice and logs the result. Conversion is gated by ReversalPermission, while
 * reverting is gated only by ownership of the blessed stack.
 */
package com.taltalio;

import com.mojang.logging.LogUtils;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

public final class ReversalActions {
    private static final Logger LOGGER = LogUtils.getLogger();

    private ReversalActions() {
    }

    /**
     * Returns false without touching any slot when the player has switched this blessing off or
     * the definition has no curse item. Otherwise the result is whatever visitMutable reports from
     * the per-slot visitor below.
     */
    public static boolean convertWornCurse(Player player, BlessingDefinitions definition) {
        if (!ReversalPermission.isAllowed(player, definition)) {
            BlessingLogs.info(LOGGER, "[TaltaLio] HUD conversion blocked by permission: blessing={}, player={}",
                    definition.id(), player.getScoreboardName());
            return false;
        }
        Item curse = definition.curseItem();
        if (curse == null) {
            return false;
        }
        return EquippedPandora.visitMutable(player, (handler, slot, stack) -> {
            // Stacks of another item are skipped, and so are curse items that already carry
            // blessing data, so a blessing is never converted a second time.
            if (!stack.is(curse) || BlessingNbt.isBlessing(stack)) {
                return false;
            }
            // The visited stack itself is never edited. The converted copy, stamped with the
            // player's UUID, replaces it through the handler.
            ItemStack converted = stack.copy();
            BlessingNbt.convertToBlessing(converted, definition, player.getUUID());
            handler.setStackInSlot(slot, converted);
            BlessingAdvancements.onCurseConverted(player, definition);
            PandoraProgress.onCurseConverted(player);
            // Blessings earned by kills restart their failure count after a success, and the new
            // reversal state is then synced to the player.
            if (definition == BlessingDefinitions.FREEDOM || definition == BlessingDefinitions.FEARLESSNESS) {
                KillReversalProgress.reset(player, definition);
                BlessingReversals.syncReversalState(player);
            }
            // Completion is recorded before the sixth-curse progress is cleared, and the sync runs
            // only after both steps.
            if (definition == BlessingDefinitions.REQUIEM) {
                SixthCurseProgress.markCompleted(player);
                SixthCurseProgress.reset(player);
                BlessingReversals.syncReversalState(player);
            }
            announceConversion(player, curse, definition);
            BlessingLogs.info(LOGGER, "[TaltaLio] HUD conversion succeeded: blessing={}, player={}",
                    definition.id(), player.getScoreboardName());
            return true;
        });
    }

    public static boolean revertWornBlessing(Player player, BlessingDefinitions definition) {
        Item curse = definition.curseItem();
        if (curse == null) {
            return false;
        }
        return EquippedPandora.visitMutable(player, (handler, slot, stack) -> {
            // Only a blessing of this same definition whose owner is this player may be reverted.
            // Blessed stacks owned by anyone else are skipped.
            if (!stack.is(curse) || !BlessingNbt.isBlessing(stack, definition) || !BlessingOwners.isOwner(stack, player.getUUID())) {
                return false;
            }
            ItemStack reverted = stack.copy();
            BlessingNbt.revertToCurse(reverted);
            handler.setStackInSlot(slot, reverted);
            PandoraProgress.onCurseReverted(player);
            announceRevert(player, curse, definition);
            BlessingLogs.info(LOGGER, "[TaltaLio] HUD revert succeeded: blessing={}, player={}",
                    definition.id(), player.getScoreboardName());
            return true;
        });
    }

    /**
     * The message arguments are the curse's display name and then the gold blessing name.
     * announceRevert passes the same two arguments in the opposite order.
     */
    private static void announceConversion(Player player, Item curse, BlessingDefinitions definition) {
        BlessingNotices.show(player, Component.translatable(
                "taltalio.message.converted",
                new ItemStack(curse).getHoverName(),
                Component.translatable(definition.nameKey()).withStyle(ChatFormatting.GOLD)
        ).withStyle(ChatFormatting.GOLD));
    }

    private static void announceRevert(Player player, Item curse, BlessingDefinitions definition) {
        BlessingNotices.show(player, Component.translatable(
                "taltalio.message.reverted",
                Component.translatable(definition.nameKey()).withStyle(ChatFormatting.GOLD),
                new ItemStack(curse).getHoverName()
        ).withStyle(ChatFormatting.GOLD));
    }
}
