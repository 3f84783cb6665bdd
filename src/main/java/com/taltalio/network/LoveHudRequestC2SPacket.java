/*
 * Client-to-server request for fresh love progress while the love HUD is open. It carries no data;
 * the server answers the sending player through LoveProgressEvents.requestSync, which rate-limits
 * repeated requests.
 */
package com.taltalio.network;

import com.taltalio.compat.love.LoveProgressEvents;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class LoveHudRequestC2SPacket implements CustomPacketPayload {

  public static final Type<LoveHudRequestC2SPacket> TYPE = new Type<>(
      ResourceLocation.fromNamespaceAndPath("taltalio", "love_hud_request_c2s"));

  public static final StreamCodec<FriendlyByteBuf, LoveHudRequestC2SPacket> STREAM_CODEC =
      StreamCodec.of((buf, value) -> { }, buf -> new LoveHudRequestC2SPacket());

  @Override
  public Type<LoveHudRequestC2SPacket> type() {
    return TYPE;
  }

  /**
   * Registered on the main thread, so the sync runs here directly.
   */
  public static void handle(LoveHudRequestC2SPacket message, IPayloadContext context) {
    if (context.player() instanceof ServerPlayer player) {
      LoveProgressEvents.requestSync(player);
    }
  }
}
