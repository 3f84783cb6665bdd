/*
 * Once LivingEntity.die has finished, checks the shadowed dead flag and reports the entity to
 * LoveProgressEvents.recordDeath only if the flag is set. A die call that returns normally without
 * setting the flag is not counted.
 */
package com.taltalio.mixin;

import com.taltalio.compat.love.LoveProgressEvents;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class LoveMaidDeathMixin {

    /**
     * The vanilla LivingEntity death flag, read through Shadow.
     */
    @Shadow protected boolean dead;

    // Records the death only if the entity is still marked dead once die() returns.
    @Inject(method = "die", at = @At("RETURN"))
    private void taltalio$actualDeath(DamageSource damageSource, CallbackInfo callback) {
        if (dead) {
            LoveProgressEvents.recordDeath((LivingEntity) (Object) this);
        }
    }
}
