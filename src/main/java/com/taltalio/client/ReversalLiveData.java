/*
 * Builds live status text for the HUD from the local client player's equipped Pandora items.
 * wornState classifies a definition as not worn, worn as its curse item, or worn as a blessing.
 * liveStateStep turns that into a styled sentence, and appendLiveState attaches it to other text.
 * The liberation and requiem steps take counts from curse enchantments, a held-hand preview or
 * ClientReversalPermission state, and pass them to ReversalDescriptions for wording. Every
 * equipment lookup goes through EquippedPandora.find with an item match.
 */
package com.taltalio.client;

import com.taltalio.BlessingDefinitions;
import com.taltalio.BlessingNbt;
import com.taltalio.CurseEnchantments;
import com.taltalio.EquippedPandora;
import com.taltalio.ReversalDescriptions;
import com.taltalio.ReversalSettings;
import com.taltalio.SeventhCursePreview;
import com.taltalio.SixthCurseProgress;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-side lookups of the local player's worn Pandora items and the live
 * condition text built from them.
 */
@OnlyIn(Dist.CLIENT)
public final class ReversalLiveData {
    /**
     * Result codes returned by wornState.
     */
    public static final int NOT_WORN = 0;
    public static final int WEARING_CURSE = 1;
    public static final int WEARING_BLESSING = 2;

    private ReversalLiveData() {
    }

    /**
     * With no client player (as before joining a world) or no matching equipped item the answer is
     * NOT_WORN; otherwise the found stack decides blessing versus curse.
     */
    public static int wornState(BlessingDefinitions definition) {
        Player player = Minecraft.getInstance().player;
        if (player == null) {
            return NOT_WORN;
        }
        Item curse = definition.curseItem();
        ItemStack stack = findWornItem(player, curse);
        if (stack.isEmpty()) {
            return NOT_WORN;
        }
        return BlessingNbt.isBlessing(stack, definition) ? WEARING_BLESSING : WEARING_CURSE;
    }

    public static Component liveLiberationStep() {
        return liveLiberationStep(null);
    }

    /**
     * With no hand, counts curse enchantments on the worn liberation curse item, ignoring blessed
     * copies; with a hand, takes the preview count for that hand. No player counts as 0.
     */
    public static Component liveLiberationStep(InteractionHand inspectedHand) {
        Player player = Minecraft.getInstance().player;
        long curseCount = player == null ? 0L : inspectedHand == null
                ? CurseEnchantments.count(
                findWornItem(player, BlessingDefinitions.LIBERATION.curseItem(), true),
                player.registryAccess())
                : SeventhCursePreview.count(player, inspectedHand);
        return liveLiberationStep(curseCount, inspectedHand != null);
    }

    /**
     * heldPreview is true exactly when a hand was inspected; it is passed on with the current
     * display setting.
     */
    static Component liveLiberationStep(long curseCount, boolean heldPreview) {
        return ReversalDescriptions.liveLiberationStep(curseCount, ReversalSettings.display(), heldPreview);
    }

    public static Component liveRequiemStep() {
        // The not-wearing state selects the not-wearing message, which is copied first because
        // withStyle needs a mutable component.
        if (ClientReversalPermission.sixthCurseState() == SixthCurseProgress.NOT_WEARING) {
            return ReversalDescriptions.liveRequiemNotWearing().copy()
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
        }
        return ReversalDescriptions.liveRequiemStep(ClientReversalPermission.sixthAbsorbedExperience());
    }

    public static Component liveStateStep(BlessingDefinitions definition) {
        Player player = Minecraft.getInstance().player;
        if (player == null) {
            return Component.empty();
        }
        // wornState runs before the null check; a null curse item makes findWornItem return an
        // empty stack, giving NOT_WORN.
        int state = wornState(definition);
        Item curse = definition.curseItem();
        if (curse == null) {
            return Component.empty();
        }
        // The curse and not-worn messages name the curse item by its stack hover name; the
        // blessing message uses the definition's name key.
        if (state == WEARING_CURSE) {
            return Component.translatable(
                            "taltalio.hud.state.wearing_curse",
                            new ItemStack(curse).getHoverName())
                    .withStyle(ChatFormatting.GREEN, ChatFormatting.ITALIC);
        }
        if (state == WEARING_BLESSING) {
            return Component.translatable(
                            "taltalio.hud.state.wearing_blessing",
                            Component.translatable(definition.nameKey()))
                    .withStyle(ChatFormatting.GREEN, ChatFormatting.ITALIC);
        }
        return Component.translatable(
                        "taltalio.hud.state.not_worn",
                        new ItemStack(curse).getHoverName())
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
    }

    public static Component appendLiveState(Component base, BlessingDefinitions definition) {
        Component state = liveStateStep(definition);
        // An empty state returns base itself; otherwise base is copied first so the caller's
        // component is not changed.
        if (state.getString().isEmpty()) {
            return base;
        }
        return base.copy().append(" ").append(state);
    }

    /**
     * Matches the item whether or not it is blessed.
     */
    static ItemStack findWornItem(Player player, Item item) {
        return findWornItem(player, item, false);
    }

    private static ItemStack findWornItem(Player player, Item item, boolean curseOnly) {
        if (player == null || item == null) {
            return ItemStack.EMPTY;
        }
        return EquippedPandora.find(player, stack -> matches(stack, item, curseOnly));
    }

    /**
     * With curseOnly, stacks that BlessingNbt reports as blessings are rejected.
     */
    private static boolean matches(ItemStack stack, Item item, boolean curseOnly) {
        return stack.is(item) && (!curseOnly || !BlessingNbt.isBlessing(stack));
    }
}
