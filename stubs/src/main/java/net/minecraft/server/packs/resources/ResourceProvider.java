/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.resources.ResourceProvider: looks up a resource's bytes
 * by id (empty when absent).
 */
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    Optional<InputStream> getResource(ResourceLocation location);
}
