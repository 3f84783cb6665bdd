/*
 * Client-to-server request to convert a worn curse into a blessing or to revert it, naming the
 * definition by its string id. On arrival, handle runs on the main thread and drops any request
 * whose embedded player id is not the sender's or that fails
 * ReversalAuthorization.canUseDebugControl. It then resolves the id to a BlessingDefinitions
 * constant and calls the matching ReversalActions method.
 */
package com.taltalio.network;

import com.taltalio.BlessingDefinitions;
import com.taltalio.ReversalActions;
import com.taltalio.ReversalAuthorization;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ReversalActionC2SPacket implements CustomPacketPayload {

  public static final Type<ReversalActionC2SPacket> TYPE = new Type<>(
      ResourceLocation.fromNamespaceAndPath("taltalio", "reversal_action_c2s"));

  public static final StreamCodec<FriendlyByteBuf, ReversalActionC2SPacket> STREAM_CODEC =
      StreamCodec.of((buf, value) -> encode(value, buf), ReversalActionC2SPacket::decode);

  /**
   * Action codes are sent as a var-int. Any other value passes every check but selects neither
   * branch, so nothing happens.
   */
  public static final int CONVERT_TO_BLESSING = 0;
  public static final int REVERT_TO_CURSE = 1;

  private final UUID playerId;
  private final String definitionId;
  private final int action;

  @Override
  public Type<ReversalActionC2SPacket> type() {
    return TYPE;
  }

  /**
   * The public constructor takes the enum but sends only its id(), which the server maps back with
   * findDefinition.
   */
  public ReversalActionC2SPacket(UUID playerId, BlessingDefinitions definition, int action) {
    this(playerId, definition.id(), action);
  }

  private ReversalActionC2SPacket(UUID playerId, String definitionId, int action) {
    this.playerId = playerId;
    this.definitionId = definitionId;
    this.action = action;
  }

  public static void encode(ReversalActionC2SPacket message, FriendlyByteBuf buffer) {
    buffer.writeUUID(message.playerId);
    buffer.writeUtf(message.definitionId);
    buffer.writeVarInt(message.action);
  }

  public static ReversalActionC2SPacket decode(FriendlyByteBuf buffer) {
    return new ReversalActionC2SPacket(buffer.readUUID(), buffer.readUtf(), buffer.readVarInt());
  }

  public static void handle(ReversalActionC2SPacket message, IPayloadContext context) {
    context.enqueueWork(() -> {
      ServerPlayer player = (ServerPlayer) context.player();
      // The embedded id must equal the connection's own player UUID, so a request can only act on
      // the sender.
      if (player == null || !message.playerId.equals(player.getUUID()) || !ReversalAuthorization.canUseDebugControl(player)) {
        return;
      }
      // An id that matches no constant resolves to null, and the request is ignored.
      BlessingDefinitions definition = findDefinition(message.definitionId);
      if (definition == null) {
        return;
      }
      if (message.action == CONVERT_TO_BLESSING) {
        ReversalActions.convertWornCurse(player, definition);
      } else if (message.action == REVERT_TO_CURSE) {
        ReversalActions.revertWornBlessing(player, definition);
      }
    });
  }

  /**
   * Linear scan over values() that returns the first constant whose id() equals the string, or
   * null if none does.
   */
  private static BlessingDefinitions findDefinition(String id) {
    for (BlessingDefinitions definition : BlessingDefinitions.values()) {
      if (definition.id().equals(id)) {
        return definition;
      }
    }
    return null;
  }
}
