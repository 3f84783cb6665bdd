/*
 * Asks the server to toggle one reversal entry for a target player: either a blessing definition,
 * sent by its id string, or the movement speed limit, sent as a reserved id. The wire form is a
 * UUID followed by the id. handle checks for the reserved id first and otherwise resolves the id
 * against the cached definitions before calling ReversalClientRequests.
 */
package com.taltalio.network;

import com.taltalio.BlessingDefinitions;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ReversalToggleC2SPacket implements CustomPacketPayload {
    public static final Type<ReversalToggleC2SPacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("taltalio", "reversal_toggle_c2s"));
    public static final StreamCodec<FriendlyByteBuf, ReversalToggleC2SPacket> STREAM_CODEC = StreamCodec.of(
        (buf, value) -> encode(value, buf),
        buf -> decode(buf)
    );

    /**
     * values() returns a new array on every call, so it is read once and reused for each lookup.
     */
    private static final BlessingDefinitions[] DEFINITIONS = BlessingDefinitions.values();
    /**
     * This reserved id is matched before any definition lookup, so a definition with the same id
     * could never be toggled.
     */
    private static final String SPEED_LIMIT = "movement_speed_limit";

    private final UUID playerId;
    private final String definitionId;

    @Override
    public Type<ReversalToggleC2SPacket> type() {
        return TYPE;
    }

    public ReversalToggleC2SPacket(UUID playerId, BlessingDefinitions definition) {
        this(playerId, definition.id());
    }

    /**
     * Private so callers can only build a packet from a real definition or through speedLimit.
     */
    private ReversalToggleC2SPacket(UUID playerId, String definitionId) {
        this.playerId = playerId;
        this.definitionId = definitionId;
    }

    public static ReversalToggleC2SPacket speedLimit(UUID playerId) {
        return new ReversalToggleC2SPacket(playerId, SPEED_LIMIT);
    }

    public static void encode(ReversalToggleC2SPacket message, FriendlyByteBuf buffer) {
        buffer.writeUUID(message.playerId);
        buffer.writeUtf(message.definitionId);
    }

    public static ReversalToggleC2SPacket decode(FriendlyByteBuf buffer) {
        // The 32-character cap means an id longer than 32 characters fails to decode on the
        // server.
        return new ReversalToggleC2SPacket(buffer.readUUID(), buffer.readUtf(32));
    }

    public static void handle(ReversalToggleC2SPacket message, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        if (SPEED_LIMIT.equals(message.definitionId)) {
            ReversalClientRequests.toggleSpeedLimit(player, message.playerId);
            return;
        }
        // An id matching no definition resolves to null, which is passed on to toggle unchanged.
        ReversalClientRequests.toggle(player, message.playerId, findDefinition(message.definitionId));
    }

    /**
     * Linear scan comparing ids exactly; the first match wins.
     */
    private static BlessingDefinitions findDefinition(String id) {
        for (BlessingDefinitions definition : DEFINITIONS) {
            if (definition.id().equals(id)) return definition;
        }
        return null;
    }
}
