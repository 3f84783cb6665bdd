/*
 * Hooks the end of Forge's living-hurt handling and passes the damage amount through
 * BlessingBenefits.modifyDamage; that method's result becomes the value onLivingHurt returns.
 */
package com.taltalio.mixin;

import com.taltalio.BlessingBenefits;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.ForgeHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ForgeHooks.class, remap = false)
public abstract class BlessingDamageMixin {

    @Inject(method = "onLivingHurt", at = @At("RETURN"), cancellable = true)
    private static void taltalio$positiveDamage(LivingEntity target, DamageSource source, float amount, CallbackInfoReturnable<Float> cir) {
        // Because this runs at RETURN, every earlier change to the amount is already included.
        cir.setReturnValue(BlessingBenefits.modifyDamage(target, source, cir.getReturnValue()));
    }
}
