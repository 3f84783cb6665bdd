/*
 * Registers the mod's payload types with NeoForge and provides thin send helpers over
 * PacketDistributor. register links each packet's TYPE and STREAM_CODEC to its static handle
 * method. Most payloads use the default handler thread, while the two lightweight client requests
 * run directly on the network thread. syncConfig is how the request queue pushes a fresh
 * ReversalSettings snapshot to one player.
 */
package com.taltalio.network;

import com.taltalio.LoveOrbRegistration;
import com.taltalio.ReversalSettings;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.HandlerThread;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class BlessingNetwork {

  /**
   * The version embeds whether LoveOrbRegistration was enabled at startup, so a client and server
   * that differ on that setting present different versions, and NeoForge treats them as
   * incompatible. It is computed once at class load, so a later change to the setting does not
   * alter it.
   */
  private static final String PROTOCOL_VERSION = LoveOrbRegistration.enabledAtStartup()
      ? "8-allowMaidCompat=true"
      : "8-allowMaidCompat=false";

  private BlessingNetwork() {
  }

  public static void register(RegisterPayloadHandlersEvent event) {
    // Every payload registered through this registrar or its derived registrar shares
    // PROTOCOL_VERSION.
    PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);

    registrar.playToServer(LoveHudRequestC2SPacket.TYPE, LoveHudRequestC2SPacket.STREAM_CODEC,
        (packet, context) -> LoveHudRequestC2SPacket.handle(packet, context));
    registrar.playToClient(EternalLoveStateS2CPacket.TYPE, EternalLoveStateS2CPacket.STREAM_CODEC,
        (packet, context) -> EternalLoveStateS2CPacket.handle(packet, context));
    registrar.playToClient(LoveProgressS2CPacket.TYPE, LoveProgressS2CPacket.STREAM_CODEC,
        (packet, context) -> LoveProgressS2CPacket.handle(packet, context));
    registrar.playToClient(ReversalConfigS2CPacket.TYPE, ReversalConfigS2CPacket.STREAM_CODEC,
        (packet, context) -> ReversalConfigS2CPacket.handle(packet, context));
    registrar.playToClient(ReversalStateS2CPacket.TYPE, ReversalStateS2CPacket.STREAM_CODEC,
        (packet, context) -> ReversalStateS2CPacket.handle(packet, context));
    registrar.playToServer(ReversalActionC2SPacket.TYPE, ReversalActionC2SPacket.STREAM_CODEC,
        (packet, context) -> ReversalActionC2SPacket.handle(packet, context));

    // executesOn(NETWORK) gives a registrar whose handlers run on the network thread instead of
    // being moved to the main thread. ReversalRequestC2SPacket.handle therefore only records a
    // flag in ReversalClientRequests, whose concurrent map and per-inbox locks bridge to the
    // server tick.
    PayloadRegistrar clientRequests = registrar.executesOn(HandlerThread.NETWORK);
    clientRequests.playToServer(ReversalToggleC2SPacket.TYPE, ReversalToggleC2SPacket.STREAM_CODEC,
        (packet, context) -> ReversalToggleC2SPacket.handle(packet, context));
    clientRequests.playToServer(ReversalRequestC2SPacket.TYPE, ReversalRequestC2SPacket.STREAM_CODEC,
        (packet, context) -> ReversalRequestC2SPacket.handle(packet, context));
  }

  public static void sendToPlayer(ServerPlayer player, CustomPacketPayload message) {
    PacketDistributor.sendToPlayer(player, message);
  }

  public static void sendToServer(CustomPacketPayload message) {
    PacketDistributor.sendToServer(message);
  }

  /**
   * Sends the current ReversalSettings.capture() snapshot. The client installs it through
   * ReversalConfigS2CPacket.handle.
   */
  public static void syncConfig(ServerPlayer player) {
    sendToPlayer(player, new ReversalConfigS2CPacket(ReversalSettings.capture()));
  }
}
