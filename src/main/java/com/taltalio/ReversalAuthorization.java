/*
 * Decides whether a player may use the reversal debug control: they must be in creative mode or
 * hold permission level 2, and must also hold REVERSAL_CONTROL in either hand.
 */
package com.taltalio;

import net.minecraft.world.entity.player.Player;

public final class ReversalAuthorization {
    private ReversalAuthorization() {
    }

    public static boolean canUseDebugControl(Player player) {
        return (player.isCreative() || player.hasPermissions(2))
                && (player.getMainHandItem().is(TaltaLio.REVERSAL_CONTROL.get())
                || player.getOffhandItem().is(TaltaLio.REVERSAL_CONTROL.get()));
    }
}
