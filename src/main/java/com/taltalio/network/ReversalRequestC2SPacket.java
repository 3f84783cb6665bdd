/*
 * Client-to-server request for a fresh reversal config and state sync, carrying only the sender's
 * claimed UUID.
 */
package com.taltalio.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ReversalRequestC2SPacket implements CustomPacketPayload {

  public static final Type<ReversalRequestC2SPacket> TYPE = new Type<>(
      ResourceLocation.fromNamespaceAndPath("taltalio", "reversal_request_c2s"));

  public static final StreamCodec<FriendlyByteBuf, ReversalRequestC2SPacket> STREAM_CODEC =
      StreamCodec.of((buf, value) -> encode(value, buf), ReversalRequestC2SPacket::decode);

  /**
   * The server compares this id with the connection's own player and drops the request on a
   * mismatch.
   */
  private final UUID playerId;

  @Override
  public Type<ReversalRequestC2SPacket> type() {
    return TYPE;
  }

  public ReversalRequestC2SPacket(UUID playerId) {
    this.playerId = playerId;
  }

  public static void encode(ReversalRequestC2SPacket message, FriendlyByteBuf buffer) {
    buffer.writeUUID(message.playerId);
  }

  public static ReversalRequestC2SPacket decode(FriendlyByteBuf buffer) {
    return new ReversalRequestC2SPacket(buffer.readUUID());
  }

  /**
   * This handler is registered on the network thread, so it does no game work itself.
   * ReversalClientRequests.request rejects a null player or a mismatched id and sets a flag that a
   * later server tick turns into a config and state sync.
   */
  public static void handle(ReversalRequestC2SPacket message, IPayloadContext context) {
    ReversalClientRequests.request((ServerPlayer) context.player(), message.playerId);
  }
}
