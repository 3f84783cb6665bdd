/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Abilities: flight and creative flags.
 */
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable, flying, mayfly, instabuild, mayBuild = true;
}
