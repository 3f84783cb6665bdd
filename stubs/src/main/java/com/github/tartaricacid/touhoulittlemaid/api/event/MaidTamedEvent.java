/*
 * Stand-in for Touhou Little Maid's api.event.MaidTamedEvent: posted on NeoForge.EVENT_BUS when a
 * player tames a maid (or becomes the new owner of one).
 */
package com.github.tartaricacid.touhoulittlemaid.api.event;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public class MaidTamedEvent extends Event {
    private final EntityMaid maid;
    private final Player player;
    private final boolean ownerConversion;

    public MaidTamedEvent(EntityMaid maid, Player player, boolean ownerConversion) {
        this.maid = maid;
        this.player = player;
        this.ownerConversion = ownerConversion;
    }

    public EntityMaid getMaid() { return maid; }

    public Player getPlayer() { return player; }

    public boolean isOwnerConversion() { return ownerConversion; }
}
