/*
 * Replaces Forge's per-item enchantment level lookup on every Item. The Pandora curse then reports
 * the level that PandoraCurseHandler stores on the stack, and every other enchantment keeps
 * Forge's default lookup.
 */
package com.taltalio.mixin;

import com.taltalio.TaltaLio;
import com.taltalio.PandoraCurseEnchantment;
import com.taltalio.PandoraCurseHandler;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.common.extensions.IForgeItem;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Item.class)
public abstract class PandoraItemEnchantmentLookupMixin implements IForgeItem {

    @Override
    public int getEnchantmentLevel(ItemStack stack, Enchantment enchantment) {
        // The instanceof test filters out other enchantments before the registry object is read,
        // and the identity check runs only when the curse is registered.
        if (enchantment instanceof PandoraCurseEnchantment && TaltaLio.PANDORA_CURSE.isPresent() && enchantment == TaltaLio.PANDORA_CURSE.get()) {
            return PandoraCurseHandler.storedEnchantmentLevel(stack);
        }
        return IForgeItem.super.getEnchantmentLevel(stack, enchantment);
    }
}
