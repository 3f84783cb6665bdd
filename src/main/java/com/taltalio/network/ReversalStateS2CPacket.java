/*
 * Carries one player's reversal state from server to client: seven permission flags, the sixth
 * curse state, absorbed experience and two kill-failure counters. STREAM_CODEC routes to encode
 * and decode, which must write and read the fields in the same order. handle queues the work and,
 * only for clientbound traffic, passes every value except playerId to
 * ClientReversalPermission.setStates.
 */
package com.taltalio.network;

import com.taltalio.client.ClientReversalPermission;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ReversalStateS2CPacket implements CustomPacketPayload {
    public static final Type<ReversalStateS2CPacket> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("taltalio", "reversal_state_s2c"));
    /**
     * Both directions delegate to the static methods, so any new field must be added to encode,
     * decode and the constructor together.
     */
    public static final StreamCodec<FriendlyByteBuf, ReversalStateS2CPacket> STREAM_CODEC = StreamCodec.of(
        (buf, value) -> encode(value, buf),
        buf -> decode(buf)
    );

    private final UUID playerId;
    private final boolean[] allowed;
    private final int sixthCurseState;
    private final long sixthAbsorbedExperience;
    private final long firstKillFailures;
    private final long fifthKillFailures;

    @Override
    public Type<ReversalStateS2CPacket> type() {
        return TYPE;
    }

    public ReversalStateS2CPacket(UUID playerId, boolean[] allowed, int sixthCurseState, long sixthAbsorbedExperience, long firstKillFailures, long fifthKillFailures) {
        this.playerId = playerId;
        // The caller's array is kept as given, so changing it before encoding changes what is
        // sent.
        this.allowed = allowed;
        this.sixthCurseState = sixthCurseState;
        this.sixthAbsorbedExperience = sixthAbsorbedExperience;
        // Negative counters are clamped, so -3 becomes 0; decode also goes through this
        // constructor, so received values are clamped too.
        this.firstKillFailures = Math.max(0L, firstKillFailures);
        this.fifthKillFailures = Math.max(0L, fifthKillFailures);
    }

    public static void encode(ReversalStateS2CPacket message, FriendlyByteBuf buffer) {
        buffer.writeUUID(message.playerId);
        // The length prefix lets decode check the count; any array other than seven long encodes
        // fine but fails to decode on the receiver.
        buffer.writeVarInt(message.allowed.length);
        for (boolean value : message.allowed) buffer.writeBoolean(value);
        buffer.writeVarInt(message.sixthCurseState);
        buffer.writeLong(message.sixthAbsorbedExperience);
        buffer.writeLong(message.firstKillFailures);
        buffer.writeLong(message.fifthKillFailures);
    }

    public static ReversalStateS2CPacket decode(FriendlyByteBuf buffer) {
        UUID playerId = buffer.readUUID();
        int size = buffer.readVarInt();
        // Exactly seven permission flags are expected
        if (size != 7) throw new IllegalArgumentException("Invalid reversal permission count: " + size);
        boolean[] allowed = new boolean[size];
        for (int i = 0; i < size; i++) allowed[i] = buffer.readBoolean();
        int sixthCurseState = buffer.readVarInt();
        long sixthAbsorbedExperience = buffer.readLong();
        long firstKillFailures = buffer.readLong();
        long fifthKillFailures = buffer.readLong();
        return new ReversalStateS2CPacket(playerId, allowed, sixthCurseState, sixthAbsorbedExperience, firstKillFailures, fifthKillFailures);
    }

    public static void handle(ReversalStateS2CPacket message, IPayloadContext context) {
        // The update is applied on the main thread, and the flow check keeps a copy received on
        // the server from touching client state.
        context.enqueueWork(() -> {
            if (context.flow() == PacketFlow.CLIENTBOUND) {
                ClientReversalPermission.setStates(message.allowed, message.sixthCurseState, message.sixthAbsorbedExperience, message.firstKillFailures, message.fifthKillFailures);
            }
        });
    }
}
