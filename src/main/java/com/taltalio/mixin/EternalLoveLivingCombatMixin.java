/*
 * Hooks four LivingEntity methods into EternalLoveCombat. hurt is cancelled with false, meaning no
 * damage is taken, when blocksAttack approves. preventDeath is consulted at the start of both the
 * totem check and die. getArmorValue's result is always replaced by armorValue.
 */
package com.taltalio.mixin;

import com.taltalio.compat.love.EternalLoveCombat;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class EternalLoveLivingCombatMixin {

    @Inject(method = "hurt", at = @At("HEAD"), cancellable = true)
    private void taltalio$ignoreBoundAttack(DamageSource source, float amount,
                                                     CallbackInfoReturnable<Boolean> callback) {
        if (EternalLoveCombat.blocksAttack((LivingEntity) (Object) this, source)) {
            callback.setReturnValue(false);
        }
    }

    /**
     * Returning true at HEAD skips the vanilla body, including any totem use, and tells the caller
     * the entity survived.
     */
    @Inject(method = "checkTotemDeathProtection", at = @At("HEAD"), cancellable = true)
    private void taltalio$rescueBeforeTotem(DamageSource source,
                                                     CallbackInfoReturnable<Boolean> callback) {
        if (EternalLoveCombat.preventDeath((LivingEntity) (Object) this, source)) {
            callback.setReturnValue(true);
        }
    }

    /**
     * Cancelling at HEAD skips all vanilla death handling for this call when preventDeath rescues
     * the entity.
     */
    @Inject(method = "die", at = @At("HEAD"), cancellable = true)
    private void taltalio$rescueBeforeDeath(DamageSource source, CallbackInfo callback) {
        if (EternalLoveCombat.preventDeath((LivingEntity) (Object) this, source)) {
            callback.cancel();
        }
    }

    @Inject(method = "getArmorValue", at = @At("RETURN"), cancellable = true)
    private void taltalio$constantEternalArmor(CallbackInfoReturnable<Integer> callback) {
        // The boxed Integer result is unwrapped and the armorValue result is boxed back.
        callback.setReturnValue(EternalLoveCombat.armorValue(
                (LivingEntity) (Object) this, callback.getReturnValue().intValue()));
    }
}
