/*
 * Wraps the two tickToken calls inside PandoraEvents.onPlayerTick so that a token item does not
 * tick when the stack carrying it is marked as a blessing by BlessingNbt. The first call site,
 * ordinal 0, receives the Curios SlotResult local and checks that slot's stack. The second,
 * ordinal 1, checks an ItemStack local in scope at that call instead. A non-blessing stack passes
 * straight through to the original call, and a blessing stack turns the call into a no-op for that
 * tick.
 */
package com.taltalio.mixin;

import com.taltalio.BlessingNbt;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.xkmc.curseofpandora.content.complex.ITokenProviderItem;
import dev.xkmc.curseofpandora.event.PandoraEvents;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import top.theillusivec4.curios.api.SlotResult;

@Mixin(value = PandoraEvents.class, remap = false)
public abstract class PandoraBlessingTokenMixin {

  @WrapOperation(method = "onPlayerTick", at = @At(value = "INVOKE", ordinal = 0,
      target = "Ldev/xkmc/curseofpandora/content/complex/ITokenProviderItem;tickToken(Lnet/minecraft/world/entity/player/Player;)V"))
  private static void taltalio$directCurseToken(ITokenProviderItem<?> item,
                                                        Player player,
                                                        Operation<Void> original,
                                                        @Local SlotResult slot) {
    // Skipping original.call means tickToken does not run at all for this item on this tick, so
    // nothing it would apply for the curse happens.
    if (!BlessingNbt.isBlessing(slot.stack())) {
      original.call(item, player);
    }
  }

  @WrapOperation(method = "onPlayerTick", at = @At(value = "INVOKE", ordinal = 1,
      target = "Ldev/xkmc/curseofpandora/content/complex/ITokenProviderItem;tickToken(Lnet/minecraft/world/entity/player/Player;)V"))
  private static void taltalio$nestedCurseToken(ITokenProviderItem<?> item,
                                                        Player player,
                                                        Operation<Void> original,
                                                        @Local ItemStack inner) {
    // The stack checked here is the ItemStack local at the second call site, not a slot result, so
    // this site is suppressed independently of the first.
    if (!BlessingNbt.isBlessing(inner)) {
      original.call(item, player);
    }
  }
}
