/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.level.biome.Biome: a biome, known to levels by its key.
 */
package net.minecraft.world.level.biome;

public final class Biome {
}
