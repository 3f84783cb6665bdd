/*
 * Mixin into ItemStack that, after getHoverName has built the usual name, replaces it with
 * LoveNameStyle.decorate of that name whenever LoveOrbRegistration.isLoveFamily accepts the stack;
 * every other stack keeps its original name.
 */
package com.taltalio.mixin;

import com.taltalio.LoveNameStyle;
import com.taltalio.LoveOrbRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ItemStack.class, priority = 250)
public abstract class LoveNameItemStackMixin {

  @Inject(method = "getHoverName", at = @At("RETURN"), cancellable = true)
  private void taltalio$flowingLoveName(CallbackInfoReturnable<Component> cir) {
    // The cast through Object is needed because the mixin class is not an ItemStack subtype at
    // compile time, while at runtime this is the stack being named.
    if (LoveOrbRegistration.isLoveFamily((ItemStack) (Object) this)) {
      cir.setReturnValue(LoveNameStyle.decorate(cir.getReturnValue()));
    }
  }
}
