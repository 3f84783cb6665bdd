/*
 * Hooks reset on the Gomoku and both chess table targets. After reset returns, it hands the table
 * to LoveMaidChess.onNewRound, the same callback used when an endgame or Gomoku state is set.
 */
package com.taltalio.mixin;

import com.taltalio.compat.maid.LoveMaidChess;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Marks a new round on a game table whenever its board is reset.
 */
@Pseudo
@Mixin(targets = {
        "com.github.tartaricacid.touhoulittlemaid.tileentity.TileEntityGomoku",
        "com.github.tartaricacid.touhoulittlemaid.tileentity.TileEntityCChess",
        "com.github.tartaricacid.touhoulittlemaid.tileentity.TileEntityWChess"
}, remap = false)
public abstract class LoveMaidChessRoundMixin {

    // Injected at RETURN so the tracker is told only after the board has been reset.
    @Inject(method = "reset", at = @At("RETURN"), remap = false)
    private void taltalio$newRound(CallbackInfo callback) {
        LoveMaidChess.onNewRound((BlockEntity) (Object) this);
    }
}
