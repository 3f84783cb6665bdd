/*
 * Makes any two different curse-tagged enchantments count as compatible by short-circuiting
 * Enchantment.areCompatible to true. All other pairs fall through to the vanilla check.
 */
package com.taltalio.mixin;

import net.minecraft.core.Holder;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.item.enchantment.Enchantment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Enchantment.class)
public class EnchantmentCompatibilityMixin {

    @Inject(method = "areCompatible", at = @At("HEAD"), cancellable = true)
    private static void taltalio$allowCurseCombinations(
            Holder<Enchantment> first, Holder<Enchantment> second, CallbackInfoReturnable<Boolean> callback) {
        // The equals test keeps the vanilla answer when both holders are the same curse, so a
        // curse is not declared compatible with itself.
        if (!first.equals(second) && first.is(EnchantmentTags.CURSE) && second.is(EnchantmentTags.CURSE)) {
            callback.setReturnValue(true);
        }
    }
}
