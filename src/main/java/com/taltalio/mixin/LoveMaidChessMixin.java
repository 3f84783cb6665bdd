/*
 * At the start of the favorability manager's apply(Type), the manager's maid and the Type are
 * forwarded to LoveMaidChess.onFavorability.
 */
package com.taltalio.mixin;

import com.taltalio.compat.maid.LoveMaidChess;
import com.github.tartaricacid.touhoulittlemaid.entity.favorability.Type;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Passes every favorability change of a maid to the chess tracker before
 * {@code FavorabilityManager.apply(Type)} handles it.
 */
@Pseudo
@Mixin(
        targets = "com.github.tartaricacid.touhoulittlemaid.entity.favorability.FavorabilityManager",
        remap = false)
public abstract class LoveMaidChessMixin {

    /**
     * The maid this manager belongs to, read through Shadow so the tracker gets the maid whose
     * favorability is changing.
     */
    @Shadow
    @Final
    private EntityMaid maid;

    /**
     * The full descriptor pins the hook to the single-argument apply(Type) overload and no other
     * method named apply.
     */
    @Inject(
            method = "apply(Lcom/github/tartaricacid/touhoulittlemaid/entity/favorability/Type;)V",
            at = @At("HEAD"),
            remap = false)
    private void taltalio$recordChessWin(Type type, CallbackInfo callback) {
        LoveMaidChess.onFavorability(this.maid, type);
    }

}
