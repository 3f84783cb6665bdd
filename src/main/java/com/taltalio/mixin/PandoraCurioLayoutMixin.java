/*
 * Adds a step to PandoraCurioStacksHandler.update, just before it calls getSlots, that calls
 * grow(0) on the projected stack handler when the computed new size equals its current slot count,
 * so grow still runs when no slots are added.
 */
package com.taltalio.mixin;

import dev.xkmc.pandora.content.core.PandoraCurioStacksHandler;
import dev.xkmc.pandora.content.core.PandoraDynamicStackHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

@Mixin(value = PandoraCurioStacksHandler.class, remap = false)
public abstract class PandoraCurioLayoutMixin {

    @Shadow
    private IDynamicStackHandler stackHandler;

    /**
     * baseSize and newSize are captured from update's locals; CAPTURE_FAILHARD makes the injection
     * fail at load if they do not match.
     */
    @Inject(method = "update", at = @At(value = "INVOKE", target = "Ldev/xkmc/pandora/content/core/PandoraCurioStacksHandler;getSlots()I"), locals = LocalCapture.CAPTURE_FAILHARD)
    private void taltalio$remapMovedHolders(CallbackInfo ci, double baseSize, double newSize) {
        // For example, newSize 4 with 4 slots calls grow(0), while newSize 5 against 4 slots, or
        // newSize 0, does nothing here.
        if (this.stackHandler instanceof PandoraDynamicStackHandler projected && newSize > 0 && newSize == projected.getSlots()) {
            projected.grow(0);
        }
    }
}
