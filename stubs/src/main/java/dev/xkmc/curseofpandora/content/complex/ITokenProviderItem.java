/*
 * Stand-in for Curse of Pandora's dev.xkmc.curseofpandora.content.complex.ITokenProviderItem: a worn item whose
 * token is ticked for the player every tick.
 */
package dev.xkmc.curseofpandora.content.complex;

import net.minecraft.world.entity.player.Player;

public interface ITokenProviderItem<T> {
    void tickToken(Player player);
}
