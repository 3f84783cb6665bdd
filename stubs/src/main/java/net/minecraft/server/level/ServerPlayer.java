/*
 * Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerPlayer: a player on a server with game mode,
 * operator permission level, advancements and a record of the system messages sent to it (no real connection);
 * onUpdateAbilities sends its client the abilities packet.
 */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final List<Component> systemMessages = new ArrayList<>();
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private GameType gameMode = GameType.SURVIVAL;
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public PlayerAdvancements getAdvancements() { return advancements; }
    public GameType gameMode() { return gameMode; }

    public boolean setGameMode(GameType mode) {
        // Minecraft also sends the client a game-event packet for the change; this stub only
        // updates abilities.
        if (mode == gameMode) return false;
        gameMode = mode;
        mode.updatePlayerAbilities(getAbilities());
        onUpdateAbilities();
        return true;
    }

    @Override
    public void onUpdateAbilities() { if (connection != null) connection.send(new ClientboundPlayerAbilitiesPacket(getAbilities())); }

    public void setPermissionLevel(int level) { permissionLevel = level; }
    @Override
    protected int getPermissionLevel() { return permissionLevel; }
    @Override
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    @Override
    public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
    @Override
    public void sendSystemMessage(Component message) { systemMessages.add(message); }
}
