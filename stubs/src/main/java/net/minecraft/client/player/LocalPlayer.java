/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.client.player.LocalPlayer: the client's own player in
 * a ClientLevel, with its connection (null when not connected) and the permission level the server
 * sent it.
 */
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, UUID uuid, String name, ClientPacketListener connection) {
        super(level, uuid, name);
        this.connection = connection;
    }

    private int permissionLevel;

    public void setPermissionLevel(int level) { permissionLevel = level; }
    @Override
    protected int getPermissionLevel() { return permissionLevel; }
}
