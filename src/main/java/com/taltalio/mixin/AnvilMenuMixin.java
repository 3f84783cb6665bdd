/*
 * Runs after the anvil has built its output and may lower the level cost to 1. It reads the left
 * input (slot 0) and the output (slot 2), then writes the shadowed cost slot. The cost changes
 * only when the left input carries the Pandora curse above level 0 and the output raises some
 * other curse-tagged enchantment above its level on the left input. Because it reads the finished
 * output, it must run at the return of createResult.
 */
package com.taltalio.mixin;

import com.taltalio.TaltaLio;

import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.ItemCombinerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AnvilMenu.class)
public abstract class AnvilMenuMixin extends ItemCombinerMenu {

    /**
     * The anvil's level-cost DataSlot. Writing it through Shadow changes the price the menu shows
     * and charges.
     */
    @Shadow
    @Final
    private DataSlot cost;

    /**
     * Satisfies the ItemCombinerMenu superclass constructor so the mixin compiles; the mixin's
     * members are merged into AnvilMenu.
     */
    protected AnvilMenuMixin(MenuType<?> menuType, int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(menuType, containerId, inventory, access);
    }

    @Inject(method = "createResult", at = @At("RETURN"))
    private void taltalio$setCurseAdditionCost(CallbackInfo callbackInfo) {
        AnvilMenu menu = (AnvilMenu) (Object) this;
        ItemStack left = menu.getSlot(0).getItem();
        ItemStack result = menu.getSlot(2).getItem();
        // An empty left input or empty output means there is no combination to price, so the
        // vanilla cost stays.
        if (left.isEmpty() || result.isEmpty()) {
            return;
        }

        ItemEnchantments before = EnchantmentHelper.getEnchantmentsForCrafting(left);
        boolean allowed = before.entrySet().stream().anyMatch(entry ->
                entry.getKey().is(TaltaLio.PANDORA_CURSE) && entry.getIntValue() > 0);
        if (!allowed) {
            return;
        }

        ItemEnchantments after = EnchantmentHelper.getEnchantmentsForCrafting(result);
        boolean addedCurse = after.entrySet().stream().anyMatch(entry ->
                !entry.getKey().is(TaltaLio.PANDORA_CURSE)
                        && entry.getKey().is(EnchantmentTags.CURSE)
                        && entry.getIntValue() > before.getLevel(entry.getKey()));
        if (addedCurse) {
            this.cost.set(1);
        }
    }
}
