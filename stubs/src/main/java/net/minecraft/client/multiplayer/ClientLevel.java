/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.client.multiplayer.ClientLevel: a client-side Level.
 */
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    /**
     * Takes only a dimension and registries, unlike the game's constructor, which also needs the
     * connection.
     */
    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, true, registryAccess);
    }
}
