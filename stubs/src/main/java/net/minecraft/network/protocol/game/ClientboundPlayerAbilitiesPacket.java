/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket: the
 * abilities the server tells a player's client, copied from its Abilities when the packet is built.
 */
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.player.Abilities;

public class ClientboundPlayerAbilitiesPacket {
    private final boolean isFlying, canFly;

    public ClientboundPlayerAbilitiesPacket(Abilities abilities) {
        isFlying = abilities.flying;
        canFly = abilities.mayfly;
    }

    public boolean isFlying() { return isFlying; }
    public boolean canFly() { return canFly; }
}
