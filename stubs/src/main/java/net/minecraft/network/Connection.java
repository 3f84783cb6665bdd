/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.network.Connection: a network connection that is open until
 * disconnected.
 */
package net.minecraft.network;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;

public class Connection {
    private final PacketFlow receiving;
    private Component disconnectReason;

    public Connection(PacketFlow receiving) { this.receiving = receiving; }

    public boolean isConnected() { return disconnectReason == null; }

    public void disconnect(Component reason) { disconnectReason = reason; }
}
