/*
 * Changes how AttributeInstance.calculateValue works out the movement speed attribute. At the
 * start of the method, if the IGNORE_SLOWNESS modifier is present, the vanilla calculation is
 * skipped. Its value is replaced by BlessingBenefitMath.valueWithout(instance, null, true),
 * clamped through MovementSpeedLimit.limit. At the return, every movement speed result is clamped
 * again by the same limit.
 */
package com.taltalio.mixin;

import com.taltalio.BlessingBenefitMath;
import com.taltalio.BlessingBenefits;
import com.taltalio.MovementSpeedLimit;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AttributeInstance.class)
public abstract class BlessingMovementAttributeMixin {

    @Inject(method = "calculateValue", at = @At("HEAD"), cancellable = true)
    private void taltalio$ignoreMovementPenalties(CallbackInfoReturnable<Double> callback) {
        AttributeInstance instance = (AttributeInstance) (Object) this;
        if (instance.getAttribute() != Attributes.MOVEMENT_SPEED
                || instance.getModifier(BlessingBenefits.IGNORE_SLOWNESS) == null) {
            return;
        }

        // Setting the return value at HEAD cancels the method before the RETURN injection below
        // can run, so the limit is applied here as well.
        double value = BlessingBenefitMath.valueWithout(instance, null, true);
        callback.setReturnValue(MovementSpeedLimit.limit(instance, value));
    }

    @Inject(method = "calculateValue", at = @At("RETURN"), cancellable = true)
    private void taltalio$limitFinalMovement(CallbackInfoReturnable<Double> callback) {
        AttributeInstance instance = (AttributeInstance) (Object) this;
        if (instance.getAttribute() != Attributes.MOVEMENT_SPEED) {
            return;
        }

        double value = callback.getReturnValueD();
        double limited = MovementSpeedLimit.limit(instance, value);
        // The result is only ever lowered: a limit above the computed value leaves the value as
        // vanilla returned it.
        if (limited < value) {
            callback.setReturnValue(limited);
        }
    }
}
