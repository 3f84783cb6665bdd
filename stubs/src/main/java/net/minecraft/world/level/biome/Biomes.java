/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.world.level.biome.Biomes: keys of the vanilla biomes used.
 */
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Biomes {
    /**
     * Same key form as Minecraft's Biomes: minecraft namespace, biome registry.
     */
    public static final ResourceKey<Biome> PLAINS = key("plains");
    public static final ResourceKey<Biome> FLOWER_FOREST = key("flower_forest");

    private static ResourceKey<Biome> key(String id) {
        return ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(id));
    }
}
