/*
 * Passes every AttributeInstance.getValue result through EternalLoveCombat.armorValue along with
 * the instance and returns whatever comes back. The injection does not filter by attribute, so
 * deciding which attributes change is left to that method.
 */
package com.taltalio.mixin;

import com.taltalio.compat.love.EternalLoveCombat;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AttributeInstance.class)
public abstract class EternalLoveArmorAttributeMixin {

    @Inject(method = "getValue", at = @At("RETURN"), cancellable = true)
    private void taltalio$constantEternalArmor(CallbackInfoReturnable<Double> callback) {
        callback.setReturnValue(EternalLoveCombat.armorValue(
                (AttributeInstance) (Object) this, callback.getReturnValueD()));
    }
}
