/*
 * Server-to-client payload carrying an entity's network id, its UUID and an active flag, which is
 * handed to EternalLoveClient on the client's main thread.
 */
package com.taltalio.network;

import com.taltalio.client.EternalLoveClient;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record EternalLoveStateS2CPacket(int entityId, UUID entityUuid, boolean active) implements CustomPacketPayload {

  public static final Type<EternalLoveStateS2CPacket> TYPE = new Type<>(
      ResourceLocation.fromNamespaceAndPath("taltalio", "eternal_love_state_s2c"));

  public static final StreamCodec<FriendlyByteBuf, EternalLoveStateS2CPacket> STREAM_CODEC =
      StreamCodec.of((buf, value) -> encode(value, buf), EternalLoveStateS2CPacket::decode);

  @Override
  public Type<EternalLoveStateS2CPacket> type() {
    return TYPE;
  }

  public static void encode(EternalLoveStateS2CPacket value, FriendlyByteBuf buf) {
    // Field order must match decode exactly: var-int id, then UUID, then boolean. Reordering one
    // side misreads everything after it.
    buf.writeVarInt(value.entityId);
    buf.writeUUID(value.entityUuid);
    buf.writeBoolean(value.active);
  }

  public static EternalLoveStateS2CPacket decode(FriendlyByteBuf buf) {
    return new EternalLoveStateS2CPacket(buf.readVarInt(), buf.readUUID(), buf.readBoolean());
  }

  public static void handle(EternalLoveStateS2CPacket value, IPayloadContext context) {
    context.enqueueWork(() -> {
      // enqueueWork moves the call off the network thread. The flow check limits
      // EternalLoveClient.receive to the clientbound direction.
      if (context.flow() == PacketFlow.CLIENTBOUND) {
        EternalLoveClient.receive(value);
      }
    });
  }
}
