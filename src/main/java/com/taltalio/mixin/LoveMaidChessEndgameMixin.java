/*
 * Hooks setEndgame on the two chess table targets. After the call returns, it passes the table to
 * LoveMaidChess.onNewRound as a BlockEntity.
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
 * Treats a newly set endgame position on a chess table as the start of a new round.
 */
@Pseudo
@Mixin(targets = {
        "com.github.tartaricacid.touhoulittlemaid.tileentity.TileEntityCChess",
        "com.github.tartaricacid.touhoulittlemaid.tileentity.TileEntityWChess"
}, remap = false)
public abstract class LoveMaidChessEndgameMixin {

    // The fen argument is not read; only the fact that a new position was set matters. With remap
    // = false, the method name is matched exactly as written.
    @Inject(method = "setEndgame", at = @At("RETURN"), remap = false)
    private void taltalio$newEndgame(String fen, CallbackInfo callback) {
        LoveMaidChess.onNewRound((BlockEntity) (Object) this);
    }
}
