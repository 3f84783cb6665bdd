/*
 * Calls LoveMaidChess.onNewRound on the Gomoku table after setStateData and after clickWithDebug
 * return. Together with the reset hook, every board position set on this table starts a new round
 * for the tracker.
 */
package com.taltalio.mixin;

import com.taltalio.compat.maid.LoveMaidChess;
import com.github.tartaricacid.touhoulittlemaid.api.game.gomoku.GomokuCodec;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Treats each new Gomoku board state, including debug clicks, as the start of a new round.
 */
@Pseudo
@Mixin(targets = "com.github.tartaricacid.touhoulittlemaid.tileentity.TileEntityGomoku",
        remap = false)
public abstract class LoveMaidGomokuStateMixin {

    /**
     * The stateData argument is not read; only the table itself, cast to BlockEntity, is passed
     * on.
     */
    @Inject(method = "setStateData", at = @At("RETURN"), remap = false)
    private void taltalio$newPosition(GomokuCodec.StateData stateData, CallbackInfo callback) {
        LoveMaidChess.onNewRound((BlockEntity) (Object) this);
    }

    /**
     * Uses the same round callback as setStateData, so a debug click starts a round just as a
     * loaded state does.
     */
    @Inject(method = "clickWithDebug", at = @At("RETURN"), remap = false)
    private void taltalio$newDebugPosition(CallbackInfo callback) {
        LoveMaidChess.onNewRound((BlockEntity) (Object) this);
    }
}
