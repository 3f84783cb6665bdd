/*
 * Stand-in for NeoForge's net.neoforged.neoforge.server.ServerLifecycleHooks: the running server,
 * which the host sets when it starts one and clears when it stops.
 */
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
