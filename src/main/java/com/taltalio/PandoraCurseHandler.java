/*
 * Every server-side player tick counts the player's equipped items that carry the Pandora curse
 * and lowers that player's maximum health by a fixed amount per item. Main hand, offhand, armor
 * and whatever `EquippedPandora.forEach` supplies are all checked. The count goes into a single
 * transient `MAX_HEALTH` modifier with a fixed id, and it is only rewritten when the amount
 * changes. `storedEnchantmentLevel` is a separate public check that `PandoraGrindstoneHandler`
 * uses.
 */
package com.taltalio;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "taltalio")
public final class PandoraCurseHandler {

    private static final ResourceLocation MAX_HEALTH_MODIFIER =
            ResourceLocation.fromNamespaceAndPath("taltalio", "modifier/b1e55b1e-4d52-4a54-9e1e-000000000002");

    /**
     * The per-item amount is added straight to max health. For example, 3 cursed items give -6.0,
     * so a base of 20 becomes 14.
     */
    private static final double MAX_HEALTH_PER_ITEM = -2.0D;

    private PandoraCurseHandler() {}

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Ends early on the client, so the modifier is only managed by the server.
        if (event.getEntity().level().isClientSide) {
            return;
        }

        var player = event.getEntity();
        int cursedItemCount = countPandoraCurseItems(player);
        applyMaxHealthModifier(player, cursedItemCount);
    }

    private static int countPandoraCurseItems(Player player) {
        int total = 0;

        if (hasPandoraCurse(player.getMainHandItem(), player)) {
            total++;
        }

        if (hasPandoraCurse(player.getOffhandItem(), player)) {
            total++;
        }

        for (ItemStack armorPiece : player.getArmorSlots()) {
            if (hasPandoraCurse(armorPiece, player)) {
                total++;
            }
        }

        // The lambda cannot change the local `total`, so the running count is carried in a
        // one-element array.
        final int[] cursedEquipment = {total};
        EquippedPandora.forEach(player, pandora -> {
            if (hasPandoraCurse(pandora, player)) {
                cursedEquipment[0]++;
            }
        });

        return cursedEquipment[0];
    }

    private static boolean hasPandoraCurse(ItemStack stack, Player player) {
        // Empty stacks are skipped before the registry lookup. The curse holder is looked up again
        // on every call, so each tick runs one lookup per checked stack.
        return !stack.isEmpty()
                && EnchantmentHelper.getItemEnchantmentLevel(PandoraCurseEnchantment.resolve(player.registryAccess()), stack) > 0;
    }

    /**
     * Scans the stack's enchantments component by key through `PandoraCurseEnchantment.stored`,
     * not the registry holder. It returns 0 for an empty stack or when no curse entry has a
     * positive level.
     */
    public static int storedEnchantmentLevel(ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }

        Holder<Enchantment> curse = PandoraCurseEnchantment.stored(stack);
        return curse == null ? 0 : stack.getTagEnchantments().getLevel(curse);
    }

    private static void applyMaxHealthModifier(Player player, int cursedItemCount) {
        // With no cursed items and no existing modifier there is nothing to add or remove, so the
        // attribute is not touched.
        if (cursedItemCount == 0 && !player.getAttributes().hasModifier(Attributes.MAX_HEALTH, MAX_HEALTH_MODIFIER)) {
            return;
        }

        AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth == null) {
            return;
        }

        double expectedModifier = MAX_HEALTH_PER_ITEM * cursedItemCount;
        AttributeModifier current = maxHealth.getModifier(MAX_HEALTH_MODIFIER);

        // An unchanged amount leaves the modifier as it is. For example, 2 items both last tick
        // and now give -4.0 == -4.0, so the attribute is not rewritten every tick.
        if (current != null && current.amount() == expectedModifier) {
            return;
        }

        if (current != null) {
            // The old modifier is removed first because the new one reuses the same id.
            maxHealth.removeModifier(MAX_HEALTH_MODIFIER);
        }

        // A count of zero only removes the modifier. Being transient, it is not saved with the
        // player and is rebuilt on the next tick.
        if (expectedModifier != 0.0D) {
            maxHealth.addTransientModifier(new AttributeModifier(
                    MAX_HEALTH_MODIFIER,
                    expectedModifier,
                    AttributeModifier.Operation.ADD_VALUE));
        }
    }
}
