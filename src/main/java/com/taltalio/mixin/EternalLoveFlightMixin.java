/*
 * Lets the eternal-love flight lease count as mayfly where the game decides whether a player may
 * fly: the abilities packet built for the client, the server's handling of the client's abilities
 * packet, which keeps flying only while mayfly holds, and its check of a player floating in the air
 * on a move. Each read goes through EternalLoveFlight.allowed, which is true whenever mayfly is.
 */
package com.taltalio.mixin;

import com.taltalio.compat.love.EternalLoveFlight;

import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Abilities;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin({ClientboundPlayerAbilitiesPacket.class, ServerGamePacketListenerImpl.class})
public abstract class EternalLoveFlightMixin {

    @Redirect(method = {"<init>(Lnet/minecraft/world/entity/player/Abilities;)V", "handlePlayerAbilities",
            "handleMovePlayer"},
            at = @At(value = "FIELD", opcode = Opcodes.GETFIELD,
            target = "Lnet/minecraft/world/entity/player/Abilities;mayfly:Z"))
    private boolean taltalio$mayFly(Abilities abilities) {
        return EternalLoveFlight.allowed(abilities);
    }
}
