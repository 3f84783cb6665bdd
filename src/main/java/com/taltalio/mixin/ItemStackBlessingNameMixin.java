/*
 * Post-processes ItemStack.getHoverName through BlessingNames.resolveDefaultName. The result is
 * replaced only when that method returns a different Component object. Returning the same instance
 * leaves vanilla's name untouched.
 */
package com.taltalio.mixin;

import com.taltalio.BlessingNames;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
public class ItemStackBlessingNameMixin {

    @Inject(method = "getHoverName", at = @At("RETURN"), cancellable = true)
    private void taltalio$restoreBlessingDefaultName(CallbackInfoReturnable<Component> callback) {
        Component original = callback.getReturnValue();
        Component resolved = BlessingNames.resolveDefaultName((ItemStack) (Object) this, original);
        // This is an identity check, not equals, so a new component with identical text still
        // replaces the original.
        if (resolved != original) {
            callback.setReturnValue(resolved);
        }
    }
}
