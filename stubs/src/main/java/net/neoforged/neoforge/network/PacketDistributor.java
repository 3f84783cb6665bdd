/*
 * Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor: sends a payload by
 * encoding it with its registered STREAM_CODEC into a real buffer, decoding it again and handing
 * the copy to the registered handler. Server-bound payloads come from the server player whose UUID
 * matches the stand-in client's player. Client-bound ones are recorded in CLIENTBOUND per target
 * player and handled on the stand-in client when it plays that player (or has no player yet).
 */
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    public static final Map<UUID, List<CustomPacketPayload>> CLIENTBOUND = new ConcurrentHashMap<>();

    private PacketDistributor() {
    }

    /**
     * Hands the payload straight to the server-side handler on this thread, unlike NeoForge, which
     * sends it over the client's connection.
     */
    public static void sendToServer(CustomPacketPayload payload) {
        Player client = Minecraft.getInstance().player;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer sender = client == null || server == null ? null : server.getPlayerList().getPlayer(client.getUUID());
        if (sender == null) throw new IllegalStateException("The client is not connected to a server");
        deliver(payload, PacketFlow.SERVERBOUND, sender);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        deliver(payload, PacketFlow.CLIENTBOUND, player);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) List.copyOf(server.getPlayerList().getPlayers()).forEach(p -> sendToPlayer(p, payload));
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            // Picks every player in the entity's level, not only the players tracking the entity
            // as NeoForge does.
            if (player == entity || player.level() == entity.level()) sendToPlayer(player, payload);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, PacketFlow flow, ServerPlayer target) {
        NetworkRegistry.Registration<T> registration = (NetworkRegistry.Registration<T>) NetworkRegistry.get(payload, flow);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server != null ? server.registryAccess() : new RegistryAccess());
        registration.codec().encode(buf, (T) payload);
        T received = registration.codec().decode(buf);
        if (buf.readableBytes() > 0)
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        Player receiver = target;
        if (flow == PacketFlow.CLIENTBOUND) {
            CLIENTBOUND.computeIfAbsent(target.getUUID(), id -> new CopyOnWriteArrayList<>()).add(received);
            receiver = Minecraft.getInstance().player;
            if (receiver != null && !receiver.getUUID().equals(target.getUUID())) return;
        }
        // Runs the handler at once on the calling thread, whatever HandlerThread the payload was
        // registered with.
        registration.handler().handle(received, new Context(receiver, flow));
    }

    private record Context(Player player, PacketFlow flow) implements IPayloadContext {
    }
}
