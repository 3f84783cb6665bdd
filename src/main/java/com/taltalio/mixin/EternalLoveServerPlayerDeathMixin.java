/*
 * Cancels ServerPlayer.die at its start when EternalLoveCombat.preventDeath rescues the player.
 * None of the player-specific death handling in that method runs for that call.
 */
package com.taltalio.mixin;

import com.taltalio.compat.love.EternalLoveCombat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public abstract class EternalLoveServerPlayerDeathMixin {

    @Inject(method = "die", at = @At("HEAD"), cancellable = true)
    private void taltalio$rescueBeforePlayerDeath(DamageSource source, CallbackInfo callback) {
        if (EternalLoveCombat.preventDeath((ServerPlayer) (Object) this, source)) {
            callback.cancel();
        }
    }
}
