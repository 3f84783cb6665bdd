/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.game.ServerboundPlayerAbilitiesPacket: a client
 * telling the server whether its player is flying.
 */
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.player.Abilities;

public class ServerboundPlayerAbilitiesPacket {
    private final boolean isFlying;

    public ServerboundPlayerAbilitiesPacket(Abilities abilities) { isFlying = abilities.flying; }

    public boolean isFlying() { return isFlying; }
}
